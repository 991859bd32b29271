/*
 * Shows blood donation events for a date or date range, starting from the event list and dates
 * passed in the fragment arguments, and lets the user pick new dates, sort the results and filter
 * them by donation unit. The date pickers update fromDate/toDate, reset the unit filter and call
 * searchTourByRange. The sort chips and the unit filter send a Filter or FilterByUnit through
 * registerUserProfileViewModel. Each result ends in initRecyclerView, which also switches the
 * empty-state layout through handleNoCalendar. The unit radio buttons get ids 0 for "all" and 1..n
 * for units, and the checked-change listener maps these ids back to positions in listUnit.
 */
package vn.syrovel.giotmauvang.view.calendar_donation

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.datepicker.MaterialDatePicker

import java.text.SimpleDateFormat
import java.util.Calendar

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogDatePickerBottom
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.EventsByCalendar
import vn.syrovel.giotmauvang.model.Filter
import vn.syrovel.giotmauvang.model.FilterByUnit
import vn.syrovel.giotmauvang.model.HospitalUnit
import vn.syrovel.giotmauvang.model.ListEvents
import vn.syrovel.giotmauvang.model.RequestBD
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

class CalendarDonationFragment : BaseFragment() {

    /**
     * Start of the queried period in epoch millis, as passed in the arguments or chosen in a
     * picker.
     */
    private var fromDate = 0L
    /**
     * End of the queried period. Zero means a single day, so every query here substitutes fromDate
     * when building its range.
     */
    private var toDate = 0L
    /**
     * Remembers the last empty or non-empty result so handleView(false) can restore the right
     * layout after the filter panel closes.
     */
    private var noEventState: Boolean = false
    /**
     * Set by handleFilterMostSelection, which makes this and nearestMode exclusive: at most one is
     * true, and tapping the active chip clears it.
     */
    private var mostSelectedMode: Boolean = false
    private var nearestMode: Boolean = false
    /**
     * Unit value of the selected radio button, or empty for the "all" option. Every date change
     * resets it to empty.
     */
    private var unit = ""
    private var date = ""
    /**
     * Passed to DialogDatePickerBottom so the picker opens in the mode of the last selection. It
     * is true when a non-zero end date was chosen or passed in.
     */
    private var rangeMode = false
    private var isVietnamese = true
    /**
     * True only after a unit filter was applied with a non-empty unit. While it is true, the sort
     * chips reuse filterByUnit instead of building a plain date Filter. A date change sets it back
     * to false.
     */
    private var filterMode = false
    /**
     * Loaded by handleStateGetUnitList. Index i holds the unit whose radio button has id i + 1.
     */
    private lateinit var listUnit: List<HospitalUnit>
    /**
     * Assigned only in filterByUnit(). It is read only while filterMode is true, and filterMode
     * can only become true there.
     */
    private lateinit var filterByUnit: FilterByUnit
    private lateinit var filterListEvents: List<Events>

    /**
     * Decoded once from the "userInfo" cache entry. A CacheException is logged and yields null,
     * and a null user skips the not-enabled check in checkRegisterBloodDonation.
     */
    private val user: User? by lazy {
        try {
            JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
        } catch (e: BaseException.CacheException) {
            LogCat.e(e.message)
            null
        }
    }

    private val registerUserProfileViewModel: RegisterUserProfileViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    private val locationViewModel: LocationViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    /**
     * Radio button id checked when Apply was last pressed. handleUnitFilter restores it after the
     * units are reloaded. The default 0 is the "all" option.
     */
    private var lastChecked: Int = 0
    private var dob: Long = 0L
    /**
     * Today's date at the start of the day in epoch millis, set by initDateNow. datePickerDialog
     * compares the picked date against it.
     */
    private var dobOld: Long = 0L

    /**
     * Initial events, decoded from the JSON string in the "ListEvent" argument.
     */
    private val listEvent: List<Events> by lazy {
        JSON.decodeToList(arguments?.getString("ListEvent"), Array<Events>::class.java)
    }

    /**
     * getLong returns 0 when the key is absent. The result is only null when the fragment has no
     * arguments at all.
     */
    private val startDate: Long? by lazy {
        arguments?.getLong("startDate")
    }
    private val endDate: Long? by lazy {
        arguments?.getLong("endDate")
    }
    /**
     * Latest list from a date search. It starts empty, so initViewModel seeds it from the argument
     * list.
     */
    private var listEventDynamic: List<Events> = ArrayList()

    /**
     * Created directly with the fragment rather than through the viewModels delegate and
     * ViewModelFactory used above.
     */
    private val registeredBloodFormViewModel = RegisteredBloodFormViewModel()

    override fun initViewModel() {
        // Only seeds from the arguments while nothing has been searched yet. This keeps the
        // results of a later date search.
        if (listEventDynamic.isEmpty()) {
            listEventDynamic = listEvent
        }
        filterListEvents = listEventDynamic
        fromDate = startDate!!
        toDate = endDate!!
        // A non-zero end date in the arguments means the caller opened the screen for a range.
        rangeMode = toDate != 0L

        locationViewModel.getUnit().observe(this) {
            handleStateGetUnitList(it)
        }
    }

    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        // Selects the layout's own "all" button before any unit buttons have been built.
        requireView().findViewById<RadioGroup>(R.id.rgFilterOne).check(R.id.rbAll)
        initRecyclerView(filterListEvents)
        initDateNow()
        handleView(false)
        // nearestMode starts false, so this always takes the "nearest" branch. It runs the first
        // query, sorted by donateDate ascending.
        handleFilterMostSelection(2)
    }

    override fun clickView() {
        requireView().findViewById<ImageView>(R.id.ivBack).onClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<SyrovelTextView>(R.id.tvTime).onClick {
            bottomDatePicker()
        }
        requireView().findViewById<CardView>(R.id.ivFilter).onClick {
            // Re-observes the unit list each time the panel opens, so the radio group is rebuilt
            // from fresh data.
            fetchUnit()
            handleView(true)
        }
        requireView().findViewById<ImageView>(R.id.btnClose).onClick {
            handleView(false)
        }
        requireView().findViewById<Button>(R.id.btnApply).onClick {
            // Saved before the panel closes so the same choice is checked again the next time the
            // units load.
            lastChecked = requireView().findViewById<RadioGroup>(R.id.rgFilterOne).checkedRadioButtonId
            handleView(false)
            filterByUnit()
        }
        // The ids here come from addRadioButton: 0 is "all", and 1..listUnit.size map to
        // listUnit[id - 1]. Any other id, such as -1 after clearCheck, leaves unit and the button
        // colour unchanged.
        requireView().findViewById<RadioGroup>(R.id.rgFilterOne)
            .setOnCheckedChangeListener { _, i ->
                if (i == 0) {
                    unit = ""
                    changeFilterButtonColor(false)
                } else if (i <= listUnit.size && i > 0) {
                    unit = listUnit[i - 1].unit
                    changeFilterButtonColor(true)
                }
            }
        requireView().findViewById<TextView>(R.id.tvMostSelection).onClick {
            handleFilterMostSelection(1)
        }
        requireView().findViewById<TextView>(R.id.tvNearest).onClick {
            handleFilterMostSelection(2)
        }
        requireView().findViewById<Button>(R.id.btnModifyDate).onClick {
            bottomDatePicker()
        }

    }

    /**
     * Same observation as in initViewModel. Each call adds another observer to whatever LiveData
     * getUnit returns.
     */
    private fun fetchUnit() {
        locationViewModel.getUnit().observe(this) {
            handleStateGetUnitList(it)
        }
    }

    @Suppress("DEPRECATION")
    private fun rangeDatePickerDialog() {
        // Material range picker. On confirm it applies the same reset and search as the
        // bottom-sheet picker.
        val dateRangePicker = MaterialDatePicker.Builder.dateRangePicker()
            .setTitleText(resources.getString(R.string.IHP_CHOOSE_DATE))
            .build()
        dateRangePicker.show(requireActivity().supportFragmentManager, "Material range")
        dateRangePicker.addOnPositiveButtonClickListener { pair ->
            fromDate = pair.first!!
            toDate = pair.second!!

            // reset Filter
            unit = ""
            (requireView().findViewById<RadioGroup>(R.id.rgFilterOne).getChildAt(0) as RadioButton).isChecked =
                true
            changeFilterButtonColor(false)
            initDateNow()
            searchTourByRange(fromDate, toDate)
        }
    }

    private fun bottomDatePicker() {
        // The bottom sheet reports fromDate and endDate. An endDate of 0 means a single day was
        // picked.
        val bottomSheet =
            DialogDatePickerBottom(requireContext(), resources.getString(R.string.IHP_CHOOSE_DATE), rangeMode)
        // Any new date selection clears the unit filter and its highlight, then searches again.
        // The search uses the range when endDate is non-zero, otherwise from..from for a single
        // day.
        bottomSheet.clickView = { fromDate, endDate ->
            this.fromDate = fromDate
            this.toDate = endDate
            this.filterMode = false

            // reset Filter
            unit = ""
            (requireView().findViewById<RadioGroup>(R.id.rgFilterOne).getChildAt(0) as RadioButton).isChecked =
                true
            changeFilterButtonColor(false)
            initDateNow()
            if (endDate != 0L) {
                rangeMode = true
                searchTourByRange(fromDate, endDate)
            } else {
                rangeMode = false
                searchTourByRange(fromDate, fromDate)
            }
        }
        bottomSheet.show()
    }

    /**
     * Highlights the filter button (blue background, white icon) when a specific unit is selected,
     * and shows the grey style otherwise.
     */
    private fun changeFilterButtonColor(b: Boolean) {
        if (b) {
            requireView().findViewById<CardView>(R.id.ivFilter).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
            requireView().findViewById<ImageView>(R.id.ivInsideFilter).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorWhite
                )
            )
        } else {
            requireView().findViewById<CardView>(R.id.ivFilter).background =
                ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_white_stroke_1dp)
            requireView().findViewById<ImageView>(R.id.ivInsideFilter).setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorGray
                )
            )
        }
    }

    /**
     * 1 selects "most selected" (order currentReg, desc); 2 selects "nearest" (order donateDate,
     * asc). Choosing the inactive chip highlights it, greys the other and runs a query. Choosing
     * the active chip again falls back to defaultList and clears that mode.
     */
    private fun handleFilterMostSelection(int: Int) {
        when (int) {
            1 -> {
                if (!mostSelectedMode) {
                    mostSelectedMode = true
                    nearestMode = false
                    requireView().findViewById<TextView>(R.id.tvMostSelection).background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
                    requireView().findViewById<TextView>(R.id.tvMostSelection)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))

                    requireView().findViewById<TextView>(R.id.tvNearest).background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_white_stroke_1dp)
                    requireView().findViewById<TextView>(R.id.tvNearest)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))

                    // With a unit filter active, only the sort fields of the stored FilterByUnit
                    // change, so the unit and the dates are kept.
                    if (filterMode) {
                        filterByUnit.order = "currentReg"
                        filterByUnit.by = "desc"
                        handleFilter(filterByUnit)
                    } else {
                        // A single day is sent as a one-day range. For example, fromDate F with
                        // toDate 0 gives F..F.
                        val mDateTo: Long = if (toDate == 0L) fromDate else toDate
                        val filter = Filter(
                            "donateCalendar",
                            0,
                            0,
                            "currentReg",
                            "desc",
                            fromDate,
                            mDateTo,
                        )

                        handleMostSelection(filter)
                    }

                } else {
                    defaultList()
                    mostSelectedMode = false
                }
            }
            2 -> {
                if (!nearestMode) {
                    nearestMode = true
                    mostSelectedMode = false
                    requireView().findViewById<TextView>(R.id.tvNearest).background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
                    requireView().findViewById<TextView>(R.id.tvNearest)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                    requireView().findViewById<TextView>(R.id.tvMostSelection).background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_white_stroke_1dp)
                    requireView().findViewById<TextView>(R.id.tvMostSelection)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))

                    if (filterMode) {
                        // The same sort as defaultList, but here the "nearest" chip is also
                        // highlighted.
                        filterByUnit.order = "donateDate"
                        filterByUnit.by = "asc"
                        handleFilter(filterByUnit)
                    } else {
                        val mDateTo: Long = if (toDate == 0L) fromDate else toDate
                        val filter = Filter(
                            "donateCalendar",
                            0,
                            0,
                            "donateDate",
                            "asc",
                            fromDate,
                            mDateTo,
                        )
                        handleMostSelection(filter)
                    }
                } else {
                    defaultList()
                    nearestMode = false
                }
            }
        }
    }

    /**
     * Runs the donateDate ascending query, either on the stored unit filter or on the plain date
     * range, and shows both sort chips as unselected.
     */
    private fun defaultList() {
        if (filterMode) {
            filterByUnit.order = "donateDate"
            filterByUnit.by = "asc"
            handleFilter(filterByUnit)
        } else {
            val mDateTo: Long = if (toDate == 0L) fromDate else toDate
            val filter = Filter(
                "donateCalendar",
                0,
                0,
                "donateDate",
                "asc",
                fromDate,
                mDateTo,
            )
            handleMostSelection(filter)
        }
        requireView().findViewById<TextView>(R.id.tvMostSelection).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_white_stroke_1dp)
        requireView().findViewById<TextView>(R.id.tvMostSelection)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))


        requireView().findViewById<TextView>(R.id.tvNearest).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_white_stroke_1dp)
        requireView().findViewById<TextView>(R.id.tvNearest)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))
    }


    /**
     * The only method that writes noEventState. It switches between the empty-state layout with
     * its change-date button and the result count with the list.
     */
    private fun handleNoCalendar(noEvent: Boolean) {
        noEventState = noEvent
        if (noEvent) {
            requireView().findViewById<View>(R.id.layoutNoCalendar).visible()
            requireView().findViewById<TextView>(R.id.tvSuitablePlace).gone()
            requireView().findViewById<Button>(R.id.btnModifyDate).visible()
            requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).gone()
        } else {
            requireView().findViewById<View>(R.id.layoutNoCalendar).gone()
            requireView().findViewById<TextView>(R.id.tvSuitablePlace).visible()
            requireView().findViewById<Button>(R.id.btnModifyDate).gone()
            requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).visible()
        }
    }

    /**
     * true opens the filter panel and hides all list content. false restores the list views and
     * then re-applies the stored empty state, so an empty result stays empty after the panel
     * closes.
     */
    private fun handleView(mode: Boolean) {
        if (mode) {
            //filter by unit mode
            requireView().findViewById<RelativeLayout>(R.id.rlHeaderFilter).visible()
            requireView().findViewById<RelativeLayout>(R.id.rlFilterBy).visible()

            //remove not in filter
            requireView().findViewById<TextView>(R.id.tvSuitablePlace).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlFilter).gone()
            requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).gone()
            requireView().findViewById<LinearLayout>(R.id.llLookUp).gone()
            requireView().findViewById<View>(R.id.layoutNoCalendar).gone()
            requireView().findViewById<Button>(R.id.btnModifyDate).gone()

        } else {
            // normal mode
            requireView().findViewById<RelativeLayout>(R.id.rlHeaderFilter).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlFilterBy).gone()
            requireView().findViewById<TextView>(R.id.tvSuitablePlace).visible()
            requireView().findViewById<RelativeLayout>(R.id.rlFilter).visible()
            requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).visible()
            requireView().findViewById<LinearLayout>(R.id.llLookUp).visible()
            handleNoCalendar(noEventState)
        }
    }

    /**
     * Builds the unit query over the current dates with field "unit" and the selected value. The
     * query is sent even when unit is empty; filterMode only records whether a unit narrowed it.
     */
    private fun filterByUnit() {
        val vDateFrom: Long = fromDate
        val vDateTo: Long = if (toDate != 0L) toDate else fromDate
        this.filterByUnit = FilterByUnit(
            "donateCalendar",
            0,
            0,
            "donateDate",
            "asc",
            vDateFrom,
            vDateTo,
            "unit",
            unit
        )
        filterMode = unit.isNotEmpty()
        handleFilter(this.filterByUnit)
    }

    /**
     * Results of unit-filtered queries go to handleStateGetFilterTour.
     */
    private fun handleFilter(filter: FilterByUnit) {
        registerUserProfileViewModel.filterTourByUnit(filter).observe(this) {
            handleStateGetFilterTour(it)
        }
    }

    private fun handleMostSelection(filter: Filter) {
        registerUserProfileViewModel.getTourByRangeForUser(filter).observe(this) {
            handleStateGetFilterTour(it)
        }
    }


    /**
     * Shared handler for the sort and unit queries. It replaces filterListEvents but not
     * listEventDynamic. A decoded empty list still reaches initRecyclerView, which shows the empty
     * state.
     */
    private fun handleStateGetFilterTour(state: State) {
        if (state is State.Success) {
            // Logs the raw response body under the "statedate" tag.
            Log.d("statedate", state.response.data())
            val data = JSON.decode(state.response.data(), ListEvents::class.java)
            if (data != null) {
                filterListEvents = data.list
                handleNoCalendar(false)
                initRecyclerView(filterListEvents)
            } else {
                handleNoCalendar(true)
            }
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            LogCat.d("fail")
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun initDateNow() {
        // Header text is "from - to" when an end date is set, otherwise the single formatted date.
        val result: String = if (toDate != 0L) {
            "${Times.formatVNDateMonth(fromDate, requireContext())} - ${
                Times.formatVNDateMonth(
                    toDate,
                    requireContext()
                )
            }"
        } else {
            Times.formatVNDateMonth(fromDate, requireContext())
        }
        requireView().findViewById<SyrovelTextView>(R.id.tvTime).text = result
        // for checking date can choose
        val cal = Calendar.getInstance()
        // Formatting and re-parsing with a date-only pattern drops the time of day. dobOld
        // therefore becomes the start of today in the default time zone.
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        date = sdf.format(cal.time)
        val mDate = sdf.parse(date)
        dobOld = mDate!!.time

        // Re-selects the "all" unit button, id 0, once units exist. This keeps the radio group in
        // line with the unit reset done by the callers.
        if (::listUnit.isInitialized && listUnit.isNotEmpty()) {
            requireView().findViewById<RadioGroup>(R.id.rgFilterOne).check(0)
        }
    }

    /**
     * Single-date picker. The month from the dialog is zero-based and is passed on to
     * Strings.formatDate and Times.newInstance unchanged.
     */
    private fun datePickerDialog() {
        val c = Calendar.getInstance()
        val dpd = DatePickerDialog(
            requireContext(),
            -1,
            { _, year, month, dayOfMonth ->
                val dateSelect = Times.convertDateToMilis(
                    Strings.formatDate(
                        dayOfMonth,
                        month,
                        year
                    )
                )

                requireView().findViewById<SyrovelTextView>(R.id.tvTime).text =
                    Times.formatVNDateMonth(dateSelect, requireContext())
                fromDate = Times.newInstance(year, month, dayOfMonth).timeInMillis
                toDate = 0L
                // A picked time that is not after the start of today shows the empty state without
                // running a search. toDate was already cleared above.
                if (fromDate - dobOld <= 0) {
                    initDateNow()
                    requireView().findViewById<TextView>(R.id.tvSuitablePlace).gone()
                    requireView().findViewById<View>(R.id.layoutNoCalendar).visible()
                    requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).gone()
                } else {
                    // reset Filter
                    unit = ""
                    (requireView().findViewById<RadioGroup>(R.id.rgFilterOne).getChildAt(
                        0
                    ) as RadioButton).isChecked = true
                    changeFilterButtonColor(false)

                    initDateNow()
                    // A single day is searched as the range from..from.
                    searchTourByRange(fromDate, fromDate)
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        )
        dpd.show()
    }


    /**
     * Decodes an EventsByCalendar and lists its calendarRes. A null result leaves the screen
     * unchanged.
     */
    private fun handleRegisterInProfile2(state: State) {
        if (state is State.Success) {
            val data = JSON.decode(state.response.data(), EventsByCalendar::class.java)
            val result = data?.calendarRes
            if (result != null) {
                requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation).visible()
                requireView().findViewById<TextView>(R.id.tvSuitablePlace).visible()
                requireView().findViewById<View>(R.id.layoutNoCalendar).gone()
                initRecyclerView(result)
            }
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            LogCat.d("fail")
        }
    }


    /**
     * An empty list only switches to the empty state and leaves the old adapter in place.
     * Otherwise the count is shown with at least two digits (7 becomes "07", 12 stays "12"), and a
     * new adapter is attached whose item clicks go to checkRegisterBloodDonation.
     */
    private fun initRecyclerView(listEvent: List<Events>) {
        if (listEvent.isEmpty()) {
            handleNoCalendar(true)
        } else {
            handleNoCalendar(false)
            val result: String = String.format("%02d", listEvent.size) +
                    " " + requireContext().getString(R.string.IHP_RESULT)
            requireView().findViewById<TextView>(R.id.tvSuitablePlace).text = result
            val rvRegisterTour = requireView().findViewById<RecyclerView>(R.id.rvCalendarDonation)
            rvRegisterTour.layoutManager = LinearLayoutManager(
                requireContext(),
                RecyclerView.VERTICAL,
                false
            )
            rvRegisterTour.setHasFixedSize(true)
            rvRegisterTour.adapter = CalendarDonationAdapter(listEvent).apply {
                onItemClicked = {
                    checkRegisterBloodDonation(it)
                }
            }
        }
    }

    /**
     * Logged-out users go straight to the registration form with the event as JSON under
     * "EVENT_INFOR". Logged-in users whose cached requestBD matches NOT_ENABLE get a dialog. Every
     * other logged-in user goes through the contract request query.
     */
    private fun checkRegisterBloodDonation(data: Events) {
        if (AuthService.isLogin()) {
            if (user != null && user!!.requestBD == RequestBD.NOT_ENABLE.status) {
                showDialogNotBlood()
                return
            }
            registeredBloodFormViewModel.getContractRequestAction().observe(this) {
                handleStateGetContractRequest(it, data)
            }

        } else {
            // The event is sent as a JSON string so the target screen can decode the same Events
            // object.
            val bundle = bundleOf("EVENT_INFOR" to JSON.encode(data))
            findNavController().navigate(
                R.id.action_calendarDonationFragment_to_registerBloodDonationFragment,
                bundle
            )
        }
    }

    /**
     * One-button dialog whose message ends with the user's delayBD date formatted as dd/MM/yyyy.
     * The accept action does nothing beyond closing it.
     */
    private fun showDialogNotBlood() {
        dialog1Button(R.drawable.image_register_blood_disable,
            resources.getString(R.string.IHP_POP_REGISTER_BLOOD_DONATION),
            "${resources.getString(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION)} ${
                Times.format(
                    user?.delayBD,
                    "dd/MM/yyyy"
                )
            }", resources.getString(R.string.IHP_BUTTON_ACCEPT)) {

        }
    }


    /**
     * A Success result shows the "one form only" dialog and does not navigate. Only the Error
     * result leads on to the logged-in registration screen, carrying the event JSON.
     */
    private fun handleStateGetContractRequest(state: State, data: Events) {
        if (state is State.Success) {
            dialog1Button(R.drawable.image_register_blood_enable,
                resources.getString(R.string.IHP_BUTTON_REGISTER_2),
                resources.getString(R.string.IHP_ONE_FORM_ONLY),
                resources.getString(R.string.IHP_BUTTON_ACCEPT)) {

            }
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            val bundle = bundleOf("EVENT_INFOR" to JSON.encode(data))
            findNavController().navigate(
                R.id.action_calendarDonationFragment_to_registerBloodDonationUserFragment,
                bundle
            )
        }
    }


    /**
     * Plain date-range query sorted by donateDate ascending. Its result goes to
     * handleRegisterInProfile, which also updates listEventDynamic.
     */
    private fun searchTourByRange(dateFrom: Long, dateTo: Long) {
        val filter = Filter(
            "donateCalendar",
            0,
            0,
            "donateDate",
            "asc",
            dateFrom,
            dateTo,
        )

        // Each call adds a new observer to whatever getTourByRangeForUser returns.
        registerUserProfileViewModel.getTourByRangeForUser(filter).observe(this) { state ->
            handleRegisterInProfile(state)
        }
    }

    /**
     * Unlike handleStateGetFilterTour, this handler stores the result in listEventDynamic. On
     * error it also shows the empty state and a toast.
     */
    private fun handleRegisterInProfile(state: State) {
        if (state is State.Success) {
            val data = JSON.decode(state.response.data(), ListEvents::class.java)
            if (data != null) {
                listEventDynamic = data.list
                handleNoCalendar(false)
                initRecyclerView(data.list)
            } else {
                handleNoCalendar(true)
            }
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            LogCat.d("fail")
            handleNoCalendar(true)
            Toast.makeText(requireContext(), getString(R.string.IHP_ERROR), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * A non-empty list rebuilds the radio buttons. An empty list keeps the existing buttons, but
     * listUnit is still replaced.
     */
    private fun handleStateGetUnitList(state: State) {
        if (state is State.Success) {
            listUnit = JSON.decodeToList(state.response.data(), Array<HospitalUnit>::class.java)
            if (listUnit.isNotEmpty()) {
                handleUnitFilter()
            }
        } else if (state is State.Loading) {
            progressBar(state.boolean)
        } else if (state is State.Error) {
            Toast.makeText(requireContext(), getString(R.string.IHP_ERROR), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Button ids follow list positions: "all" gets 0 and listUnit[k] gets k + 1, which the
     * checked-change listener in clickView depends on. clearCheck runs before the unit buttons are
     * added, then the saved choice is checked.
     */
    private fun handleUnitFilter() {
        requireView().findViewById<RadioGroup>(R.id.rgFilterOne).removeAllViews()
        addRadioButton(getString(R.string.IHP_OPTION_ALL), 0)
        requireView().findViewById<RadioGroup>(R.id.rgFilterOne).clearCheck()
        var idx = 1
        for (u in listUnit) {
            // The label language follows the locale read in initView, using donatePlace or
            // donatePlace_EN.
            addRadioButton(if (isVietnamese) u.donatePlace else u.donatePlace_EN, idx)
            idx++
        }
        // Restores the choice saved on Apply. If the check call throws, it falls back to "all".
        try {
            requireView().findViewById<RadioGroup>(R.id.rgFilterOne).check(lastChecked)
        } catch (e: Exception) {
            requireView().findViewById<RadioGroup>(R.id.rgFilterOne).check(0)
        }
    }

    /**
     * The small integer id doubles as the list position used by the radio group listener.
     * Duplicate ids would make two buttons map to the same unit.
     */
    private fun addRadioButton(title: String, id: Int) {
        val button = RadioButton(requireContext())
        button.text = title
        button.id = id
        // getDimension already returns pixels, so the size is applied in px units to avoid scaling
        // it a second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.sp5))
        button.layoutDirection = 1
        button.gravity = Gravity.START
        button.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorButtonText))
        button.buttonTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimaryNew))
        button.typeface = ResourcesCompat.getFont(
            requireContext(),
            R.font.sf_pro_display_regular
        )
        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // setMargins takes pixels, so the 10 below each button is not scaled for screen density.
        param.setMargins(0, 0, 0, 10)
        button.layoutParams = param
        requireView().findViewById<RadioGroup>(R.id.rgFilterOne).addView(button)
    }

    /**
     * Layout that BaseFragment inflates for this screen. Every view id looked up above belongs to
     * it.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_calendar_donation
    }


}
