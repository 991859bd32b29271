package vn.syrovel.giotmauvang.util

import android.util.Log

/**
 * The app's log, under one tag. e takes anything (a message, a Throwable, a cause) and logs its
 * string form, "null" included.
 */
object LogCat {
    private const val TAG = "GiotMauVang"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun e(msg: Any?) {
        Log.e(TAG, msg.toString())
    }
}
