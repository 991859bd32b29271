/*
 * Callback that receives a request code, a result code and an optional Intent.
 */
package vn.syrovel.giotmauvang.base

import android.content.Intent

interface ResultCallBackFragment {
    fun result(requestCode: Int, resultCode: Int, data: Intent?)
}
