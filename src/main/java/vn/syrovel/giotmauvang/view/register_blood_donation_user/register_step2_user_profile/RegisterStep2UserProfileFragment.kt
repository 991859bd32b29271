/*
 * Runs the second step of a user's blood donation registration: it picks a date, loads the
 * donation events for that date and lets the user choose a place before submitting. Loading starts
 * at today's date in initView; each result goes through handleRegisterInProfile and
 * setUpCaseNullCalendar, which either fill the place text and the two time lists from the first
 * event or clear and disable them. The fields eventsByCalendar, listEvent and positionPlace hold
 * the current load and selection, and the place dialog and the submit button read them. btnNext is
 * enabled here only by enableWhenNotNull, which runs right after eventsByCalendar is assigned.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user_profile

import android.app.DatePickerDialog
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_register_step2_user_profile.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogPlaceList
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.EventsByCalendar
import vn.syrovel.giotmauvang.model.UserSubmit
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.adapter.BaseAdapter
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user.RegisterStep1UserFragment

class RegisterStep2UserProfileFragment : BaseFragment() {
    private lateinit var eventsByCalendar: EventsByCalendar
    /**
     * Index into eventsByCalendar.calendarRes of the selected place; it is reset to 0 on every
     * non-empty load.
     */
    private var positionPlace = 0
    private var date = ""
    private var listEvent = listOf<Events>()
    /**
     * Millisecond time of the date picked in the dialog.
     */
    var dob: Long = 0
    /**
     * Start of today in milliseconds, set by initDateNow; picked dates earlier than this are
     * rejected.
     */
    var dobOld: Long = 0

    private val registerBloodDonationUserViewModel: RegisterBloodDonationUserViewModel by viewModels {
        ViewModelFactory(
            requireContext()
        )
    }
    internal val registerUserProfileViewModel: RegisterUserProfileViewModel by viewModels {
        ViewModelFactory(
            requireContext()
        )
    }

    override fun initView() {
        initDateNow()
    }

    override fun initIdLayoutFragment() = R.layout.fragment_register_step2_user_profile

    override fun initViewModel() {

    }

    override fun clickView() {
        tvTime.onClick {
            datePickerDialog()
        }

        tvTypeId.onClick {
            initDialogPlace(listEvent).show()
        }

        btnNext.onClick {
            submitInformation(eventsByCalendar, positionPlace)
        }
    }

    /**
     * Formatting today as dd/MM/yyyy and parsing it back drops the time of day, so a call at 14:30
     * gives a dobOld at 00:00 of the same day in the default time zone.
     */
    private fun initDateNow() {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        date = sdf.format(c.time)
        val dateForm = sdf.parse(date)
        dobOld = dateForm.time
        tvTime.text = date
        registerUserProfileViewModel.getCalendarForUser(dobOld)
            .observe(this, Observer { res -> handleRegisterInProfile(res) })
    }

    private fun datePickerDialog() {
        val cal = Calendar.getInstance()
        // The listener runs only after the user confirms a date; the dialog opens on the current
        // date.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            val myFormat = Strings.formatDate(dayOfMonth, monthOfYear, year)
            tvTime.text = myFormat
            val dobInMS: Long = Times.newInstance(year, monthOfYear, dayOfMonth).timeInMillis
            dob = dobInMS
            // A date before today cannot be registered
            if ((dob - dobOld) < 0) {
                tvErrorCalendar.visible()
                btnNext.disable()
                tvTypeId.text = ""
            } else {
                // Each valid pick starts a new request and attaches a new observer, so the lists
                // are refilled from that date's events.
                registerUserProfileViewModel.getCalendarForUser(dob)
                    .observe(this, Observer { res -> handleRegisterInProfile(res) })
            }
        }
        DatePickerDialog(
            requireContext(),
            -1,
            dateSetListener,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * Builds the submission from the donateId of the selected event and the answers held by the
     * fragment at page 0 of the activity's vpAll pager; position must be a valid index into
     * calendarRes.
     */
    private fun submitInformation(listEventsByCalendar: EventsByCalendar, position: Int) {
        val mAdapterPickReason = activity?.findViewById<ViewPager>(R.id.vpAll)?.adapter as MainViewPagerAdapter
        val page1 = mAdapterPickReason.getFragmentAt(0) as RegisterStep1UserFragment
        val listAnswer = page1.getAnswerFromList()
        val data = UserSubmit(listEventsByCalendar.calendarRes[position].donateId, listAnswer, "")
        registerBloodDonationUserViewModel.createBDUser(data)
            .observe(this, Observer { res -> handleSubmitInformation(res) })
    }

    private fun handleSubmitInformation(res: State) {
        when (res) {
            is State.Success -> {
                // Navigation happens only on success; an error is just logged and the user stays
                // on this step.
                findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_registeredBloodDonationFormFragment)
            }
            is State.Loading -> {
            }
            is State.Error -> {
                LogCat.d("${res.message} error")
            }
            else -> {}
        }
    }

    /**
     * With an empty list the dialog gets no click handler, so choosing an item changes nothing.
     * Otherwise a click shows that event's place, stores its index and rebuilds both time lists
     * for it.
     */
    private fun initDialogPlace(listEvent: List<Events>): DialogPlaceList {
        var listEvents = mutableListOf<Events>()
        return if (listEvent.isEmpty()) {
            DialogPlaceList(requireContext(), listEvents)
        } else {
            DialogPlaceList(requireContext(), listEvent.toMutableList()).apply {
                setClickView { events, position ->
                    tvTypeId.text = events.donatePlace
                    positionPlace = position
                    setUpTime(eventsByCalendar, positionPlace)
                }
            }
        }
    }

    /**
     * Loading toggles the progress bar, success decodes the response body as EventsByCalendar, and
     * error clears and disables the form.
     */
    internal fun handleRegisterInProfile(res: State) {
        when (res) {
            is State.Success -> {
                val listEventsByCalendar =
                    JSON.decode(res.response.data(), EventsByCalendar::class.java)
                setUpCaseNullCalendar(listEventsByCalendar)
            }
            is State.Loading -> {
                progressBar(res.boolean)
            }
            is State.Error -> {
                LogCat.d("fail")
                disableWhenNull()
            }
            else -> {}
        }
    }

    /**
     * A null decode result leaves the views as they were, while a non-null result with an empty
     * calendarRes disables the form. Resetting positionPlace to 0 keeps an index from an earlier,
     * longer list from pointing past the new one.
     */
    private fun setUpCaseNullCalendar(listEventsByCalendar: EventsByCalendar?) {
        if (listEventsByCalendar != null) {
            if (listEventsByCalendar.calendarRes.isNotEmpty()) {
                eventsByCalendar = listEventsByCalendar
                listEvent = eventsByCalendar.calendarRes
                positionPlace = 0
                setUpTime(listEventsByCalendar, 0)
                initDialogPlace(listEvent)
                enableWhenNotNull()
            } else {
                disableWhenNull()
            }
        }
    }

    private fun enableWhenNotNull() {
        tvTypeId.enableTextView()
        rvBloodDonation.enable()
        rvTimeReceive.enable()
        btnNext.enable()
        tvErrorCalendar.gone()
    }

    /**
     * Empty Events objects give both time lists adapters with nothing from a previous load.
     */
    private fun disableWhenNull() {
        initRecyclerReceive(Events())
        initRecyclerBloodDonation(Events())
        tvTypeId.text = ""
        tvErrorCalendar.visible()
        tvTypeId.disableTextView()
        rvBloodDonation.disable()
        rvTimeReceive.disable()
        btnNext.disable()
    }

    /**
     * Shows the event at position in both lists and copies its place into tvTypeId.
     */
    private fun setUpTime(listEventsByCalendar: EventsByCalendar, position: Int) {
        initRecyclerReceive(listEventsByCalendar.calendarRes[position])
        initRecyclerBloodDonation(listEventsByCalendar.calendarRes[position])
        tvTypeId.text = listEventsByCalendar.calendarRes[position].donatePlace
    }

    /**
     * Both recycler views use a vertical two-column grid. A click in this adapter redraws all of
     * its items.
     */
    private fun initRecyclerBloodDonation(events: Events) {
        val adapterBlood =
            BaseAdapter(3, events).apply {
                itemDateBloodDonationClick = { notifyDataSetChanged() }
            }
        rvBloodDonation.adapter = adapterBlood
        rvBloodDonation.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
    }

    /**
     * This adapter is built the same way, with 1 as its first argument and the receive-date click
     * callback.
     */
    private fun initRecyclerReceive(events: Events) {
        val mAdapterReceive = BaseAdapter(1, events).apply {
            itemDateReceiveClick = { notifyDataSetChanged() }
        }
        rvTimeReceive.adapter = mAdapterReceive
        rvTimeReceive.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
    }

}
