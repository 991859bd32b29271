/*
 * Shows a full-screen, bottom-anchored dialog whose content depends on the TypeDialog given to
 * showDialog, filling the shared title, description and image views before show(). A notification
 * dialog runs its action and closes after two seconds. A loading dialog drives the progress bar
 * and a trailing icon through a 15-second animation. Tapping the image pauses that animation and
 * finishes the bar in 250 ms, then dismisses.
 */
package vn.syrovel.giotmauvang.dialog

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import kotlinx.android.synthetic.main.dialog_view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.bindDimen
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible

class DialogView(context: Context) : Dialog(context, R.style.Theme_Dialog) {
    private var cancelOPR = false

    private val translationY: Float by bindDimen(context, R.dimen.dp200)

    /**
     * Holds the most recently built animation; animationLoadingSuccess pauses whatever is stored
     * here before replacing it.
     */
    private var animator: ValueAnimator = ValueAnimator()

    init {
        init()
    }

    /**
     * Runs once from the constructor, before any showDialog call, so every dialog type fills the
     * screen, slides in from the bottom and ignores touches outside.
     */
    private fun init() {
        setContentView(R.layout.dialog_view)
        setCanceledOnTouchOutside(false)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogSlide)
    }

    /**
     * Each branch fills the views for its type and calls show(). Any type not listed falls to else
     * and nothing is shown. DIALOG_2_BUTTON is handled by openDialogLogOut.
     */
    fun showDialog(typeDialog: TypeDialog) {
        when (typeDialog) {
            TypeDialog.DIALOG_DOUBLE -> openDialogDouble(typeDialog)
            TypeDialog.DIALOG_SINGLE -> openDialogSingle(typeDialog)
            TypeDialog.DIALOG_NOTIFICATION -> openDialogNotification(typeDialog)
            TypeDialog.DIALOG_YES_NO -> openDialogYesNo(typeDialog)
            TypeDialog.DIALOG_LOADING -> openDialogLoading(typeDialog)
            TypeDialog.DIALOG_LEFTGROUP -> openDialogLeftGroup(typeDialog)
            TypeDialog.DIALOG_2_BUTTON -> openDialogLogOut(typeDialog)
            else -> Unit
        }
    }

    private fun openDialogSuccess(typeDialog: TypeDialog) {
        findViewById<ImageView>(R.id.ivLoading).gone()
        findViewById<ProgressBar>(R.id.pbLoading).gone()

        tvTitleDialog.text = typeDialog.title
        tvDescriptionDialog.text = typeDialog.message
        // A null resImage leaves whatever image ivDialog already shows.
        typeDialog.resImage?.let { ivDialog.setImageResource(it) }
        btnLogin.visible()
        // The action runs before dismiss, while the dialog is still showing.
        btnLogin.onClick {
            typeDialog.action.invoke()
            dismiss()
        }
        show()
    }

    private fun openDialogDouble(typeDialog: TypeDialog) {

    }

    private fun openDialogLogOut(typeDialog: TypeDialog) {
        tvTitleDialog.text = typeDialog.title
        tvDescriptionDialog.text = typeDialog.message
        typeDialog.resImage?.let { ivDialog.setImageResource(it) }
        show()
    }

    private fun openDialogSingle(typeDialog: TypeDialog) {

        show()
    }

    private fun openDialogNotification(typeDialog: TypeDialog) {
        tvTitleDialog.text = typeDialog.title
        tvDescriptionDialog.text = typeDialog.message
        typeDialog.resImage?.let { ivDialog.setImageResource(it) }

        // The task is posted before show(), so the two-second countdown starts at this call.
        Handler().postDelayed({
            typeDialog.action.invoke()
            dismiss()
        }, 2000)

        show()
    }

    private fun openDialogYesNo(typeDialog: TypeDialog) {
        show()
    }

    private fun openDialogLeftGroup(typeDialog: TypeDialog) {
        show()
    }

    private fun openDialogLoading(typeDialog: TypeDialog) {
        tvTitleDialog.text = typeDialog.title
        tvDescriptionDialog.text = typeDialog.message
        typeDialog.resImage?.let { ivDialog.setImageResource(it) }
        // Starts the 15-second fill; a tap on the image switches to the short completion
        // animation, which dismisses the dialog.
        animationLoading()
        ivDialog.setOnClickListener {
            animationLoadingSuccess()
        }
        show()
    }

    private fun animationLoading() {
        val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            setExpandProgress(value)
        }
        animator.duration = 15000
        animator.interpolator = interpolator
        this.animator = animator

        this.animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {
                    pbLoading.visible()
                    ivLoading.visible()
                }
            }
        )

        this.animator.addListener(
            object : Animator.AnimatorListener {

                // Fires only if the full 15 seconds pass. animationLoadingSuccess pauses this
                // animator, and a pause does not call onAnimationEnd, so that path shows no toast.
                override fun onAnimationEnd(animator: Animator) {
                    Toast.makeText(context, "Loading Success", Toast.LENGTH_SHORT).show()
                }

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) = Unit

            }
        )
        this.animator.start()

    }

    private fun setExpandProgress(progress: Float) {
        // Maps the 0 to 1 fraction onto 0 to 1000. For example, 0.5 gives 500, which on a
        // 600-pixel bar puts the end at 300 pixels and shifts a 40-pixel icon to 280.
        pbLoading.progress = (progress * 1000).toInt()
        // This local shadows the parameter and holds pixels, taken from the stored integer
        // progress so it matches what the bar draws.
        val progress = (pbLoading.width * pbLoading.progress / 1000f)
        // Keeps the loading icon centred on the end of the progress bar
        ivLoading.translationX = progress - ivLoading.width * 1/2
    }

    fun animationLoadingSuccess() {
        if (this.animator.isRunning){
            this.animator.pause()
        }
        // Captured once so the listener interpolates from a fixed start. With 400 loaded, a value
        // of 0.5 gives (1000 - 400) * 0.5 + 400 = 700.
        val progressLoaded = pbLoading.progress
        val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
        val animator = ValueAnimator.ofFloat(0f, 1f)

        animator.addUpdateListener {
            val value = it.animatedValue as Float
            pbLoading.progress = ((1000 - progressLoaded) * value).toInt() + progressLoaded
            val progress = (pbLoading.width * pbLoading.progress) / 1000f
            ivLoading.translationX = progress - ivLoading.width * 1/2
        }
        animator.duration = 250
        animator.interpolator = interpolator
        // Stored so that a repeated call pauses this completion animation and restarts it from the
        // bar's current progress.
        this.animator = animator
        this.animator.addListener(
            object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    dismiss()
                }

                override fun onAnimationCancel(animator: Animator) = Unit

                override fun onAnimationRepeat(animator: Animator) = Unit

                override fun onAnimationStart(animator: Animator) = Unit

            }
        )

        this.animator.start()
    }

    /**
     * Returns this so the setting can be chained before showDialog.
     */
    fun setCancelOPR(cancelOPR: Boolean): DialogView {
        this.cancelOPR = cancelOPR
        return this
    }
}
