package vn.syrovel.giotmauvang.base

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import vn.syrovel.giotmauvang.dialog.DialogLoading
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.UIService

/**
 * Base of the app's activities: the loading dialog, the soft keyboard, results forwarded to a
 * registered fragment. onCreate registers the activity with UIService and starts watching the
 * keyboard.
 */
abstract class BaseActivity : AppCompatActivity(), IBase {
    private val dialogLoading by lazy { DialogLoading(this) }
    private var resultCallBack: ResultCallBackFragment? = null
    private var keyBoardListener: KeyBoardListener? = null
    private var isKeyBoardShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIService.register(this)
        val root = window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            // The keyboard counts as shown while it covers more than a quarter of the window.
            val shown = root.height - visible.bottom > root.height / 4
            if (shown != isKeyBoardShown) {
                isKeyBoardShown = shown
                if (shown) keyBoardListener?.onUp() else keyBoardListener?.onDown()
            }
        }
    }

    fun progressBarView() {
        dialogLoading.showDialog()
    }

    fun dismissProgressBar() {
        dialogLoading.closeDialog()
    }

    /**
     * The callback gets every result this activity receives (the QR scan's among them); a later
     * call replaces it.
     */
    fun setResult(callback: ResultCallBackFragment) {
        resultCallBack = callback
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultCallBack?.result(requestCode, resultCode, data)
    }

    /**
     * onUp when the soft keyboard shows, onDown when it hides.
     */
    fun setKeyBoardListener(listener: KeyBoardListener) {
        keyBoardListener = listener
    }

    override fun onShowError(editText: View?, isShow: Boolean) {
        onShowError(editText, isShow, null)
    }

    override fun onShowError(editText: View?, isShow: Boolean, error: String?) {
        (editText as? TextView)?.error = if (isShow) error else null
    }

    override fun showView(view: View?, visibility: Float) {
        view?.alpha = visibility
    }

    override fun showKeyBoard(editText: View?) {
        editText?.let { UIService.showKeyBoard(this, it) }
    }

    override fun hideKeyBoard(editText: View?) {
        editText?.let { UIService.hideKeyBoard(this, it) }
    }

    override fun hideKeyBoard() {
        hideKeyBoard(currentFocus ?: window.decorView)
    }

    override fun backActivity(activity: Class<*>?, bundle: Bundle?) {
        runActivity(activity, bundle)
        finish()
    }

    override fun runActivity(activity: Class<*>?, bundle: Bundle?) {
        runActivity(Intent(this, activity).apply { bundle?.let { putExtras(it) } })
    }

    override fun runActivity(intentNew: Intent?) {
        intentNew?.let { startActivity(it) }
    }

    override fun onBackground() {
        LogCat.d("${javaClass.simpleName} in background")
    }

    override fun onForeground() {
        LogCat.d("${javaClass.simpleName} in foreground")
    }
}
