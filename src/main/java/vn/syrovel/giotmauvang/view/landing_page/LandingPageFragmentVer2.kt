/*
 * Runs the home landing screen: a horizontal list of nearby donation events, two paged carousels
 * of benefits and tips, a date search for events, shortcuts to other screens, and the popups for
 * syncing profile data and for registering to donate. initView builds every section and starts a
 * five-second countdown that moves all three sliders forward together. Manual swipes change the
 * same position fields, so the automatic slide carries on from wherever the user left off. Server
 * calls return LiveData of State, and the handle* methods turn each State into a progress bar, an
 * error popup or a navigation. The countdown stops on onPause, onStop and onDestroy and starts
 * again on onResume.
 */
package vn.syrovel.giotmauvang.view.landing_page

import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.NonSwipeViewPager
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.custom.indicator.IndicatorView
import vn.syrovel.giotmauvang.dialog.DialogDatePickerBottom
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Benefit
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Filter
import vn.syrovel.giotmauvang.model.ListEvents
import vn.syrovel.giotmauvang.model.RequestBD
import vn.syrovel.giotmauvang.model.ResultInfoDiff
import vn.syrovel.giotmauvang.model.Tips
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.OnSwipeTouchListener
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.login.LoginViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

class LandingPageFragmentVer2 : BaseFragment() {
    /**
     * Set to true once the near-event list is wired and set to false by onPause; onResume restarts
     * the countdown only while this is false.
     */
    private var autoSlide = false
    /**
     * Page index of the benefit pager, shared by the countdown loop and the swipe listener so that
     * both move from the same position.
     */
    private var vpBenefitPosition = 0
    private var vpTipsPosition = 0
    /**
     * The user is read once, on first access, and cached for the life of this fragment instance,
     * so a later login or profile change is not seen here.
     */
    private val user by lazy {
        AuthService.getUser()
    }
    private val loginViewModel: LoginViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    /**
     * Starts out empty so the near-event RecyclerView has an adapter before any data arrives;
     * subscribeListEvents later replaces it on the view.
     */
    private val adapter = LandingPageEventAdapter(mutableListOf()).apply {
        onItemClicked = { event ->
            checkRegisterBloodDonation(event)
        }
    }
    private val registerUserProfileViewModel : RegisterUserProfileViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    private val landingPageViewModel: LandingPageViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    /**
     * -2 means nothing has been scrolled yet, and the first countdown tick turns it into 0; any
     * other value is the index most recently scrolled to.
     */
    private var currentItem = -2
    /**
     * True means the near-event slider is moving toward the end of the list, false means it is
     * moving back toward index 0.
     */
    private var slideDirection = true
    private var timerTips: Timer? = null
    private var timerBenefit: Timer? = null
    private var timerNearEvent: Timer? = null
    private var benefitviewPagerAdapter: BenefitViewPagerAdapter? = null
    private var tipsviewPagerAdapter: TipsViewPagerAdapter? = null
    /**
     * A plain instance owned by this fragment object, not taken from a ViewModelStore, so it does
     * not survive a configuration change.
     */
    private val registeredBloodFormViewModel = RegisteredBloodFormViewModel()
    /**
     * startDate and endDate keep the range from the most recent date-picker callback so that
     * handleRegisterInProfile can pass it on to the calendar screen.
     */
    private var startDate = 0L
    private var endDate = 0L
    /**
     * False asks the date picker for a single date and true asks it for a range; the click
     * handlers in clickView set it before opening the picker.
     */
    private var dateMode = false
    private var benefitData = mutableListOf<Benefit>()
    private var tipsData = mutableListOf<Tips>()
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var linearSmoothScroller: LinearSmoothScroller
    /**
     * Used by calculateSpeedPerPixel: a larger value gives a slower smooth scroll of the
     * near-event list.
     */
    private var MILLISECONDS_PER_INCH: Float = 250f
    private var isVietnamese: Boolean = true
    /**
     * onFinish checks this flag, so once the loop has been paused it no longer schedules itself
     * again.
     */
    private var isCancelSlide = false

    // Advances all sliders every 5 seconds and restarts itself until auto-slide is cancelled
    private val countDown: CountDownTimer = object : CountDownTimer(5000, 1000) {
        // Nothing happens on each one-second tick; only the end of the five-second period matters.
        override fun onTick(millisUntilFinished: Long) {

        }

        // All three sliders move first and start() comes last, so if any of them throws (for
        // example requireView after the view is gone) the exception is caught and the loop ends
        // without scheduling another run.
        override fun onFinish() {
            if (!isCancelSlide) {
                try {
                    handlePositionSlideNearEvent()
                    handlePositionOfSlideBenefit()
                    handlePositionSlideTips()
                    start()
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun initViewModel() {

    }

    /**
     * Any earlier Timers are cancelled before new ones are made, so running initView again does
     * not leave old Timer threads alive. The order below matters: initNearBDEvents creates
     * linearSmoothScroller and layoutManager, which the countdown needs when it first finishes
     * five seconds after startAutoSlide.
     */
    override fun initView() {
        timerBenefit?.cancel()
        timerTips?.cancel()
        timerNearEvent?.cancel()
        timerBenefit = Timer()
        timerTips = Timer()
        timerNearEvent = Timer()
        // The starting pager positions are read from the views so that the slide and swipe logic
        // continue from the page currently shown.
        vpBenefitPosition = requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit).currentItem
        vpTipsPosition = requireView().findViewById<NonSwipeViewPager>(R.id.vpTips).currentItem
        initListEvents()
        initNearBDEvents()
        initBloodDonationActivity()
        setBenefitPagerAdapter()
        setTipsPagerAdapter()
        startAutoSlide()
        handleShowPopupMergeInfo()
    }

    /**
     * The popup is picked by comparing isInfoDiff with the OPTIONAL and FORCED ids, and any other
     * value shows nothing. The shown flag is set after the dialog call, and it is set even when no
     * dialog is shown, so each popup can appear only once while AppConfig keeps the flag.
     */
    private fun handleShowPopupMergeInfo() {
        user?.let {
            val infoDiff = it.isInfoDiff
            when {
                infoDiff == ResultInfoDiff.OPTIONAL.id -> {
                    showDialogMergeInfoOptional()
                }
                infoDiff == ResultInfoDiff.FORCED.id -> {
                    showDialogMergeInfoForced()
                }
            }
            AppConfig.instance.isShowedPopupMergeInfo = true
        }
    }

    /**
     * Offers a single "sync now" button and no way to decline. The message puts the view model's
     * prefix for the changed fields, in the current language, into the update string.
     */
    private fun showDialogMergeInfoForced() {
        if (!AppConfig.instance.isShowedPopupMergeInfo) {
            dialog1Button(
                resImage = R.drawable.ic_twotone_info,
                title = resources.getString(R.string.IHP_INFOR_SYNC),
                message = resources.getString(
                    R.string.IHP_UPDATE_PERSONAL_INFOR,
                    landingPageViewModel.getPrefixMessageUpdateInfo(
                        user?.changedInfoList,
                        LocaleHelper.isVietnamese(requireContext())
                    )
                ),
                messageButton = resources.getString(R.string.IHP_SYNC_NOW),
                unit = {
                    updateProfileByContract()
                }
            )
        }
    }

    /**
     * Works like the forced dialog but adds a "later" button; only the positive button starts the
     * sync.
     */
    private fun showDialogMergeInfoOptional() {
        if (!AppConfig.instance.isShowedPopupMergeInfo) {
            dialog2Button(
                resImage = R.drawable.ic_twotone_info,
                title = resources.getString(R.string.IHP_INFOR_SYNC),
                message = resources.getString(
                    R.string.IHP_UPDATE_PERSONAL_INFOR,
                    landingPageViewModel.getPrefixMessageUpdateInfo(
                        user?.changedInfoList,
                        LocaleHelper.isVietnamese(requireContext())
                    )
                ),
                messageButton = resources.getString(R.string.IHP_SYNC_NOW),
                messageButtonNegative = resources.getString(R.string.IHP_SYNC_LATER),
                unit = {
                    updateProfileByContract()
                }
            )
        }
    }

    /**
     * Sends isInfoDiff, converted to Int, to the view model. If there is no user or no value, no
     * request is made.
     */
    private fun updateProfileByContract() {
        user?.let {
            val infoDiff = it.isInfoDiff?.toInt()
            infoDiff?.let {
                landingPageViewModel.updateProfileByContract(it).observe(viewLifecycleOwner, {
                    handleUpdateProfileByContractResponse(it)
                })
            }
        }
    }

    /**
     * On success the profile is fetched again, and the next screen opens only after that second
     * request also succeeds (see handleStateGetProfile).
     */
    private fun handleUpdateProfileByContractResponse(state: State) {
        when (state) {
            is State.Success -> {
                getUserProfile()
            }
            is State.Error -> {
                handleShowNotificationError(state,{},{})
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    private fun getUserProfile() {
        loginViewModel.getProfileUser().observe(viewLifecycleOwner, {
            handleStateGetProfile(it)
        })
    }

    /**
     * Opens the information screen only after the refreshed profile has loaded, so that screen
     * shows the synced data.
     */
    private fun handleStateGetProfile(state: State) {
        when (state) {
            is State.Success -> {
                toProfileFragment()
            }
            is State.Error -> {
                handleShowResponseError(state,{})
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    private fun toProfileFragment() {
        findNavController().navigate(R.id.action_homeFragment_to_informationFragment)
    }

    private fun initListEvents() {
        landingPageViewModel.getFilter_2()
        // getFilter_2() runs first. When filter is null, no events are requested and the
        // near-event list stays empty.
        landingPageViewModel.filter?.let {
            landingPageViewModel.getTourByRangeForUser(it)
                .observe(this) {
                    handleStateActiveEvent(it)
                }
        }
    }

    /**
     * Sets every label again from resources so that the text follows the current locale. The
     * activity name and date are fixed literals and do not change with the locale. Both pagers are
     * rebuilt as well, because their items are built from string resources.
     */
    private fun changeLanguage() {

        requireView().findViewById<TextView>(R.id.tvText1).text =
            resources.getString(R.string.IHP_BOOKING_CONTENT)
        requireView().findViewById<TextView>(R.id.tvText2).text =
            resources.getString(R.string.IHP_MIC_SUB_CONTENT)
        requireView().findViewById<TextView>(R.id.tvFromDate).text =
            resources.getString(R.string.IHP_FROM_DATE)
        requireView().findViewById<EditText>(R.id.etFromDate).hint =
            resources.getString(R.string.IHP_CHOOSE_DATE)
        requireView().findViewById<TextView>(R.id.tvToDate).text =
            resources.getString(R.string.IHP_TO_DATE)
        requireView().findViewById<EditText>(R.id.etToDate).hint =
            resources.getString(R.string.IHP_CHOOSE_DATE)
        requireView().findViewById<EditText>(R.id.etInputDate).hint =
            resources.getString(R.string.IHP_CHOOSE_DATE)
        requireView().findViewById<TextView>(R.id.tvChooseDate).text =
            resources.getString(R.string.IHP_BOOK_APPOINTMENT_QUESTION)
        requireView().findViewById<CheckBox>(R.id.cbDate).text =
            resources.getString(R.string.IHP_TIME_RANGE)
        requireView().findViewById<TextView>(R.id.tvFlow1).text =
            resources.getString(R.string.IHP_POPUP_CANCEL_APPOINTMENT)
        requireView().findViewById<TextView>(R.id.tvFlow2).text =
            resources.getString(R.string.IHP_SEARCH)
        requireView().findViewById<TextView>(R.id.tvFlow3).text =
            resources.getString(R.string.IHP_FAQ)
        requireView().findViewById<TextView>(R.id.tvFlow4).text =
            resources.getString(R.string.IHP_SERVICES)
        requireView().findViewById<TextView>(R.id.tvNearPlace).text =
            resources.getString(R.string.IHP_FEATURE_EVENT_NEAR_YOU)
        requireView().findViewById<TextView>(R.id.tvDonor).text =
            resources.getString(R.string.IHP_DONORS)
        requireView().findViewById<TextView>(R.id.tvDonorWill).text =
            resources.getString(R.string.IHP_DONORS_WILL)
        requireView().findViewById<TextView>(R.id.tvEligibility).text =
            resources.getString(R.string.IHP_ELIGIBILITY)
        requireView().findViewById<TextView>(R.id.tvEligibility1).text =
            resources.getString(R.string.IHP_ELIGIBILITY_1)
        requireView().findViewById<TextView>(R.id.tvEligibility2).text =
            resources.getString(R.string.IHP_ELIGIBILITY_2)
        requireView().findViewById<TextView>(R.id.tvEligibility3).text =
            resources.getString(R.string.IHP_ELIGIBILITY_3)
        requireView().findViewById<TextView>(R.id.tvEligibility4).text =
            resources.getString(R.string.IHP_ELIGIBILITY_4)
        requireView().findViewById<TextView>(R.id.tvEligibility5).text =
            resources.getString(R.string.IHP_ELIGIBILITY_5)
        requireView().findViewById<TextView>(R.id.tvEligibility6).text =
            resources.getString(R.string.IHP_ELIGIBILITY_6)
        requireView().findViewById<TextView>(R.id.tvEligibility7).text =
            resources.getString(R.string.IHP_ELIGIBILITY_7)
        requireView().findViewById<TextView>(R.id.tvEligibility8).text =
            resources.getString(R.string.IHP_ELIGIBILITY_8)
        requireView().findViewById<TextView>(R.id.tvEligibility9).text =
            resources.getString(R.string.IHP_ELIGIBILITY_9)
        requireView().findViewById<TextView>(R.id.tvBDActivities1).text =
            resources.getString(R.string.IHP_CONTENT_ACTIVITIES)
        requireView().findViewById<TextView>(R.id.tvBDActivitiesContent1).text =
            resources.getString(R.string.IHP_CONTENT_MICRO)
        requireView().findViewById<TextView>(R.id.tvBDActivityName).text =
            "Giọt hồng tri ân 2021 – Tri ân\nvạn tấm lòng"
        requireView().findViewById<TextView>(R.id.tvBDActivityDate).text = "11/08/2021"
        requireView().findViewById<TextView>(R.id.tvTips).text =
            resources.getString(R.string.IHP_TIPS)
        // Passes the cached event list and isVietnamese to the adapter held in the field, which
        // lets it relabel its items without another request.
        landingPageViewModel.listEvents?.let {
            adapter.changeLanguage(isVietnamese, it)
        }
        setDataBenefitViewPager()
        setDataTipsViewPager()
    }

    private fun initBloodDonationActivity() {
        // The blood-donation activity strip has a fixed adapter and scrolls horizontally; nothing
        // here changes it later.
        requireView().findViewById<RecyclerView>(R.id.rvBDActivity).apply {
            adapter = BloodDonationActivityAdapter()
            layoutManager = LinearLayoutManager(this@LandingPageFragmentVer2.context, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun initNearBDEvents() {
        requireView().findViewById<RecyclerView>(R.id.rvNearPlace).adapter = adapter
        // This layout manager is kept in a field because handlePositionSlideNearEvent calls
        // startSmoothScroll on it directly.
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvNearPlace).layoutManager = layoutManager
        autoSlide = true
        handleSlideNearEvent()
    }

    /**
     * On success the response is decoded into ListEvents, and the view model keeps both the model
     * and a mutable copy of its list before the RecyclerView is rebound.
     */
    private fun handleStateActiveEvent(state: State) {
        when (state) {
            is State.Success -> {
                landingPageViewModel.listEventsModel =
                    JSON.decode(
                        state.response.data(),
                        ListEvents::class.java
                    )

                landingPageViewModel.listEvents = landingPageViewModel.listEventsModel?.list?.toMutableList()
                subscribeListEvents()
            }
            is State.Error -> {
                handleShowNotificationError(state, {}, {})
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    /**
     * Replaces the RecyclerView's adapter with a new one built from the view model's list and
     * keeps the existing layout manager. If the list is null, the adapter becomes null and the
     * list shows nothing.
     */
    private fun subscribeListEvents() {
        requireView().findViewById<RecyclerView>(R.id.rvNearPlace).apply {
            adapter = landingPageViewModel.listEvents?.let { events ->
                LandingPageEventAdapter(events)
                    .apply {
                        onItemClicked = { event ->
                            checkRegisterBloodDonation(event)
                        }
                    }
            }
        }
    }

    private fun handleSlideNearEvent() {
        // One scroller object is reused for every auto-slide; each step only sets a new
        // targetPosition on it.
        linearSmoothScroller =
            object : LinearSmoothScroller(requireView().findViewById<RecyclerView>(R.id.rvNearPlace).context) {
                // Returns milliseconds per pixel. For example, at 480 dpi it gives 250 / 480 ≈
                // 0.52 ms per pixel, so a 1000-pixel move takes about 520 ms.
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
                }
            }
    }

    /**
     * Moves the near-event list back and forth between its ends. With three events the index runs
     * -2→0→1→2; at 2 (size-1) the direction turns, giving 1→0; at 0 it turns again, giving 1. If
     * listEventSize is null, nothing scrolls.
     */
    private fun handlePositionSlideNearEvent() {
        landingPageViewModel.listEventSize?.let { size ->
            if (currentItem == size - 1) {
                slideDirection = false
            }
            if (currentItem == 0) {
                slideDirection = true
            }
            if (slideDirection) {
                currentItem =
                    if (currentItem == -2) 0 else currentItem + 1
            } else {
                currentItem--
            }
            linearSmoothScroller.targetPosition = currentItem
            layoutManager.startSmoothScroll(linearSmoothScroller)
        }
    }

    /**
     * Connects every click and swipe handler on the page; each one looks up its view through
     * requireView, so this must run while the view exists.
     */
    override fun clickView() {
        // The checkbox switches between one date field and a from/to pair. Text in the fields
        // being hidden is cleared so that an old date does not stay behind when the user switches
        // back.
        requireView().findViewById<CheckBox>(R.id.cbDate).onClick {
            val etInputDate = requireView().findViewById<EditText>(R.id.etInputDate)
            if (etInputDate.isVisible()) {
                etInputDate.text.clear()
                etInputDate.gone()
                requireView().findViewById<ImageView>(R.id.ivRightCalendar).gone()
                requireView().findViewById<TextView>(R.id.tvChooseDate).gone()
                requireView().findViewById<TextView>(R.id.tvFromDate).visible()
                requireView().findViewById<TextView>(R.id.tvToDate).visible()
                requireView().findViewById<EditText>(R.id.etFromDate).visible()
                requireView().findViewById<EditText>(R.id.etToDate).visible()
                requireView().findViewById<ImageView>(R.id.ivMidCalendar).visible()
            } else {
                requireView().findViewById<EditText>(R.id.etFromDate).text.clear()
                requireView().findViewById<EditText>(R.id.etToDate).text.clear()
                requireView().findViewById<TextView>(R.id.tvFromDate).gone()
                requireView().findViewById<TextView>(R.id.tvToDate).gone()
                requireView().findViewById<EditText>(R.id.etFromDate).gone()
                requireView().findViewById<EditText>(R.id.etToDate).gone()
                requireView().findViewById<ImageView>(R.id.ivMidCalendar).gone()
                etInputDate.visible()
                requireView().findViewById<ImageView>(R.id.ivRightCalendar).visible()
                requireView().findViewById<TextView>(R.id.tvChooseDate).visible()
            }
        }
        requireView().findViewById<EditText>(R.id.etInputDate).onClick {
            dateMode = false
            bottomDatePicker()
        }
        requireView().findViewById<EditText>(R.id.etFromDate).onClick {
            dateMode = true
            bottomDatePicker()
        }
        requireView().findViewById<EditText>(R.id.etToDate).onClick {
            dateMode = true
            bottomDatePicker()
        }
        requireView().findViewById<ImageView>(R.id.ivLookup).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_searchTourFragment)
        }
        requireView().findViewById<ImageView>(R.id.ivCancel).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_cancelAppointmentFragment)
        }
        // Swiping right goes back one page and stops at 0. Swiping left goes forward one page and
        // stops at the pager's child view count minus one. Both change vpBenefitPosition, so the
        // countdown continues from the page the user chose.
        requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit)
            .setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
                override fun onSwipeRight() {
                    super.onSwipeRight()
                    if (vpBenefitPosition > 0) {
                        vpBenefitPosition -= 1
                        requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit)
                            .setCurrentItem(vpBenefitPosition)
                    }
                }

                override fun onSwipeLeft() {
                    super.onSwipeLeft()
                    if (vpBenefitPosition < requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit).childCount - 1) {
                        vpBenefitPosition += 1
                        requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit)
                            .setCurrentItem(vpBenefitPosition)
                    }
                }
            })
        // Uses the same bounded swipe logic as the benefit pager, applied to the tips pager and
        // vpTipsPosition.
        requireView().findViewById<NonSwipeViewPager>(R.id.vpTips)
            .setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
                override fun onSwipeRight() {
                    super.onSwipeRight()
                    if (vpTipsPosition > 0) {
                        vpTipsPosition -= 1
                        requireView().findViewById<NonSwipeViewPager>(R.id.vpTips)
                            .setCurrentItem(vpTipsPosition)
                    }
                }

                override fun onSwipeLeft() {
                    super.onSwipeLeft()
                    if (vpTipsPosition < requireView().findViewById<NonSwipeViewPager>(R.id.vpTips).childCount - 1) {
                        vpTipsPosition += 1
                        requireView().findViewById<NonSwipeViewPager>(R.id.vpTips)
                            .setCurrentItem(vpTipsPosition)
                    }
                }
            })
        requireView().findViewById<ImageView>(R.id.ivProfile).onClick {
            handleProfile()
        }
        requireView().findViewById<ImageView>(R.id.ivFAQ).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_faqFragment)
        }
        requireView().findViewById<ImageView>(R.id.ivService).onClick {
            findNavController().navigate(R.id.action_homeFragment_to_servicesFragment)
        }
    }

    /**
     * A cached user switches the bottom navigation to the profile tab; otherwise the login screen
     * opens.
     */
    private fun handleProfile() {
        if (user != null) {
            setUpNextPage()
        } else {
            findNavController().navigate(R.id.action_homeFragment_to_loginFragmentVer2)
        }
    }

    /**
     * Switches to the profile tab only if the bottom navigation view exists and returns a non-null
     * positionTab.
     */
    private fun setUpNextPage() {
        activity?.findViewById<BottomNavigation>(R.id.myBtnNav)?.positionTab?.let {
            activity?.findViewById<BottomNavigation>(R.id.myBtnNav)
                ?.changeToProfileFragment()
        }
    }

    /**
     * The picker's callback saves the dates and then searches. An end of 0 means only one day was
     * chosen, so that day is used as both bounds; for example, (t, 0) becomes searchTourByRange(t,
     * t).
     */
    private fun bottomDatePicker() {
        val bottomDatePickerDialog = DialogDatePickerBottom(
            requireContext(),
            resources.getString(R.string.IHP_CHOOSE_DATE),
            dateMode
        )
        bottomDatePickerDialog.setClickView { start, end ->
            startDate = start
            endDate = end
            if (end != 0L)
                searchTourByRange(start, end)
            else
                searchTourByRange(start, start)
        }
        bottomDatePickerDialog.show()
    }

    private fun setBenefitPagerAdapter() {
        setDataBenefitViewPager()
    }

    /**
     * Clearing the list first ensures addBenefitData adds its three items, so rebuilding after a
     * language change does not create duplicates.
     */
    private fun setDataBenefitViewPager() {
        benefitData.clear()
        addBenefitData()
        benefitviewPagerAdapter = BenefitViewPagerAdapter(requireContext(), benefitData)
        val viewPager = requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit)
        viewPager.adapter = benefitviewPagerAdapter
        val indicator = requireView().findViewById<IndicatorView>(R.id.benefitIndicator)
        // The indicator is bound to the pager again each time, because the pager's adapter has
        // just been replaced.
        indicator.setViewPager(viewPager)
    }

    private fun addBenefitData() {
        // Adds the three fixed benefit cards only while fewer than three are present, which keeps
        // repeated calls from growing the list.
        if (benefitData.size < 3) {
            val benefit1 = Benefit(
                title = resources.getString(R.string.IHP_BE_PROVIDED),
                content1 = resources.getString(R.string.IHP_BE_PROVIDED_CONTENT),
                content2 = ""
            )
            benefitData.add(benefit1)
            val benefit2 = Benefit(
                title = resources.getString(R.string.IHP_GRANTED),
                content1 = resources.getString(R.string.IHP_GRANTED_CONTENT),
                content2 = ""
            )
            benefitData.add(benefit2)
            val benefit3 = Benefit(
                title = resources.getString(R.string.IHP_CONSULTED),
                content1 = resources.getString(R.string.IHP_CONSULTED_CONTENT),
                content2 = ""
            )
            benefitData.add(benefit3)

        }
    }

    /**
     * Resets the index to 0 only when it equals the pager's child view count; in every other case
     * it advances by one before the page is set.
     */
    private fun handlePositionOfSlideBenefit() {
        if (vpBenefitPosition == requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit).childCount) {
            vpBenefitPosition = 0
        } else
            vpBenefitPosition++
        requireView().findViewById<NonSwipeViewPager>(R.id.vpBenefit)
            .setCurrentItem(vpBenefitPosition)
    }

    /**
     * Uses the same wrap rule as the benefit slider, applied to the tips pager.
     */
    private fun handlePositionSlideTips() {
        if (vpTipsPosition == requireView().findViewById<NonSwipeViewPager>(R.id.vpTips).childCount) {
            vpTipsPosition = 0
        } else
            vpTipsPosition++
        requireView().findViewById<NonSwipeViewPager>(R.id.vpTips).setCurrentItem(vpTipsPosition)
    }

    private fun setTipsPagerAdapter() {
        setDataTipsViewPager()
    }

    private fun setDataTipsViewPager() {
        addTipsData()
        tipsviewPagerAdapter = TipsViewPagerAdapter(requireContext(), tipsData)
        val viewPager = requireView().findViewById<NonSwipeViewPager>(R.id.vpTips)
        viewPager.adapter = tipsviewPagerAdapter
        val indicator = requireView().findViewById<IndicatorView>(R.id.tipsIndicator)
        indicator.setViewPager(viewPager)
    }

    /**
     * Because the list is cleared first, each call rebuilds exactly three tip cards from the
     * current resources, so a locale change is picked up and no duplicates appear.
     */
    private fun addTipsData() {
        tipsData.clear()
        if (tipsData.size < 3) {
            val item1 = Tips(
                img = R.drawable.ic_should_do,
                color = R.color.colorShould,
                title = resources.getString(R.string.IHP_TIPS_SHOULD),
                content1 = resources.getString(R.string.IHP_TIPS_SHOULD_CONTENT),
                content2 = ""
            )
            tipsData.add(item1)
            val item2 = Tips(
                img = R.drawable.ic_shouldnt_do,
                color = R.color.colorDelete,
                title = resources.getString(R.string.IHP_TIPS_AVOID),
                content1 = resources.getString(R.string.IHP_TIPS_AVOID_CONTENT),
                content2 = ""
            )
            tipsData.add(item2)
            val item3 = Tips(
                img = R.drawable.ic_noted,
                color = R.color.colorNoted,
                title = resources.getString(R.string.IHP_TIPS_NOTE),
                content1 = resources.getString(R.string.IHP_TIPS_NOTE_SUB_CONTENT),
                content2 = ""
            )
            tipsData.add(item3)
        }
    }

    /**
     * Three cases are checked in order. A guest goes straight to the guest registration screen. A
     * logged-in user whose requestBD equals NOT_ENABLE gets a popup with the date they may donate
     * again. Any other user triggers a lookup of their existing contract request.
     */
    private fun checkRegisterBloodDonation(events: Events) {
        when {
            !AuthService.isLogin() -> {
                // The event is sent as JSON under "EVENT_INFOR", and the registration screen reads
                // it back from the bundle.
                val bundle = bundleOf("EVENT_INFOR" to JSON.encode(events))
                findNavController().navigate(
                    R.id.action_homeFragment_to_registerBloodDonationFragment,
                    bundle
                )
            }
            user?.requestBD == RequestBD.NOT_ENABLE.status -> {
                showDialogNotBlood()
            }
            else -> {
                registeredBloodFormViewModel.getContractRequestAction()
                    .observe(this) {
                        handleStateGetContractRequest(it, events)
                    }
            }
        }
    }

    private fun showDialogNotBlood() {
        // The message is the error text followed by delayBD formatted as dd/MM/yyyy.
        dialog1Button(
            resImage = R.drawable.image_register_blood_disable,
            title = resources.getString(R.string.IHP_POP_REGISTER_BLOOD_DONATION),
            message = "${resources.getString(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION)} ${
                Times.format(
                    user?.delayBD,
                    "dd/MM/yyyy"
                )
            }",
            messageButton = resources.getString(R.string.IHP_BUTTON_ACCEPT),
            unit = {

            }
        )
    }

    /**
     * This reverses the usual pattern: a successful lookup means a request already exists, so the
     * user sees the one-form-only popup, while an error response lets registration continue with
     * the event passed as JSON.
     */
    private fun handleStateGetContractRequest(state: State, events: Events) {
        when (state) {
            is State.Success -> {
                dialog1Button(
                    resImage = R.drawable.image_register_blood_enable,
                    title = resources.getString(R.string.IHP_BUTTON_REGISTER_2),
                    message = resources.getString(R.string.IHP_ONE_FORM_ONLY),
                    messageButton = resources.getString(R.string.IHP_BUTTON_ACCEPT),
                    unit = {

                    }
                )
            }
            is State.Error -> {
                val bundle = bundleOf("EVENT_INFOR" to JSON.encode(events))
                findNavController().navigate(
                    R.id.action_homeFragment_to_registerBloodDonationUserFragment,
                    bundle
                )
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }

    }

    /**
     * Builds a Filter whose fromDate and toDate are the chosen bounds and requests matching tours
     * through the user-profile view model.
     */
    private fun searchTourByRange(start: Long, end: Long) {
        val filter = Filter("donateCalendar", 0, 0, "donateDate", "asc", fromDate = start, toDate = end)
        registerUserProfileViewModel.getTourByRangeForUser(filter)
            .observe(this) {
                handleRegisterInProfile(it)
            }
    }

    /**
     * On success the decoded event list and the saved dates are passed to the calendar screen. If
     * decoding returns null, no navigation happens. endDate is 0 when a single day was searched.
     */
    private fun handleRegisterInProfile(state: State) {
        when (state) {
            is State.Success -> {
                val end = if (endDate != 0L) endDate else 0L
                Log.d("statedate", state.response.data())
                (JSON.decode(state.response.data(), ListEvents::class.java))?.let {
                    val bundle =
                        bundleOf(
                            "startDate" to startDate,
                            "endDate" to end,
                            "ListEvent" to JSON.encode(it.list)
                        )
                    findNavController().navigate(
                        R.id.action_homeFragment_to_calendarDonationFragment,
                        bundle
                    )
                }
            }
            is State.Error -> {
                LogCat.d("fail")
                handleShowNotificationError(state, {}, {})
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    /**
     * The flag is set before the timer is cancelled, so an onFinish that runs afterwards does not
     * restart the loop.
     */
    private fun pauseAutoSlide() {
        isCancelSlide = true
        countDown.cancel()
    }

    /**
     * The flag is cleared before start() so that the first onFinish is allowed to reschedule
     * itself.
     */
    private fun startAutoSlide() {
        isCancelSlide = false
        countDown.start()
    }

    override fun onStop() {
        super.onStop()
        pauseAutoSlide()
    }

    /**
     * Stops the countdown and cancels the three Timers made in initView, which ends their
     * background threads.
     */
    override fun onDestroy() {
        super.onDestroy()
        pauseAutoSlide()
        timerBenefit?.cancel()
        timerTips?.cancel()
        timerNearEvent?.cancel()
    }

    /**
     * Clearing autoSlide here is what lets onResume start the countdown again.
     */
    override fun onPause() {
        super.onPause()
        autoSlide = false
        pauseAutoSlide()
    }

    /**
     * The countdown restarts only after a pause has cleared autoSlide, which keeps the loop paused
     * while the fragment is not in the resumed state.
     */
    override fun onResume() {
        super.onResume()
        if (!autoSlide) {
            startAutoSlide()
        }
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_landing_page_ver2
    }

}
