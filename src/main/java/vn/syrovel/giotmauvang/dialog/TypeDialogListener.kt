/*
 * Extends DialogHandler with callbacks for a one-action dialog, a two-action dialog with left and
 * right Runnables, and a string list.
 */
package vn.syrovel.giotmauvang.dialog

import java.util.ArrayList

interface TypeDialogListener : DialogHandler {
  fun dialogSingle(title: String, message: String, action: Runnable)
  fun dialogDouble(
    title: String,
    message: String,
    leftAction: Runnable,
    rightAction: Runnable
  )
  fun dialogList(strings: ArrayList<String>)
}
