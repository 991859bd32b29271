package vn.syrovel.giotmauvang.util

import com.google.gson.Gson

/**
 * Gson with its defaults: Kotlin property names, nulls left out when encoding.
 */
object JSON {
    private val gson = Gson()

    /**
     * Gives null for null, "" or "null" text, like Gson itself.
     */
    fun <T> decode(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * Gives an empty list where Gson gives no array (null or "" text).
     */
    fun <T> decodeToList(json: String?, clazz: Class<Array<T>>): List<T> =
        gson.fromJson(json, clazz)?.toList().orEmpty()

    fun encode(obj: Any?): String = gson.toJson(obj)
}
