/*
 * Full-screen loading dialog that ignores outside touches and the back key, and closes itself 15
 * seconds after showDialog opens it unless closeDialog closes it sooner.
 */
package vn.syrovel.giotmauvang.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager.LayoutParams
import io.reactivex.disposables.CompositeDisposable
import vn.syrovel.giotmauvang.R

class DialogLoading(context: Context) : Dialog(context, R.style.Theme_Dialog) {

    private val dismissHandler = Handler(Looper.getMainLooper())
    private val autoDismiss = Runnable { this.dismiss() }

    init {
        initDialog()
    }

    private fun initDialog() {
        setContentView(R.layout.progress_bar)
        setCanceledOnTouchOutside(false)
        val mComposite = CompositeDisposable()
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogAlpha)
    }

    override fun onBackPressed() {
        return
    }

    /**
     * Clears the pending auto-dismiss so it won't fire after the dialog has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissHandler.removeCallbacks(autoDismiss)
    }

    /**
     * Does nothing if already showing, so repeated calls don't extend the timeout; any earlier
     * pending auto-dismiss is cleared before the 15000 ms one is posted.
     */
    fun showDialog() {
        if (this.isShowing) {
            return
        }
        this.show()
        dismissHandler.removeCallbacks(autoDismiss)
        dismissHandler.postDelayed(autoDismiss, 15000)
    }

    fun closeDialog() {
        this.dismiss()
    }
}
