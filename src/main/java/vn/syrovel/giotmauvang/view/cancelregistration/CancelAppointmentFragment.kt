/*
 * Drives a three-step cancel-appointment flow: a view pager holds the step fragments, and a row of
 * three step icons with two progress bars shows and switches the current step. Each step fragment
 * reports through its checkFullFieldCallback whether its fields are complete, and that report
 * enables or disables the icons for later steps. The step-two callback is registered only after
 * step one reports complete. Tapping an icon moves the pager and restyles every icon, label and
 * bar for that step, while both back buttons ask for confirmation before going home.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.graphics.Typeface
import android.util.Log
import android.widget.ImageView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_cancel_appointment.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable

class CancelAppointmentFragment : BaseFragment() {
    override fun initIdLayoutFragment() = R.layout.fragment_cancel_appointment
    override fun initViewModel() {}
    override fun initView() {
        ivLookup.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
        ivLookup.setBackgroundResource(R.drawable.circle_view_selected)
        ivLookup.setImageResource(R.drawable.ic_search_outline)
        tvStep.typeface = Typeface.DEFAULT_BOLD
        // The adapter must be set before checkNextPageFragment1 runs, because that method casts
        // vpAllCA.adapter to MainViewPagerAdapter and a null adapter would throw there.
        initPager()
        checkNextPageFragment1()
    }

    override fun clickView() {
        // Each icon passes its pager index and the progress of the two bars between icons: step 0
        // leaves both bars at 0, step 1 fills the first to 100, and step 2 fills both.
        ivLookup.setOnClickListener { stepListener(0, 0, 0) }
        ivAuthenticate.setOnClickListener { stepListener(1, 100, 0) }
        ivProfile.setOnClickListener { stepListener(2, 100, 100) }
        header.setBackClick { backToHome() }
        // The callback is tied to this fragment's lifecycle, so system back is handled here only
        // while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            backToHome()
        }
    }

    private fun backToHome() {
        // Navigation home runs only inside the lambda passed to dialog2Button, after the icon,
        // title, message and confirm text.
        dialog2Button(
            R.drawable.ic_noted,
            resources.getString(R.string.IHP_LEAVE_PAGE),
            resources.getString(R.string.IHP_NOTE_LOST_INFO),
            resources.getString(R.string.IHP_BUTTON_CONFIRM)
        ) {
            findNavController().navigate(R.id.action_cancelAppointmentFragment_to_HomeFragment)
        }
    }

    /**
     * Position 0 must hold a CancelAppointmentStep1Fragment to match the adapter order, or the
     * cast throws. A false report locks both later icons, and a true one unlocks only
     * authentication and then registers the step-two callback.
     */
    private fun checkNextPageFragment1() {
        ((vpAllCA.adapter as MainViewPagerAdapter).getFragmentAt(0) as CancelAppointmentStep1Fragment).checkFullFieldCallback = {
            if (!it) {
                Log.d("runhere", "1111111111111")
                ivAuthenticate.disable()
                ivProfile.disable()
            } else {
                initPager()
                ivAuthenticate.enable()
                ivProfile.disable()
                checkNextPageFragment2()
            }
        }
    }

    /**
     * Position 1 must hold a CancelAppointmentStep2Fragment. Its reports toggle only the profile
     * icon.
     */
    private fun checkNextPageFragment2() {
        ((vpAllCA.adapter as MainViewPagerAdapter).getFragmentAt(1) as CancelAppointmentStep2Fragment).checkFullFieldCallback = {
            if (it) {
                initPager()
                ivProfile.enable()
            } else {
                ivProfile.disable()
            }
        }
    }

    // Moves the pager to the given step and restyles the step indicator
    private fun stepListener(item: Int, percent: Int, percentNext: Int) {
        pbStepCA.progress = percent
        pbStepNextCA.progress = percentNext
        vpAllCA.setCurrentItem(item, true)
        // All three icons are first reset to their unselected image, background and grey tint, so
        // only the branch below decides which one looks selected.
        ivLookup.setImageResource(R.drawable.ic_search_outline)
        ivLookup.setBackgroundResource(R.drawable.circle_view)
        ivAuthenticate.setImageResource(R.drawable.ic_authenticate)
        ivAuthenticate.setBackgroundResource(R.drawable.circle_view)
        ivProfile.setImageResource(R.drawable.ic_profile)
        ivProfile.setBackgroundResource(R.drawable.circle_view)
        ivLookup.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorStrokeEditText))
        ivAuthenticate.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorStrokeEditText))
        ivProfile.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorStrokeEditText))
        // Any item other than 0 or 1 takes the else branch and is styled as step three.
        when (item) {
            0 -> {
                ivLookup.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
                ivLookup.setBackgroundResource(R.drawable.circle_view_selected)
                tvStep.typeface = Typeface.DEFAULT_BOLD
                tvStep2.typeface = Typeface.DEFAULT
                tvStep3.typeface = Typeface.DEFAULT
                // Going back to step one locks both later icons until a step callback enables them
                // again.
                ivAuthenticate.disable()
                ivProfile.disable()
            }
            1 -> {
                // The tick markers are looked up in the activity's view tree rather than this
                // fragment's, and the safe calls turn each line into a no-op if the activity or
                // view is missing. Moving to step two ticks step one's marker.
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setImageResource(R.drawable.ic_tick)
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setBackgroundResource(R.drawable.circle_view_blue)
                ivAuthenticate.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
                ivAuthenticate.setBackgroundResource(R.drawable.circle_view_selected)
                tvStep2.typeface = Typeface.DEFAULT_BOLD
                tvStep.typeface = Typeface.DEFAULT
                tvStep3.typeface = Typeface.DEFAULT
                ivProfile.disable()
            }
            else -> {
                // Step three ticks the markers of both earlier steps.
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setImageResource(R.drawable.ic_tick)
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish)?.setBackgroundResource(R.drawable.circle_view_blue)
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setImageResource(R.drawable.ic_tick)
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                getActivity()?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setBackgroundResource(R.drawable.circle_view_blue)
                ivProfile.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
                ivProfile.setBackgroundResource(R.drawable.circle_view_selected)
                tvStep3.typeface = Typeface.DEFAULT_BOLD
                tvStep.typeface = Typeface.DEFAULT
                tvStep2.typeface = Typeface.DEFAULT
            }
        }
    }

    private fun initPager() {
        vpAllCA.adapter = adapter
        // With three pages, a limit of 3 keeps every step fragment alive while it is off screen.
        vpAllCA.offscreenPageLimit = 3
    }

    /**
     * The adapter is created once, on first access, with the child fragment manager. The positions
     * 0, 1 and 2 here are the indices passed to getFragmentAt above, so reordering them breaks
     * those casts.
     */
    val adapter: MainViewPagerAdapter by lazy {
        MainViewPagerAdapter(childFragmentManager).apply {
            addFragment(CancelAppointmentStep1Fragment(), "", 0)
            addFragment(CancelAppointmentStep2Fragment(), "", 1)
            addFragment(CancelAppointmentStep3Fragment(), "", 2)
        }
    }
}
