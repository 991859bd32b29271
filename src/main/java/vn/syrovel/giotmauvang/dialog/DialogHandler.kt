/*
 * Callback for reacting to a dialog click, told apart by its TypeDialog.
 */
package vn.syrovel.giotmauvang.dialog

interface DialogHandler {
    fun dialogClickListener(typeDialog: TypeDialog)
}
