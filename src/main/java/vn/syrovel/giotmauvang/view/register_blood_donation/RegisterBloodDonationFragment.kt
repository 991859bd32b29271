/*
 * Runs a blood-donation registration wizard. Five form pages sit in a non-swipeable ViewPager, and
 * a row of step indicators above it shows progress and controls access through three steps, the
 * third split into three parts (pages 2–4). Users move between steps by tapping the indicators, by
 * each page's clickNextPage lambda, or through back handling. Each goTo method disables the
 * indicators past its target, moves the pager through stepListener and repaints the indicators.
 * Indicators are re-enabled only by each page's checkFullFieldCallback, so a later step opens only
 * once the page before it reports its fields complete.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.NonSwipeViewPager
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.RegisterStep1Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step2.RegisterStep2Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part1.ConfirmIdentifyFragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part2.PersonalInformationFragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part3.ContactInformationFragment

/**
 * initView must run before clickView, because clickView casts the lateinit page fields that
 * initView assigns.
 */
class RegisterBloodDonationFragment : BaseFragment() {

    /**
     * Pages 0–4 of the pager, taken from the adapter in initView so callbacks can be attached to
     * them; reading one before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var fragment1: Fragment
    private lateinit var fragment2: Fragment
    private lateinit var fragment3: Fragment
    private lateinit var fragment4: Fragment
    private lateinit var fragment5: Fragment

    /**
     * Raw JSON from the fragment arguments; null when there are no arguments or no such key, which
     * makes the adapter fall back to a default Events.
     */
    val events by lazy {
        arguments?.getString("EVENT_INFOR")
    }

    /**
     * Built lazily on first access in initPager, so the JSON is decoded and the five pages are
     * created once per fragment instance.
     */
    val adapter by lazy {
        val event =
            if (events != null) JSON.decode(events!!, Events::class.java) else Events()
        Log.d("checkcity", events.toString())
        MainViewPagerAdapter(childFragmentManager).apply {
            // Page order fixes the indices used everywhere below: 0 is step 1, 1 is step 2, and 2,
            // 3 and 4 are the three parts of step 3.
            event?.let { RegisterStep1Fragment(it) }
                ?.let { addFragment(it, "", 0) }
            addFragment(RegisterStep2Fragment(), "", 1)
            addFragment(ConfirmIdentifyFragment(), "", 2)
            addFragment(PersonalInformationFragment(), "", 3)
            addFragment(ContactInformationFragment(), "", 4)
        }
    }

    /**
     * Sets the first-visit state: step 1 is active, the step 2 indicator is biased right, and step
     * 3 is collapsed to a single icon.
     */
    override fun initView() {
        requireView().findViewById<View>(R.id.ivStep1)
            .setBackgroundResource(R.drawable.circle_view)
        requireView().findViewById<ImageView>(R.id.ivInsideStep1)
            .setImageResource(R.drawable.ic_calendar_outline_blue)
        changeStep2Position(false)
        hideStep3Flow(true)
        // Must come before the getFragmentAt lookups below, because they read the adapter that
        // this call installs on the pager.
        initPager()
        requireView().findViewById<ProgressBar>(R.id.pbStep).progress = 100
        requireView().findViewById<ProgressBar>(R.id.pbStepNext).progress = 100
        fragment1 = (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(0)
        fragment2 = (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(1)
        fragment3 = (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(2)
        fragment4 = (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(3)
        fragment5 = (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(4)
        // Attaches the completion callbacks for pages 0–3; page 4 gets none, so nothing here
        // enables an indicator beyond part 3.
        checkNextPageFragment1()
        checkNextPageFragment2()
        checkNextPageFragment3()
        checkNextPageFragment4()
    }

    /**
     * Slides the step 2 indicator within its constraints: a bias of 0.2 places it near the left
     * when step 3 expands into its parts, and 0.8 places it near the right while step 3 is
     * collapsed.
     */
    private fun changeStep2Position(isLeft: Boolean) {
        val view = requireView().findViewById<View>(R.id.ivStep2)
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        if (isLeft) {
            params.horizontalBias = 0.2f
        } else {
            params.horizontalBias = 0.8f
        }

        // Reassigning layoutParams is what requests a new layout; changing the bias on the
        // existing object alone would not move the view on screen.
        view.layoutParams = params

    }

    /**
     * Connects indicator taps, header back, system back and each page's next action to the goTo
     * methods. Indicators the user should not reach yet are kept disabled by disableTabBar and the
     * completion callbacks.
     */
    override fun clickView() {
        requireView().findViewById<View>(R.id.ivStep1).setOnClickListener {
            goToStep1()
        }

        requireView().findViewById<View>(R.id.ivStep2).setOnClickListener {
            goToStep2()
        }

        requireView().findViewById<View>(R.id.ivStep3).setOnClickListener {
            goToStep3()
        }

        // The collapsed step 3 icon and the expanded-row step 3 icon both lead to the first part
        // of step 3.
        requireView().findViewById<ImageView>(R.id.ivStep3Part0).setOnClickListener {
            goToStep3()
        }

        requireView().findViewById<View>(R.id.ivStep3Part1).setOnClickListener {
            goToStep3Part(0)
        }

        requireView().findViewById<View>(R.id.ivStep3Part2).setOnClickListener {
            goToStep3Part(1)
        }

        requireView().findViewById<View>(R.id.ivStep3Part3).setOnClickListener {
            goToStep3Part(2)
        }

        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            backToHome()
        }
        // Binding the callback to this fragment's lifecycle removes it when the fragment is
        // destroyed, so system back asks for confirmation only while this screen is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
             backToHome()
        }

        (fragment1 as RegisterStep1Fragment).clickNextPage = {
            goToStep2()
        }

        (fragment2 as RegisterStep2Fragment).clickNextPage = {
            goToStep3()
        }

        (fragment3 as ConfirmIdentifyFragment).clickNextPage = {
            goToStep3Part(1)
        }

        (fragment4 as PersonalInformationFragment).clickNextPage = {
            goToStep3Part(2)
        }

    }

    /**
     * Disables every indicator after the given step and never enables any. For example, step 2
     * disables step 3 and all its parts and leaves steps 1 and 2 untouched, while any value above
     * 3 disables only part 3.
     */
    private fun disableTabBar(step: Int) {
        when (step) {
            1 -> {
                requireView().findViewById<View>(R.id.ivStep2).disable()
                requireView().findViewById<View>(R.id.ivStep3).disable()
                requireView().findViewById<ImageView>(R.id.ivStep3Part0).disable()
                requireView().findViewById<View>(R.id.ivStep3Part1).disable()
                requireView().findViewById<View>(R.id.ivStep3Part2).disable()
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }

            2 -> {
                requireView().findViewById<View>(R.id.ivStep3).disable()
                requireView().findViewById<ImageView>(R.id.ivStep3Part0).disable()
                requireView().findViewById<View>(R.id.ivStep3Part1).disable()
                requireView().findViewById<View>(R.id.ivStep3Part2).disable()
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }

            3 -> {
                requireView().findViewById<View>(R.id.ivStep3Part2).disable()
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }

            else -> {
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }

        }
    }

    /**
     * Returning to step 1 locks every later indicator again, so the user must pass back through
     * each page's completion callback to move forward.
     */
    private fun goToStep1() {
        disableTabBar(1)
        changeStep2Position(false)
        hideStep3Flow(true)
        stepListener({
            requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                .setCurrentItem(0, true)
        }, 0)
        requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_TIME_AND_LOCATION)
    }

    private fun goToStep2() {
        disableTabBar(2)
        changeStep2Position(true)
        hideStep3Flow(true)
        stepListener({
            requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                .setCurrentItem(1, true)
        }, 1)
        requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_TITLE_ANSWER_FORM)
    }

    /**
     * Opening step 3 expands it into its parts and shows page 2 (part 1); parts 2 and 3 stay
     * locked until the callbacks unlock them.
     */
    private fun goToStep3() {
        disableTabBar(3)
        changeStep2Position(true)
        hideStep3Flow(false)
        stepListener({
            requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                .setCurrentItem(2, true)
        }, 2)
        requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_BLOOD_DONOR_INFO)
    }

    /**
     * true shows the single collapsed step 3 icon and hides the part row; false does the reverse.
     * Exactly one of the two is visible after each call.
     */
    private fun hideStep3Flow(isHide: Boolean) {
        if (isHide) {
            requireView().findViewById<View>(R.id.ivStep3).visible()
            requireView().findViewById<ImageView>(R.id.ivInsideStep3).visible()
            requireView().findViewById<ConstraintLayout>(R.id.clStep3Detail).gone()

        } else {
            requireView().findViewById<View>(R.id.ivStep3).gone()
            requireView().findViewById<ImageView>(R.id.ivInsideStep3).gone()
            requireView().findViewById<ConstraintLayout>(R.id.clStep3Detail).visible()
        }
    }

    /**
     * i selects the step 3 part (0, 1 or any other value for part 3) and maps to pager pages 2, 3
     * and 4. Every branch sets the same title.
     */
    private fun goToStep3Part(i: Int) {
        changeStep2Position(true)
        hideStep3Flow(false)

        when (i) {
            0 -> {
                disableTabBar(3)
                stepListener({
                    requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                        .setCurrentItem(2, true)
                }, 2)
                requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_TITLE_DONOR_INFO)
            }
            1 -> {
                // Passing 4 reaches disableTabBar's else branch, which disables only part 3 and
                // leaves part 2 reachable from part 2 itself.
                disableTabBar(4)
                stepListener({
                    requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                        .setCurrentItem(3, true)
                }, 3)
                requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_TITLE_DONOR_INFO)
            }
            else -> {
                // Part 3 disables no indicators, since none come after it.
                stepListener({
                    requireView().findViewById<NonSwipeViewPager>(R.id.vpAll)
                        .setCurrentItem(4, true)
                }, 4)
                requireView().findViewById<TextView>(R.id.tvStep).text = getString(R.string.IHP_TITLE_DONOR_INFO)
            }
        }
    }

    /**
     * Asks for confirmation before leaving; the back stack is popped only from the dialog's
     * confirm action, so cancelling keeps the entered data on screen.
     */
    private fun backToHome() {
        val leavePage = resources.getString(R.string.IHP_LEAVE_PAGE)
        val noteLostInfo = resources.getString(R.string.IHP_NOTE_LOST_INFO)
        val confirmText = resources.getString(R.string.IHP_BUTTON_CONFIRM)
        dialog2Button(R.drawable.ic_noted, leavePage, noteLostInfo, confirmText, unit = {
            findNavController().popBackStack()
        })
    }

    /**
     * Step 1 completion enables only the step 2 indicator. Step 3 is disabled in both cases,
     * because it opens only when step 2 reports its fields complete.
     */
    private fun checkNextPageFragment1() {
        val fragmentAt =
            (requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(
                0
            )
        (fragmentAt as RegisterStep1Fragment).checkFullFieldCallback = {
            Log.d("checkstep1", it.toString())
            if (!it) {
                requireView().findViewById<View>(R.id.ivStep2).disable()
                requireView().findViewById<View>(R.id.ivStep3).disable()
            } else {
                requireView().findViewById<View>(R.id.ivStep2).enable()
                requireView().findViewById<View>(R.id.ivStep3).disable()
            }
        }
    }

    /**
     * Step 2 completion toggles step 3 together with its first part; parts 2 and 3 are left to the
     * later callbacks.
     */
    private fun checkNextPageFragment2() {
        (fragment2 as RegisterStep2Fragment).checkFullFieldCallback = {
            Log.d("checkstep2", it.toString())
            if (it) {
                requireView().findViewById<View>(R.id.ivStep3).enable()
                requireView().findViewById<ImageView>(R.id.ivStep3Part0).enable()
                requireView().findViewById<View>(R.id.ivStep3Part1).enable()
            } else {
                requireView().findViewById<View>(R.id.ivStep3).disable()
                requireView().findViewById<ImageView>(R.id.ivStep3Part0).disable()
                requireView().findViewById<View>(R.id.ivStep3Part1).disable()
            }
            var uu = requireView().findViewById<View>(R.id.ivStep3)
            Log.d("checkstep2222", uu.isEnabled.toString())
        }
    }

    /**
     * When part 1 is complete, part 2 is enabled and part 3 is disabled in both cases, so part 3
     * opens only after part 2's callback reports completion.
     */
    private fun checkNextPageFragment3() {
        (fragment3 as ConfirmIdentifyFragment).checkFullFieldCallback = {
            if (it) {
                requireView().findViewById<View>(R.id.ivStep3Part2).enable()
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            } else {
                requireView().findViewById<View>(R.id.ivStep3Part2).disable()
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }
        }
    }

    /**
     * The last callback; it alone decides whether the part 3 indicator is enabled.
     */
    private fun checkNextPageFragment4() {
        (fragment4 as PersonalInformationFragment).checkFullFieldCallback = {
            if (it) {
                requireView().findViewById<View>(R.id.ivStep3Part3).enable()
            } else {
                requireView().findViewById<View>(R.id.ivStep3Part3).disable()
            }
        }
    }

    /**
     * Moves the pager by running unit, then resets every indicator to its default look and marks
     * the steps before pos as done and the step at pos as active. pos uses pager indices 0–4.
     */
    private fun stepListener(unit: () -> Unit, pos: Int) {
        unit()
        // The reset below clears the previous step's marks first, so going back never leaves stale
        // ticks on later indicators.
        requireView().findViewById<View>(R.id.ivStep1).setBackgroundResource(R.drawable.circle_view)
        requireView().findViewById<ImageView>(R.id.ivInsideStep1)
            .setImageResource(R.drawable.ic_home_calendar)

        requireView().findViewById<View>(R.id.ivStep2).setBackgroundResource(R.drawable.circle_view)
        requireView().findViewById<ImageView>(R.id.ivInsideStep2).setImageResource(R.drawable.ic_profile)

        requireView().findViewById<View>(R.id.ivStep3).setBackgroundResource(R.drawable.circle_view)
        requireView().findViewById<ImageView>(R.id.ivInsideStep3).setImageResource(R.drawable.ic_profile_step3)

        // Hiding the part icons here means that only the parts shown by the pos branch below stay
        // visible.
        requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).gone()
        requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2).gone()
        requireView().findViewById<ImageView>(R.id.ivInsideStep3Part3).gone()

        when (pos) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.ivInsideStep1)
                    .setImageResource(R.drawable.ic_calendar_outline_blue)
            }

            1 -> {
                requireView().findViewById<ImageView>(R.id.ivInsideStep2).setImageResource(R.drawable.ic_profile_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep1).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep1).setBackgroundResource(R.drawable.circle_view_done)
            }

            // Part 1 of step 3: steps 1 and 2 get ticks and the done background, the step 3 icon
            // turns blue, and only the first part's icon is shown with the default circle.
            2 -> {
                requireView().findViewById<ImageView>(R.id.ivInsideStep3).setImageResource(R.drawable.ic_profile_step3_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1)
                    .setBackgroundResource(R.drawable.circle_view)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep1).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep1)
                    .setBackgroundResource(R.drawable.circle_view_done)
                requireView().findViewById<ImageView>(R.id.ivInsideStep2).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep2).setBackgroundResource(R.drawable.circle_view_done)
            }

            // For example, pos 3 ticks steps 1 and 2, shows part 1 with a tick on a blue circle,
            // and shows part 2 as the current default circle, with part 3 hidden.
            3 -> {
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2)
                    .setBackgroundResource(R.drawable.circle_view)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).setImageResource(
                    R.drawable.ic_tick)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).setBackgroundResource(R.drawable.circle_view_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep3)
                    .setImageResource(R.drawable.ic_profile_step3_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep1).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep1)
                    .setBackgroundResource(R.drawable.circle_view_done)
                requireView().findViewById<ImageView>(R.id.ivInsideStep2).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep2).setBackgroundResource(R.drawable.circle_view_done)
            }

            else -> {
                // Any pos above 3 is treated as part 3: parts 1 and 2 are ticked, and part 3 is
                // shown as current.
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part3)
                    .setBackgroundResource(R.drawable.circle_view)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part3).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).setImageResource(
                    R.drawable.ic_tick)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).setBackgroundResource(R.drawable.circle_view_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part1).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2).setImageResource(
                    R.drawable.ic_tick)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2).setBackgroundResource(R.drawable.circle_view_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3Part2).visible()
                requireView().findViewById<ImageView>(R.id.ivInsideStep3)
                    .setImageResource(R.drawable.ic_profile_step3_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep3)
                    .setImageResource(R.drawable.ic_profile_step3_blue)
                requireView().findViewById<ImageView>(R.id.ivInsideStep1).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep1)
                    .setBackgroundResource(R.drawable.circle_view_done)
                requireView().findViewById<ImageView>(R.id.ivInsideStep2).setImageResource(R.drawable.ic_tick_blue)
                requireView().findViewById<View>(R.id.ivStep2).setBackgroundResource(R.drawable.circle_view_done)
            }
        }
    }

    override fun initViewModel() {

    }

    /**
     * Installs the lazily built adapter on the pager.
     */
    private fun initPager() {
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).adapter =
            adapter
        // A limit of 5 with 5 pages keeps every page alive offscreen, so the values entered on a
        // page and its callbacks survive moving to other steps.
        requireView().findViewById<NonSwipeViewPager>(R.id.vpAll).offscreenPageLimit = 5
    }

    /**
     * Every R.id looked up in this class has to exist in this layout; otherwise findViewById
     * returns null and the chained calls throw.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_blood_donation
    }

}
