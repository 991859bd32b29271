/*
 * Drives the first step of donation registration: the user picks a date, then a city and a
 * donation event on that date, and the fragment reports whether an event is chosen. A date picked
 * on the full calendar, the month calendar or the week strip goes to searchTourByRange, which
 * counts the events on it. In month mode a nonzero count leads to showDetailsOfEvent, then the
 * city request, then the event request for the chosen city, whose handler picks an event and
 * rebuilds the grids. The handlers share event, time, city and knownEvent, so they depend on this
 * order of requests. Completeness means event.donateId is not empty and is pushed through
 * checkFullFieldCallback, while getUserEvent and getUserTime expose the result.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step1

import android.annotation.SuppressLint
import android.util.Log
import android.view.View

import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.fragment_register_step1.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogDonationLocationList
import vn.syrovel.giotmauvang.dialog.DialogPlaceList
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.CityDonation
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.EventsByCalendar
import vn.syrovel.giotmauvang.model.Filter
import vn.syrovel.giotmauvang.model.ListEvents
import vn.syrovel.giotmauvang.model.Time
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.OnSwipeTouchListener
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter.BaseAdapter
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter.WeekAdapter
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile.RegisterUserProfileViewModel

/**
 * When the events argument has a non-empty donateId, initView opens directly on that event instead
 * of the full calendar.
 */
@SuppressLint("SetTextI18n")
class RegisterStep1Fragment(
    events: Events = Events(),
) : BaseFragment() {
    /**
     * Current selection; an empty donateId means nothing is chosen. It is replaced by the event
     * response, by the address dialog, and by Events() when no event is found.
     */
    private var event: Events = events
    /**
     * Set by initOriginData to today's date formatted dd/MM/yyyy.
     */
    private var date = ""
    /**
     * Numeric city code sent with event requests; initOriginData matches it as a string against
     * City.cityCode to find the label.
     */
    private var city: Int = 1
    private lateinit var adapter: WeekAdapter

    private var listCity: List<CityDonation> = mutableListOf()
    private var listFullCity: List<City> = mutableListOf()
    private var listTour: List<EventsByCalendar> = mutableListOf()
    private var listEvent: List<Events> = mutableListOf()
    /**
     * Index into the current event's accepted times, read by getUserTime.
     */
    private var donateTimePositon = 0
    private var isVietnamese = true
    private var dob: Long = 0L
    private var time: Long = 0L
    private var c: Calendar? = null
    private var dobOld: Long = 0L
    private var isComplete: Boolean = false
    /**
     * Mode values: 0 is the full-screen picker used before any date is chosen, 1 is the month
     * picker shown over the details.
     */
    private var OPEN_FULL_CALENDAR = 0
    private val OPEN_MONTH_CALENDAR = 1
    /**
     * Anchor of the week strip. Swipes move it in steps of seven days, and picking a date resets
     * it to time, so browsing weeks never changes the selected day.
     */
    private var weekTime: Long = 0L
    /**
     * Total from the last range search; zero makes showDetailsOfEvent show the empty layout and
     * disable Next.
     */
    private var numberEvents: Int = 0

    /**
     * While true, the city and event passed in are not replaced by the first city or event of a
     * response; every user choice sets it back to false.
     */
    private var knownEvent: Boolean = false

    /**
     * Host hooks: the first receives every completeness result, the second runs when Next is
     * accepted.
     */
    var checkFullFieldCallback: ((isFull: Boolean) -> Unit) = {}
    var clickNextPage: (() -> Unit) = {}
    private val locationViewModel: LocationViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    private val provinceViewModel: ProvinceViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    private val registerUserProfileViewModel: RegisterUserProfileViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_register_step1
    }

    /**
     * The full city list is only used to turn the city code into a label in initOriginData.
     */
    override fun initViewModel() {
        locationViewModel.getCity().observe(this, ::handleStateGetCityList)
    }

    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        if (event.donateId != "") {
            knownEvent = true
            // A non-numeric city on the preset event falls back to a fixed code instead of
            // failing.
            city = try {
                event.city.toInt()
            } catch (e: NumberFormatException) {
                79
            }
            time = event.donateDate
            weekTime = time
            tvPickTimeMonth.text = Times.toMonthYear(time, requireContext())
            val currentDate = Date(time)
            // Runs the range search in month mode, so a nonzero count also reaches
            // showDetailsOfEvent and loads cities and events for this date.
            searchTourByRange(time, OPEN_MONTH_CALENDAR)
            cpPicker.setSelectionDate(currentDate, null)
            getApiCityDonation(time)
            initWeekView(time)

            svContent.visible()
            cpPicker.gone()
            btnPickCalendar.visible()
            btnNextStep1.visible()
            rlEventCounter.gone()
            rlTimeReceive.visible()
            rlWeekPicker.visible()
            btnNextStep1.enable()
        } else {
            knownEvent = false
            openCalendarPicker(OPEN_FULL_CALENDAR)
        }
        // Reports the starting completeness so the host can enable or block paging at once.
        checkFullFillViewPager()
    }

    override fun clickView() {
        rlInputLocation.onClick {
            hideKeyBoard()
            dialogCity(listCity)
        }

        ivPickAddress.onClick {
            hideKeyBoard()
            dialogAddress(listEvent)
        }

        tvTitleHospital.onClick {
            hideKeyBoard()
            dialogAddress(listEvent)
        }

        btnNextStep1.onClick {
            setUpNextPage()
        }

        // Only the start of the picked range is used.
        cpPicker.setOnStartSelectedListener { start, _ ->
            handleSelectDate(start, OPEN_FULL_CALENDAR)
        }

        cpMonthPicker.setOnStartSelectedListener { start, _ ->
            handleSelectDate(start, OPEN_MONTH_CALENDAR)
        }

        rlEventCounter.onClick {
            showDetailsOfEvent()
        }
        vLine2.onClick {
            openCalendarPicker(OPEN_MONTH_CALENDAR)
        }
        vLine3.onClick {
            openCalendarPicker(OPEN_MONTH_CALENDAR)
        }
        btnPickCalendar.onClick {
            openCalendarPicker(OPEN_MONTH_CALENDAR)
        }
        // A right swipe steps back a week and a left swipe steps forward; this only redraws the
        // strip and starts no search.
        rlWeekPicker.setOnTouchListener(object : OnSwipeTouchListener(requireContext()) {
            override fun onSwipeRight() {
                super.onSwipeRight()
                initWeekView(getNextWeek(false))
            }

            override fun onSwipeLeft() {
                super.onSwipeLeft()
                initWeekView(getNextWeek(true))
            }
        })
    }

    /**
     * Runs after each event response and copies the selected event into the labels. If the full
     * city list has not arrived yet, or no code matches, the city label keeps its previous text.
     */
    private fun initOriginData() {
        val calendar = Calendar.getInstance()
        date = Times.format(calendar.time.time, "dd/MM/yyyy")
        dobOld = calendar.time.time
        listFullCity.forEach {
            if (it.cityCode == city.toString()) {
                tvPickLocation.text = it.cityName
            }
        }

        tvTitleHospital.text = getDisplayTitleHospital(event)
        tvPickAddress.text = event.donateAddress
        dob = event.donateDate
    }

    /**
     * Full mode hides the details and shows cpPicker. Month mode toggles: a hidden month picker is
     * shown over the content with the week strip hidden, and a visible one is hidden with the
     * strip restored.
     */
    private fun openCalendarPicker(mode: Int) {
        if (mode == OPEN_FULL_CALENDAR) {
            svContent.gone()
            rlMonthPicker.gone()
            btnPickCalendar.gone()
            cpPicker.visible()
            btnNextStep1.gone()
            rlEventCounter.gone()
            rlTimeReceive.gone()
            rlWeekPicker.gone()
            btnNextStep1.enable()
            // Only the month label changes; time keeps its value.
            initDateNow()
        } else {
            if (rlMonthPicker.visibility == View.GONE) {
                rlEventCounter.gone()
                rlPickDate.bringToFront()
                rlWeekPicker.gone()
                setUpCalendar()
            } else {
                rlWeekPicker.visible()
                rlMonthPicker.gone()
            }
        }
    }

    /**
     * Limits the month picker to the month holding time, so a time on day 14 of a 31-day month
     * allows days 1 through 31, and marks that day.
     */
    private fun setUpCalendar() {
        val firstDate = Times.getFirstDayOfMonth(Date(time))
        val lastDate = Times.getLastDayOfMonth(Date(time))

        cpMonthPicker.setRangeDate(firstDate, lastDate)
        cpMonthPicker.setSelectionDate(Date(time), null)
        Log.d("lastdate", cpMonthPicker.childCount.toString())
        rlMonthPicker.visible()
    }

    /**
     * Compares month and year only, so the same month a year earlier gives false.
     */
    private fun isInCurrentMonth(date: Date): Boolean {
        val currentCal = Calendar.getInstance()
        val compareCal = Calendar.getInstance()
        compareCal.time = date
        return compareCal[Calendar.MONTH] == currentCal[Calendar.MONTH]
                && compareCal[Calendar.YEAR] == currentCal[Calendar.YEAR]
    }

    /**
     * Every pick clears knownEvent so responses may choose the first city and event again. Full
     * mode only shows the counter; month mode goes on to the details.
     */
    private fun handleSelectDate(start: Date, mode: Int) {
        time = start.time
        weekTime = time
        tvPickTimeMonth.text = Times.toMonthYear(time, requireContext())
        knownEvent = false
        Log.d("checkmypos11", getDayOfWeek(Date(weekTime)).toString())
        if (mode == OPEN_FULL_CALENDAR)
            searchTourByRange(time, OPEN_FULL_CALENDAR)
        else {
            searchTourByRange(time, OPEN_MONTH_CALENDAR)
        }
    }

    /**
     * Returns the Calendar constant, from SUNDAY as 1 to SATURDAY as 7.
     */
    private fun getDayOfWeek(date: Date): Int {
        val calender = Calendar.getInstance()
        calender.time = date
        return calender.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Moves weekTime, not time, so the highlighted day stays the selected one while the month
     * label follows the strip.
     */
    private fun getNextWeek(isNext: Boolean): Long {
        val calender = Calendar.getInstance()
        calender.time = Date(weekTime)
        if (isNext) {
            calender.add(Calendar.DATE, 7)
        } else {
            calender.add(Calendar.DATE, -7)
        }
        weekTime = calender.time.time
        tvPickTimeMonth.text = Times.toMonthYear(weekTime, requireContext())
        return weekTime
    }

    /**
     * With events on the date, the details and week strip are shown and cities are fetched again
     * for time. Otherwise the empty layout is shown and the selection cleared.
     */
    private fun showDetailsOfEvent() {
        //API get cities by date
        if (numberEvents != 0) {
            getApiCityDonation(time)
            layoutNoCalendarStep3.gone()
            svContent.visible()
            vLine2.visible()
            cpPicker.gone()
            btnPickCalendar.visible()
            btnNextStep1.visible()
            btnNextStep1.enable()
            rlEventCounter.gone()
            rlTimeReceive.visible()
            if (rlMonthPicker.visibility == View.GONE) {
                rlWeekPicker.visible()
            }
            initWeekView(time)
        } else {
            // Clearing the event makes checkFullFillViewPager report incomplete.
            event = Events()
            layoutNoCalendarStep3.visible()
            btnNextStep1.bringToFront()
            svContent.gone()
            btnNextStep1.disable()
        }
        checkFullFillViewPager()
    }

    /**
     * Errors and other states are ignored, leaving listFullCity as it was.
     */
    private fun handleStateGetCityList(state: State) {
        when (state) {
            is State.Success -> {
                listFullCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
            }
            else -> {
            }
        }
    }

    /**
     * Choosing a city reloads events for the current time and that city. knownEvent is cleared, so
     * the first event of the response becomes the selection.
     */
    private fun dialogCity(listCity: List<CityDonation>) {
        val dialog = DialogDonationLocationList(
            requireContext(), listCity, resources.getString(R.string.IHP_TITLE_ENTER_CITY)
        )
        dialog.setClickView { item, _ ->
            val cityName = item.cityName
            city = item.city.toInt()
            tvPickLocation.text = cityName
            knownEvent = false
            getApiTourDonation(time, city)
        }

        dialog.show()
    }

    /**
     * Picking a place makes it the selection, rebuilds both grids, resetting the time index to 0,
     * and rechecks completeness.
     */
    private fun dialogAddress(listEvent: List<Events>) {
        val dialog = DialogPlaceList(
            requireContext(), listEvent.toMutableList()
        )
        dialog.setClickView { item, _ ->
            knownEvent = false
            event = item
            tvTitleHospital.text = getDisplayTitleHospital(event)
            tvPickAddress.text = event.donateAddress
            initRecyclerReceive()
            initRecyclerBloodType()
            checkFullFillViewPager()
        }
        dialog.show()
    }

    /**
     * tourType 1 and 2 map to the platelets and plasma headers, any other value to blood. With
     * tourType 2 the result is the plasma header, " - ", and the place in the current language. A
     * null event gives "-".
     */
    private fun getDisplayTitleHospital(events: Events?): String {
        return if (events != null) {
            val headerText = when (events.tourType) {
                1 -> resources.getString(R.string.IHP_TOURTYPE_PLATELETS)
                2 -> resources.getString(R.string.IHP_TOURTYPE_PLASMA)
                else -> resources.getString(R.string.IHP_TOURTYPE_BLOOD)
            }
            val donatePlace = if (isVietnamese) events.donatePlace
            else events.donatePlace_EN
            val bodyText = donatePlace
            "$headerText - $bodyText"
        } else {
            "-"
        }
    }

    private fun initRecyclerReceive() {
        // A new grid marks its first slot, so the position read by getUserTime starts there too.
        donateTimePositon = 0
        val adapter =
            BaseAdapter(1, event)
        // A tap stores the tapped slot for getUserTime and redraws the grid.
        adapter.itemDateReceiveClick = {
            donateTimePositon = it
            adapter.notifyDataSetChanged()
        }
        rvDonateTimeReceive.adapter = adapter
        rvDonateTimeReceive.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
    }

    /**
     * Taps only redraw; this fragment keeps no blood type choice.
     */
    private fun initRecyclerBloodType() {
        val adapter =
            BaseAdapter(2, event)
        adapter.itemBloodTypeClick = {
            adapter.notifyDataSetChanged()
        }
        rvBloodTypeNeeded.adapter = adapter
        rvBloodTypeNeeded.layoutManager =
            GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false)
    }

    /**
     * Completeness is rechecked before moving on. The callback runs only if the activity holds a
     * ViewPager with id vpAll.
     */
    private fun setUpNextPage() {
        checkFullFillViewPager()
        if (isComplete) {
            activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem?.let {
                clickNextPage()
            }
        }
    }

    /**
     * Asks for the cities that have events at time; results arrive in handleStateGetCity.
     */
    private fun getApiCityDonation(time: Long) {
        provinceViewModel.getCity(time).observe(this, ::handleStateGetCity)
    }

    /**
     * When the list is empty no event request follows, so the event list and screen keep what the
     * last response left.
     */
    private fun handleStateGetCity(state: State) {
        when (state) {
            is State.Success -> {
                resetListCity()
                listCity = JSON.decodeToList(state.response.data(), Array<CityDonation>::class.java)
                if (listCity.isNotEmpty()) {
                    // A preset event keeps its own city, and that city is still used for the event
                    // request below.
                    if (!knownEvent) {
                        tvPickLocation.text = listCity[0].cityName
                        city = listCity[0].city.toInt()
                    }
                    getApiTourDonation(time, city)
                }
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
            }
            else -> {
            }
        }
    }

    /**
     * Results arrive in handleStateGetTour.
     */
    private fun getApiTourDonation(currentTime: Long, city: Int) {
        provinceViewModel.getTourDonation(currentTime, city).observe(this, ::handleStateGetTour)
    }


    /**
     * Clears the lists, decodes the events, shows or hides the event sections, and picks the first
     * event unless a preset one is kept. It then rebuilds the grids and labels from event.
     * initOriginData must come after event is set because it reads it.
     */
    private fun handleStateGetTour(state: State) {
        when (state) {
            is State.Success -> {
                resetListTour()
                val calendar = JSON.decode(state.response.data(), EventsByCalendar::class.java)
                listEvent = calendar?.calendarRes!!
                if (listEvent.isNotEmpty()) {
                    handleEventCity()
                    if (!knownEvent)
                        event = listEvent[0]
                } else {
                    handleNoEventCity()
                }
                initRecyclerReceive()
                initRecyclerBloodType()
                initOriginData()
                checkFullFillViewPager()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {

            }
            else -> {
            }
        }
    }

    /**
     * Hides every section that needs an event and clears the selection.
     */
    private fun handleNoEventCity() {
        event = Events()
        tvTilePickAddress.gone()
        rlAddress.gone()
        tvTileBloodTypeNeeded.gone()
        rvBloodTypeNeeded.gone()
        rlTimeReceive.gone()
        llTileTimeReceive.gone()
    }

    private fun handleEventCity() {
        tvTilePickAddress.visible()
        rlAddress.visible()
        tvTileBloodTypeNeeded.visible()
        rvBloodTypeNeeded.visible()
        rlTimeReceive.visible()
        llTileTimeReceive.visible()
    }

    /**
     * The completeness check here still sees the previous event, since event is only changed later
     * in the response handler.
     */
    private fun resetListTour() {
        listTour = emptyList()
        listEvent = emptyList()
        checkFullFillViewPager()
    }

    private fun resetListCity() {
        listCity = emptyList()
        checkFullFillViewPager()
    }

    private fun initDateNow() {
        val calendar = Calendar.getInstance()
        val currentTime = calendar.time.time
        tvPickTimeMonth.text = Times.toMonthYear(currentTime, requireContext())
    }

    /**
     * Returns whatever is selected now, including an empty Events when nothing is chosen.
     */
    fun getUserEvent(): Events {
        return event
    }

    /**
     * donateTimePositon indexes the current event's accepted times: it is set by tapping the
     * receive-time grid and goes back to 0 whenever the grid is rebuilt for an event.
     */
    fun getUserTime(): String {
        val times: List<Time> = JSON.decodeToList(event.donateAcceptTime, Array<Time>::class.java)
        // The start and stop millis of the chosen slot are formatted and joined as "start - stop".
        return Times.convertMillisecondToTime(times[donateTimePositon].donateAcceptTime) +
                " - " + Times.convertMillisecondToTime(times[donateTimePositon].donateStopTime)
    }

    /**
     * Builds a Filter from fixed values with the selected time passed for both of its last two
     * arguments. The mode is captured in the observer so the handler knows which picker asked.
     */
    private fun searchTourByRange(currentTime: Long, mode: Int) {
        val filter =
            Filter(
                "donateCalendar",
                0,
                0,
                "donateDate",
                "asc",
                currentTime,
                currentTime
            )
        registerUserProfileViewModel.getTourByRangeForUser(filter)
            .observe(this) { handleRegisterInProfile(it, mode) }
    }

    /**
     * The counter reads the yes string, the total and the tour title, for example "<yes> 3 <tour
     * title>". Full mode shows the counter and waits for a tap; month mode continues at once. A
     * response that does not decode is ignored.
     */
    private fun handleRegisterInProfile(state: State, mode: Int) {
        when (state) {
            is State.Success -> {
                val data = JSON.decode(state.response.data(), ListEvents::class.java)
                data?.let {
                    if (mode == OPEN_FULL_CALENDAR) {
                        rlEventCounter.visible()
                    }
                    numberEvents = data.total
                    val outcomesText =
                        getString(R.string.DIC_IHP_ANS_YES) + " " + numberEvents + " " + getString(
                            R.string.IHP_TOUR_TITLE
                        )
                    tvEventCounter.text = outcomesText
                    if (mode == OPEN_MONTH_CALENDAR){
                        showDetailsOfEvent()
                    }

                }
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                LogCat.d("fail")
            }
            else -> {
            }
        }
    }

    /**
     * Shows the Monday-to-Sunday week holding the given time. The adapter gets this.time, the
     * selected day, not the parameter, so the highlight stays put while swipes move the strip.
     */
    private fun initWeekView(time: Long) {
        val now = Date(time)
        val lastDayOfWeek = getLastDayOfWeek(now)
        val weeks = getDatesBetween(getFirstDayOfWeek(now), lastDayOfWeek)
        adapter = WeekAdapter(weeks, this.time)
        adapter.itemDateClick = {
            handleChooseDate(it)
            adapter.notifyDataSetChanged()
        }
        rvWeekPicker.adapter = adapter
        rvWeekPicker.layoutManager =
            GridLayoutManager(context, 7)
        rvWeekPicker.isNestedScrollingEnabled = false
    }

    /**
     * DAY_OF_WEEK is set to MONDAY plus 6, so the lenient calendar lands six days after the week's
     * Monday, on its Sunday, at 23:59:59.
     */
    private fun getLastDayOfWeek(date: Date): Date {
        val calendarT: Calendar = Calendar.getInstance()
        calendarT.firstDayOfWeek = Calendar.MONDAY
        calendarT.time = date
        calendarT[Calendar.DAY_OF_WEEK] = calendarT.firstDayOfWeek + 6
        calendarT.set(Calendar.HOUR_OF_DAY, 23)
        calendarT.set(Calendar.MINUTE, 59)
        calendarT.set(Calendar.SECOND, 59)
        return calendarT.time
    }

    /**
     * Moves to the Monday of the date's week at 00:00:00.
     */
    private fun getFirstDayOfWeek(date: Date): Date {
        val calendarT: Calendar = Calendar.getInstance()
        calendarT.firstDayOfWeek = Calendar.MONDAY
        calendarT.time = date
        calendarT[Calendar.DAY_OF_WEEK] = calendarT.firstDayOfWeek
        calendarT.set(Calendar.HOUR_OF_DAY, 0)
        calendarT.set(Calendar.MINUTE, 0)
        calendarT.set(Calendar.SECOND, 0)
        return calendarT.time
    }

    /**
     * The start is cut to midnight and the end moved to the next midnight, so the loop includes
     * the end day. A Monday 00:00 start and a Sunday 23:59 end give seven dates.
     */
    private fun getDatesBetween(startDate: Date?, endDate: Date?): List<Date> {
        val datesInRange: MutableList<Date> = ArrayList()
        val calendar =
            if (startDate != null) getCalendarWithoutTime(
                startDate,
                1
            ) else null // Truncate the time part
        val endCalendar =
            if (endDate != null) getCalendarWithoutTime(
                endDate,
                2
            ) else null // Truncate the time part, and add one day to make it inclusive
        while (calendar!!.before(endCalendar)) {
            val result = calendar.time
            datesInRange.add(result)
            calendar.add(Calendar.DATE, 1)
        }
        return datesInRange
    }

    /**
     * versionGet 1 keeps the date; any other value moves it one day ahead first. Both hour fields
     * and the smaller fields are then cleared to reach midnight.
     */
    private fun getCalendarWithoutTime(date: Date, versionGet: Int): Calendar {
        val calendar: Calendar = GregorianCalendar()
        if (versionGet == 1) {
            calendar.time = date
        } else {
            val calender = Calendar.getInstance()
            calender.time = date
            calender.add(Calendar.DATE, 1)
            calendar.time = calender.time
        }
        calendar[Calendar.HOUR] = 0
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    /**
     * Called from the week strip's click handler; it behaves like a month-picker pick, so the
     * search runs in month mode and loads the details.
     */
    internal fun handleChooseDate(date: Date) {
        time = date.time
        weekTime = time
        tvPickTimeMonth.text = Times.toMonthYear(time, requireContext())
        knownEvent = false
        searchTourByRange(time, OPEN_MONTH_CALENDAR)
    }

    /**
     * Completeness depends only on event.donateId; dates, city and slots are not checked.
     */
    private fun checkFullFillViewPager() {
        if (event.donateId == "") {
            isComplete = false
            checkFullFieldCallback(false)
        } else {
            isComplete = true
            checkFullFieldCallback(true)
        }
    }

}
