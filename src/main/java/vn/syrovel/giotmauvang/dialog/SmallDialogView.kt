/*
 * Builds a small modal dialog from the fields of a TypeDialog value, with either one confirm
 * button or confirm plus a negative button. init sets the layout and window, then showDialog fills
 * the views and calls show(). The confirm button dismisses the dialog and runs the value's action
 * 350 ms later.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.visible

class SmallDialogView(context: Context) : Dialog(context, R.style.Theme_Dialog_Small) {

    init {
        init()
    }

    private fun init() {
        setContentView(R.layout.layout_dialog_view_small)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation)
    }

    fun showDialog(typeDialog: TypeDialog) {
        when (typeDialog) {
            TypeDialog.DIALOG_1_BUTTON -> openDialogOneButton(typeDialog)
            // Any other TypeDialog value fills no views and does not show the dialog.
            TypeDialog.DIALOG_2_BUTTON -> openDialog2Button(typeDialog)
            else -> {}
        }
    }

    private fun openDialogOneButton(typeDialog: TypeDialog) {
        findViewById<TextView>(R.id.tvTitle).text = typeDialog.title
        // When resImage is null, the layout's own image is kept.
        typeDialog.resImage?.let { findViewById<ImageView>(R.id.ivDialog).setImageResource(it) }
        findViewById<TextView>(R.id.tvMessage).visible()
        findViewById<TextView>(R.id.tvMessage).text = typeDialog.message
        findViewById<Button>(R.id.btnDialog).text = typeDialog.btnMessage
        findViewById<Button>(R.id.btnDialog).setOnClickListener {
            // Handler() uses the current thread's looper; the 350 ms delay lets dismiss run before
            // the action, rather than running the action inside the click.
            Handler().postDelayed({ typeDialog.action.invoke() }, 350)
            dismiss()
        }
        show()
    }

    private fun openDialog2Button(typeDialog: TypeDialog) {
        // The negative button and its divider are made visible only on this path.
        findViewById<TextView>(R.id.btnNoDialog).visible()
        findViewById<View>(R.id.line2).visible()
        findViewById<TextView>(R.id.tvMessage).visible()

        findViewById<TextView>(R.id.tvTitle).text = typeDialog.title
        findViewById<TextView>(R.id.tvMessage).text = typeDialog.message
        findViewById<Button>(R.id.btnDialog).text = typeDialog.btnMessage

        // When btnMessageNegative is null, the negative button keeps the layout's text.
        typeDialog.btnMessageNegative?.let { findViewById<TextView>(R.id.btnNoDialog).text = it }
        typeDialog.resImage?.let { findViewById<ImageView>(R.id.ivDialog).setImageResource(it) }
        findViewById<Button>(R.id.btnDialog).setOnClickListener {
            Handler().postDelayed({ typeDialog.action.invoke() }, 350)
            dismiss()
        }
        // The negative button only closes the dialog; the action is not called.
        findViewById<TextView>(R.id.btnNoDialog).setOnClickListener {
            dismiss()
        }
        show()
    }
}
