/*
 * Stores the user id, notification text and gift exchange data as strings in one private
 * preferences file. Each getter reads its key and returns an empty string if the key is unset.
 * Each setter opens a fresh editor and applies the change asynchronously.
 */
package vn.syrovel.giotmauvang.util

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesManager constructor(var context: Context){
    companion object {
        const val PREF_NAME = "vn.syrovel.giotmauvang"
        const val GIFT_EXCHANGE = "GIFT_EXCHANGE"
        const val NOTIFICATION = "notification"
        const val USER_ID = "USER_ID"
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    var pref: SharedPreferences? = context.getSharedPreferences(PREF_NAME, 0)
    var editor: SharedPreferences.Editor? = pref?.edit()

    fun getNotification() = pref?.getString(NOTIFICATION, "")
    val giftExchange get() = pref?.getString(GIFT_EXCHANGE, "")

    fun getUserId() = pref?.getString(USER_ID, "")

    fun setUserId(userId: String) {
        try {
            val editor = if(pref != null) pref!!.edit() else null
            if (editor != null) {
                editor?.putString(USER_ID, userId)
            }
            // apply updates memory at once and writes to disk in the background, so a later get
            // already sees the value.
            editor?.apply()
        } catch (e: Exception) {
            // Only the exception's cause is logged, and that cause may be null.
            LogCat.e(e.cause)
        }
    }

    fun setNotification(notification: String) {
        try {
            val editor = if(pref != null) pref!!.edit() else null
            if (editor != null) {
                editor?.putString(NOTIFICATION, notification)
            }
            editor?.apply()
        } catch (e: Exception) {
            LogCat.e(e.cause)
        }
    }

    fun saveGiftExchange(giftExchange: String) {
        try {
            val editor = if(pref != null) pref!!.edit() else null
            if (editor != null) {
                editor?.putString(GIFT_EXCHANGE, giftExchange)
            }
            editor?.apply()
        } catch (e: Exception) {
            LogCat.e(e.cause)
        }
    }
}
