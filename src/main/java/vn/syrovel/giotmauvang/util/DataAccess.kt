package vn.syrovel.giotmauvang.util

import android.content.Context
import vn.syrovel.giotmauvang.App
import vn.syrovel.giotmauvang.base.BaseException

/**
 * Persistent cache of JSON strings by key ("userInfo", "notification"). Needs App.onCreate to have
 * run, which sets App.context.
 */
object DataAccess {
    private val pref get() = App.context!!.getSharedPreferences("DataAccess", Context.MODE_PRIVATE)

    /**
     * Throws CacheException when nothing is stored under key.
     */
    operator fun get(key: String): String =
        pref.getString(key, null) ?: throw BaseException.CacheException("Nothing cached for $key")

    /**
     * A null value clears the key.
     */
    fun push(key: String, value: String?) {
        pref.edit().putString(key, value).apply()
    }

    fun clearKey(key: String) {
        pref.edit().remove(key).apply()
    }
}
