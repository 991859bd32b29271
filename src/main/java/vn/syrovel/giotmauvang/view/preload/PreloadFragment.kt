/*
 * Shows a loading screen whose progress bar and marker fill over 15 seconds while a user profile
 * is fetched. initView starts that animation, which sets the user type to 0 on start and pops the
 * back stack if it reaches its end. One second after initViewModel, profile states are observed. A
 * Success pauses the long animation and swaps the shared animator field for a 250 ms fill of the
 * rest, which then sets the user type to 1.
 */
package vn.syrovel.giotmauvang.view.preload

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.animation.doOnStart
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Notification

class PreloadFragment : BaseFragment() {
    override fun initIdLayoutFragment(): Int = R.layout.fragment_preload

    /**
     * Built lazily, so the ViewModel is first created inside the delayed callback in
     * initViewModel.
     */
    private val profileViewModel: PreloadViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * Holds the animation started last; it starts as an empty animator so onDestroyView can always
     * clear and cancel it.
     */
    private var animator: ValueAnimator = ValueAnimator()

    override fun initViewModel() {
        // The observer is attached only after one second, while the long animation is already
        // running.
        Handler().postDelayed(
            {
                profileViewModel.getProfileUser().observe(this) {
                        handleProfileState(it)
                }
            },
            1000
        )
    }

    override fun initView() {
        animationLoading()
        val tvDescription = requireView().findViewById(R.id.tvDescriptionLoading) as TextView
        tvDescription.text= getString(R.string.IHP_NOTE_WAIT_PROCESSING)
    }

    private var listNotification: List<Notification> = ArrayList()

    override fun clickView() {}

    /**
     * Listeners are removed before cancel because cancelling fires onAnimationEnd, which would pop
     * the back stack or set the user type, and update listeners call requireView.
     */
    override fun onDestroyView() {
        animator.removeAllListeners()
        animator.removeAllUpdateListeners()
        animator.cancel()
        super.onDestroyView()
    }

    private fun handleProfileState(state: State) {
        // Only Success acts; on Loading or Error the 15-second animation keeps going and its end
        // handler pops the back stack.
        when (state) {
            is State.Success -> {
                AuthService.setTypeUser(1)
                animationLoadingSuccess()
            }
            is State.Loading -> {
            }
            is State.Error -> {

            }
            else -> {}
        }
    }

    private fun navigateToHome() {
        AuthService.setTypeUser(1)
    }

    private fun animationLoading() {
        val interpolator = AccelerateDecelerateInterpolator()
        val animation = ValueAnimator.ofFloat(0f, 1f)

        animation.addUpdateListener {
            val floatValue = it.animatedValue as Float
            setExpandProgress(floatValue)
        }
        animation.duration = 15000
        animation.interpolator = interpolator
        animator = animation
        animator.doOnStart { AuthService.setTypeUser(0) }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findNavController().popBackStack()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        animator.start()
    }

    /**
     * Maps 0..1 to progress 0..1000 and centres the marker on the filled edge: at 0.5 with a 400
     * px bar and 40 px image, progress is 500 and translationX is 400*500/1000 - 20 = 180.
     */
    private fun setExpandProgress(progress: Float) {
        requireView().findViewById<ProgressBar>(R.id.pbLoading).progress = (progress * 1000).toInt()
        requireView().findViewById<ImageView>(R.id.ivLoading).translationX =
            (requireView().findViewById<ProgressBar>(R.id.pbLoading).width * requireView().findViewById<ProgressBar>(
                R.id.pbLoading
            ).progress / 1000f) - (requireView().findViewById<ImageView>(R.id.ivLoading).width * 1 / 2)
    }

    private fun animationLoadingSuccess() {
        // Pausing, not cancelling, keeps the long animation's end listener from popping the back
        // stack; the field is then reassigned.
        if (animator.isRunning) {
            animator.pause()
        }
        // The fill resumes from where the long animation stopped rather than from 0.
        val progressLoaded = requireView().findViewById<ProgressBar>(R.id.pbLoading).progress
        val interpolator = AccelerateDecelerateInterpolator()
        val animation = ValueAnimator.ofFloat(0f, 1f)

        animation.addUpdateListener {
            val floatValue = it.animatedValue as Float

            // Covers the remaining distance to 1000: from 300, at fraction 0.5 the bar shows 300 +
            // 350 = 650.
            requireView().findViewById<ProgressBar>(R.id.pbLoading).progress =
                progressLoaded + ((1000 - progressLoaded) * floatValue).toInt()
            requireView().findViewById<ImageView>(R.id.ivLoading).translationX =
                (requireView().findViewById<ProgressBar>(R.id.pbLoading).width * requireView().findViewById<ProgressBar>(
                    R.id.pbLoading
                ).progress / 1000f) - (requireView().findViewById<ImageView>(R.id.ivLoading).width * 1 / 2)
        }
        animation.duration = 250
        animation.interpolator = interpolator
        animator = animation
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                navigateToHome()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        animator.start()

    }

}
