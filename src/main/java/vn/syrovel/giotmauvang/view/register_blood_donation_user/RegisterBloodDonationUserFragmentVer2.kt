/*
 * Runs a two-step blood-donation registration screen. A ViewPager holds a step-1 page and a step-2
 * page, and header icons and labels track which step is shown. initView decodes the event passed
 * in the arguments and builds the pager. It then wires step 1's completeness callback, which
 * unlocks the step-2 icon, and keeps a reference to page 0. clickView uses that reference, so it
 * relies on initView having run first. Both the header back button and the system back button ask
 * for confirmation before popping the back stack.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_register_blood_donation_user.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user.RegisterStep1UserFragmentVer2
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user.RegisterStep2UserFragmentVer2

class RegisterBloodDonationUserFragmentVer2 :
    BaseFragment() {

    /**
     * Raw JSON text of the event taken from the "EVENT_INFOR" argument; it is read lazily on first
     * access and is null when no argument was passed.
     */
    val events: String? by lazy {
        arguments?.getString("EVENT_INFOR")
    }

    /**
     * Replaced in setViewByCase by either an empty Events or the decoded argument.
     */
    private var event: Events? = Events()
    /**
     * Holds page 0 of the pager, assigned at the end of initView; clickView reads it before that
     * assignment would throw.
     */
    private lateinit var fragment1: Fragment

    /**
     * Shows a confirmation dialog and pops the navigation back stack only if the user confirms, so
     * entered data is not dropped silently.
     */
    private fun backToHome() {
        dialog2Button(R.drawable.ic_noted,
            resources.getString(R.string.IHP_LEAVE_PAGE),
            resources.getString(R.string.IHP_NOTE_LOST_INFO),
            resources.getString(R.string.IHP_BUTTON_CONFIRM),
            unit = { findNavController().popBackStack() }
        )
    }

    private fun goToStep1() {
        // Step 2 stays locked until step 1's checkFullFieldCallback reports true and re-enables
        // it.
        ivStep2.disable()
        ivIconStep1.setImageResource(R.drawable.ic_calendar_outline_blue)
        ivStep1.setBackgroundResource(R.drawable.circle_view)

        ivIconStep2.setImageResource(R.drawable.ic_profile)
        // Scrolls the pager to page 0 with animation, since stepListener runs the lambda at once.
        stepListener { vpAll.setCurrentItem(0, true) }

        tvStep1.text = getString(R.string.IHP_TIME_AND_LOCATION)
    }

    private fun goToStep2() {
        // Marks step 1 as done with a tick icon and the completed circle background.
        ivIconStep1.setImageResource(R.drawable.ic_tick_blue)
        ivStep1.setBackgroundResource(R.drawable.circle_view_done)

        ivIconStep2.setImageResource(R.drawable.ic_profile_blue)

        stepListener { vpAll.setCurrentItem(1, true) }
        tvStep1.text = getString(R.string.IHP_TITLE_ANSWER_FORM)
    }

    private fun checkNextPageFragment() {
        // Page 0 is the step-1 fragment whenever event was non-null when the pager was built,
        // which the cast below relies on.
        val fragment1 = ((vpAll.adapter as MainViewPagerAdapter).getFragmentAt(0))
        // Step 2 is only reachable once step 1 reports all fields filled
        (fragment1 as RegisterStep1UserFragmentVer2).checkFullFieldCallback = {
            if (it) {
                ivStep2.enable()
            } else {
                ivStep2.disable()
            }
        }
    }


    override fun clickView() {
        ivStep1.setOnClickListener {
            goToStep1()
        }
        ivStep2.setOnClickListener {
            goToStep2()
        }
        header.setBackClick { backToHome() }
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // this screen is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            backToHome()
        }
        (fragment1 as RegisterStep1UserFragmentVer2).clickNextPage = {
            goToStep2()
        }
    }

    override fun initViewModel() {

    }

    private fun setViewByCase() {
        // A missing argument falls back to an empty Events, so the step-1 page still gets an event
        // object.
        event = if (events == null) {
            Events()
        } else {
            JSON.decode(events, Events::class.java)
        }
        // Must run after event is set, because the step-1 page is built from it.
        initPager()
    }

    private fun stepListener(action: () -> Unit) {
        action()
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_blood_donation_user
    }

    override fun initView() {
        setViewByCase()
        goToStep1()
        checkNextPageFragment()
        fragment1 = ((vpAll.adapter as MainViewPagerAdapter).getFragmentAt(0))
    }

    private fun initPager() {
        val pagerAdapter = MainViewPagerAdapter(childFragmentManager).apply {
            // Step 1 is added only when event is non-null, so in that case the step-2 fragment
            // would become page 0.
            event?.let { addFragment(RegisterStep1UserFragmentVer2(it), "", 0) }
            addFragment(RegisterStep2UserFragmentVer2(), "", 1)
        }
        vpAll.adapter = pagerAdapter
        // A limit of 2 keeps both pages alive while the user switches steps, so step 1's input
        // survives.
        vpAll.offscreenPageLimit = 2
    }
}
