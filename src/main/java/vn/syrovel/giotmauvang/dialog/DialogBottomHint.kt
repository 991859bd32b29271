/*
 * Shows a full-screen, bottom-anchored hint dialog whose visible text depends on dialogType.
 * Construction sets up the window first, then picks the hint layout and wires the close button.
 * The dialog closes through the close button, the back button, or the KeyBoardListener onDown
 * event.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.KeyBoardListener
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible

class DialogBottomHint(
    context: Context,
    private val title : String,
    private val dialogType : Int
) : Dialog(context, R.style.Theme_Dialog),
    KeyBoardListener {
    var clickView: (String, Int) -> Unit = {_, _ ->}

    init {
        init()
        initView()
    }

    private fun init() {
        setContentView(R.layout.layout_dialog_bottom_hint)
        setCanceledOnTouchOutside(false)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        window?.setWindowAnimations(R.style.Theme_Dialog_Animation)
    }

    private fun initView() {
         // Type 1 shows only the single content text; any other value shows the two title and
         // content pairs instead.
         if (dialogType == 1) {
            dialogAddCertificateInformation()
        } else {
            dialogListCertificateInformation()
        }

        val btnCloseHint = findViewById<ImageView>(R.id.btnCloseHint)
        onClick(btnCloseHint) {
            dismiss()
        }
    }

    /**
     * Hides both title and content pairs and shows the single content view, the mirror image of
     * dialogListCertificateInformation.
     */
    private fun dialogAddCertificateInformation() {
        val tvHintTitle2 = findViewById<TextView>(R.id.tvHintTitle2)
        tvHintTitle2.gone()
        val tvHintContent2 = findViewById<TextView>(R.id.tvHintContent2)
        tvHintContent2.gone()
        val tvHintTitle1 = findViewById<TextView>(R.id.tvHintTitle1)
        tvHintTitle1.gone()
        val tvHintContent1 = findViewById<TextView>(R.id.tvHintContent1)
        tvHintContent1.gone()
        val tvHintContent = findViewById<TextView>(R.id.tvHintContent)
        tvHintContent.visible()
    }

    private fun dialogListCertificateInformation() {
        val tvHintTitle2 = findViewById<TextView>(R.id.tvHintTitle2)
        tvHintTitle2.visible()
        val tvHintContent2 = findViewById<TextView>(R.id.tvHintContent2)
        tvHintContent2.visible()
        val tvHintTitle1 = findViewById<TextView>(R.id.tvHintTitle1)
        tvHintTitle1.visible()
        val tvHintContent1 = findViewById<TextView>(R.id.tvHintContent1)
        tvHintContent1.visible()
        val tvHintContent = findViewById<TextView>(R.id.tvHintContent)
        tvHintContent.gone()
    }

    override fun onBackPressed() {
        // Dialog's default back handling cancels only when the dialog is cancelable; the explicit
        // dismiss closes it in either case.
        super.onBackPressed()
        dismiss()
    }

    override fun onDown() {
        dismiss()
    }

    override fun onUp() {
    }
}
