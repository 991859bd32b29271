/*
 * Runs the second step of cancelling an appointment. The user confirms identity with one more
 * field, picked at random from the three lookup types other than the one used in the earlier step.
 * loadData receives that earlier filter and its value, initView drops it from the four types, and
 * handleView shapes the input for the chosen type. On Next, the value is validated and sent with
 * the earlier filter to the view model's search, and the returned text becomes a Ref used to fetch
 * appointments. A non-empty list is handed to the page-2 fragment of the activity's ViewPager,
 * then the pager and step header move on.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_cancel_appointment_step2.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Appointment
import vn.syrovel.giotmauvang.model.Ref
import vn.syrovel.giotmauvang.model.SearchCondition
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation

class CancelAppointmentStep2Fragment : BaseFragment() {

    /**
     * Assigned fresh at the start of each datePickerDialog call before it is read, so it only ever
     * holds the picker's starting date.
     */
    private lateinit var c: Calendar
    private var searchCondition: SearchCondition? = null
    private val cancelRegistrationViewModel by viewModels<CancelRegistrationViewModel> {
        ViewModelFactory(requireContext())
    }
    /**
     * Set by the host and a no-op by default. Once appointments are found, it is called with true
     * if the field has text and false if it is empty.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}

    /**
     * Rebuilt from listSearchOrginal in initView, minus the earlier step's filter, so it holds
     * three types indexed 0..2 to match searchType.
     */
    private var listSearch = mutableListOf<String>("personalId", "phone", "dob", "email")
    private var listSearchOrginal = listOf("personalId", "phone", "dob", "email")
    /**
     * One slot per index of listSearch. The text watcher writes the field's text into the slot of
     * the current searchType.
     */
    private var listSearchValue = mutableListOf<String>("", "", "")
    /**
     * -1 means no type has been picked yet, so the first randomSearchType draw accepts any of
     * 0..2.
     */
    private var searchType = -1
    /**
     * Overwritten by loadData. Until then, initView treats phone as the type already used.
     */
    private var filter = "phone"
    private var filterValue = "0"
    private var search = ""
    private var searchValue = ""
    /**
     * Raw body of a successful search response. It is wrapped in a Ref to fetch the registrations.
     */
    private var data = ""
    private var ref = Ref("")
    /**
     * 31,556,926 seconds, about 365.24 days, in milliseconds. Used to start the date picker 18
     * years back.
     */
    private val milliSecondPerYear: Long = 31556926000

    private var listAppointments: List<Appointment> = arrayListOf()

    override fun initView() {
        Log.d("check123", filter)
        // Starts from the full list each time, so a repeated loadData with a different filter
        // removes only that filter. Example: filter "phone" leaves personalId, dob and email at
        // indexes 0, 1 and 2.
        listSearch = listSearchOrginal.toMutableList()
        val index = listSearch.indexOf(filter)
        // If filter matches none of the four types, nothing is configured and searchType keeps its
        // previous value.
        if (index != -1) {
            listSearch.removeAt(index)
            searchType = randomSearchType()
            handleView(listSearch[searchType])
        }
    }

    /**
     * Entry point from the previous step. It must run after the view exists, because initView
     * touches the layout's views.
     */
    fun loadData(searchCondition: SearchCondition) {
        filter = searchCondition.filter
        filterValue = searchCondition.filterValue
        initViewModel()
        initView()
    }

    private fun handleView(filter: String) {
        // Focus is restored first because the dob branch turns it off, and every other type must
        // be typeable again.
        etEnterInformation.isFocusable = true
        etEnterInformation.isFocusableInTouchMode = true
        when (filter) {
            "personalId" -> {
                etEnterInformation.inputType = InputType.TYPE_CLASS_TEXT
                tvTypeInformation.text = getString(R.string.IHP_USER_ID_NO)
                btnCalendarEI.gone()
            }
            "phone" -> {
                etEnterInformation.inputType = InputType.TYPE_CLASS_PHONE
                tvTypeInformation.text = getString(R.string.IHP_PHONE_NUMBER)
                btnCalendarEI.gone()
            }
            "dob" -> {
                // Date of birth can only be entered through the picker, so the field takes no
                // keyboard focus.
                etEnterInformation.isFocusable = false
                etEnterInformation.isFocusableInTouchMode = false
                etEnterInformation.inputType = InputType.TYPE_DATETIME_VARIATION_DATE
                tvTypeInformation.text = getString(R.string.IHP_USER_DOB)
                btnCalendarEI.visible()
            }
            else -> {
                etEnterInformation.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                tvTypeInformation.text = getString(R.string.IHP_USER_EMAIL)
                btnCalendarEI.gone()
            }
        }
    }

    override fun clickView() {
        onClick(btnChangeType) {
            hideKeyBoard()
            // Clearing the field fires the text watcher while searchType still points at the old
            // type, so that type's slot in listSearchValue becomes empty.
            etEnterInformation.setText("")
            // randomSearchType never returns the current index, so each tap shows a different
            // field.
            searchType = randomSearchType()
            handleView(listSearch[searchType])
        }
        onClick(btnNextStep) {
            hideKeyBoard()
            searchAppointment()
        }
        onClick(btnCalendarEI) {
            hideKeyBoard()
            datePickerDialog()
        }

        etEnterInformation.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the error background and message left by validateSearchValue.
                tvErrorEI.gone()
                etEnterInformation.validBackground()
                listSearchValue[searchType] = etEnterInformation.text.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun searchAppointment() {
        // Reads the live field text rather than listSearchValue, so the value checked is exactly
        // what is on screen.
        search = listSearch[searchType]
        searchValue = etEnterInformation.text.toString()
        if (validateSearchValue()) {
            var curSearchValue = searchValue
            if (search == "dob") {
                // The field holds day/month/year, as the picker writes it. The search sends the
                // date in yyyy-MM-dd form instead.
                curSearchValue = convertFormat(searchValue)
            }
            Log.d("checkvalue","filer $filter filterValue $filterValue search $search searchValue $curSearchValue")
            searchWithCondition(
                SearchCondition(
                    filter,
                    filterValue,
                    search,
                    curSearchValue
                )
            )
        }
    }

    /**
     * Converts through epoch millis: Times.convertDateToMilis parses the input, and Times.format
     * writes it out in the output pattern.
     */
    private fun convertFormat(date: String): String {
        val outputFormat = "yyyy-MM-dd"
        val millis = Times.convertDateToMilis(date)
        val dateConverted = Times.format(millis,outputFormat)
        return dateConverted
    }

    private fun getSearchValue() {
        if (listSearchValue[0] != "") {
            search = listSearch[0]
            searchValue = listSearchValue[0]
        } else if (listSearchValue[1] != "") {
            search = listSearch[1]
            searchValue = listSearchValue[1]
        } else {
            search = listSearch[2]
            searchValue = listSearchValue[2]
        }
    }

    /**
     * Checks searchValue against the rule for the current search type, not the field itself. Any
     * empty value fails first. Otherwise the rule is chosen by type, with email as the fallback
     * for any other type. Each failure sets the dashed error background and a message, then
     * returns false.
     */
    private fun validateSearchValue(): Boolean {
        if (searchValue.isEmpty()) {
            etEnterInformation.setBackgroundResource(R.drawable.bg_dash_error)
            tvErrorEI.text = resources.getString(R.string.IHP_ENTER_MISS_INFO)
            tvErrorEI.visible()
            return false
        }
        if (search == "personalId") {
            // Accepts 8 to 12 characters inclusive. Only the length is checked here.
            if (searchValue.length < 8 || searchValue.length > 12) {
                etEnterInformation.setBackgroundResource(R.drawable.bg_dash_error)
                tvErrorEI.text = resources.getString(R.string.IHP_ID_NO_INVALID)
                tvErrorEI.visible()
                return false
            }
            tvErrorEI.gone()
            return true
        }
        else if (search == "phone") {
            if (!Validation.validatePhone(searchValue)) {
                etEnterInformation.setBackgroundResource(R.drawable.bg_dash_error)
                tvErrorEI.text = resources.getString(R.string.IHP_INVALID_MOBILE_NO)
                tvErrorEI.visible()
                return false
            }
            tvErrorEI.gone()
            return true
        }
        else if (search == "dob") {
            // Besides Validation.isValidDate, the text without slashes must be all digits and 8 to
            // 10 characters long. For example, 1/1/1990 has 8 characters and 01/01/1990 has 10, so
            // both pass the length check.
            if (!Validation.isValidDate(searchValue) || !Validation.isNumber(
                    searchValue.replace(
                        "/",
                        ""
                    )
                ) || searchValue.length > 10 || searchValue.length < 8
            ) {
                etEnterInformation.setBackgroundResource(R.drawable.bg_dash_error)
                tvErrorEI.text = resources.getString(R.string.IHP_INVALID_DATE)
                tvErrorEI.visible()
                return false
            }
            tvErrorEI.gone()
            return true
        }
        if (!Validation.validationEmail(searchValue)) {
            etEnterInformation.setBackgroundResource(R.drawable.bg_dash_error)
            tvErrorEI.text = resources.getString(R.string.IHP_INVALID_EMAIL)
            tvErrorEI.visible()
            return false
        }
        tvErrorEI.gone()
        return true
    }

    private fun searchWithCondition(searchCondition: SearchCondition) {
        // Each call attaches a new observer to the LiveData the view model returns. Only a Success
        // result leads on to the registration lookup.
        cancelRegistrationViewModel.getResults(searchCondition).observe(this) {
            if (handleStateSearch(it)) {
                getUserRegistration(data)
            }
        }
    }

    /**
     * Returns true only for Success, after storing the response body in data. Loading toggles the
     * progress bar and Error shows a toast; both return false.
     */
    private fun handleStateSearch(state: State): Boolean {
        when (state) {
            is State.Success -> {
                data = state.response.data()
                Log.d("refffff", data)
                return true
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {
                Toast.makeText(requireContext(), resources.getString(R.string.IHP_UNDEFINED_INFOR), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
        return false
    }

    private fun getUserRegistration(data: String) {
        // Kept in a field so sendData can pass the same Ref to the next step.
        ref = Ref(data)
        cancelRegistrationViewModel.getUserRegistration(ref).observe(this) {
            if(handleStateGetRegistration(it)){
                // A successful lookup that returns no appointments gets the same toast as a failed
                // one.
                if (listAppointments.isEmpty()) {
                    Toast.makeText(requireContext(), resources.getString(R.string.IHP_UNDEFINED_INFOR), Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("test1212", listAppointments.size.toString())
                    checkRequiredFillViewPager()
                    setUpNextPage()
                }
            }
        }
    }

    /**
     * On Success, the response body is decoded as an array of Appointment into listAppointments
     * before returning true. Loading does nothing here, and Error shows a toast.
     */
    private fun handleStateGetRegistration(state: State): Boolean {
        when (state) {
            is State.Success -> {
                Log.d("search112", "$filter and $filterValue")
                Log.d("search112", state.response.data())
                listAppointments =
                        JSON.decodeToList(state.response.data(), Array<Appointment>::class.java)
                Log.d("search112", listAppointments.size.toString())
                return true
            }
            is State.Loading -> { }
            is State.Error -> {
                Toast.makeText(requireContext(), resources.getString(R.string.IHP_UNDEFINED_INFOR), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
        return false
    }

    private fun checkRequiredFillViewPager(): Boolean {
        // Only whether the field is empty decides the callback's argument.
        if (etEnterInformation.text.toString().length > 0) {
            checkFullFieldCallback(true);
            return true;
        } else {
            checkFullFieldCallback(false);
            return false
        }
    }

    private fun setUpNextPage() {
        // Data goes to the next fragment first, so its loadData has run before the pager shows it.
        sendData()
        val viewPager = activity?.findViewById<ViewPager>(R.id.vpAllCA)
        val current = viewPager?.currentItem
        Log.d("current item", current.toString())
        current?.let {
            // Moves two pages ahead; for example, item 0 becomes item 2.
            activity?.findViewById<ViewPager>(R.id.vpAllCA)?.currentItem = it + 2
            // The remaining lines restyle the activity's step header: step 2 gets a white tick on
            // a blue circle, the profile icon is highlighted, and only the step 3 label is bold.
            activity?.findViewById<ProgressBar>(R.id.pbStepNextCA)?.progress  = 100
            activity?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setImageResource(R.drawable.ic_tick)
            activity?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorWhite)
            )
            activity?.findViewById<ImageView>(R.id.ivCheckFinish2)?.setBackgroundResource(R.drawable.circle_view_blue)
            activity?.findViewById<ImageView>(R.id.ivProfile)?.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.colorBlueMain)
            )
            activity?.findViewById<ImageView>(R.id.ivProfile)?.setBackgroundResource(R.drawable.circle_view_selected)
            activity?.findViewById<TextView>(R.id.tvStep)?.typeface = Typeface.DEFAULT
            activity?.findViewById<TextView>(R.id.tvStep2)?.typeface = Typeface.DEFAULT
            activity?.findViewById<TextView>(R.id.tvStep3)?.typeface = Typeface.DEFAULT_BOLD
        }
    }


    /**
     * Draws from 0..2 and recurses while the draw equals searchType. Each draw repeats with a
     * one-in-three chance, so the recursion is usually shallow.
     */
    private fun randomSearchType(): Int {
        val rand = (0..2).random()
        if (rand == searchType) {
            // if after randomize, index not change, do random again
            return randomSearchType()
        }
        return rand
    }

    private fun datePickerDialog() {
        val text = etEnterInformation.text.toString()
        // Start 18 years back unless the field already holds a valid date
        if (!Validation.isValidDate(text) || !Validation.isNumber(text.replace("/", "")) || text.length > 10 || text.length < 8) {
            // The default start is now minus 18 of these average-length years.
            c = Calendar.getInstance()
            c.timeInMillis = (System.currentTimeMillis() - (18 * milliSecondPerYear))
        } else {
            c = Calendar.getInstance()
            // Reuses the already-checked text as day/month/year. Calendar months are zero-based,
            // hence month minus 1.
            val values = text.split("/")
            val day = values[0]
            val month = values[1]
            val year = values[2]
            c.set(Calendar.YEAR, year.toInt())
            c.set(Calendar.MONTH, month.toInt() - 1)
            c.set(Calendar.DAY_OF_MONTH, day.toInt())
        }

        // Launch Date Picker Dialog
        val dpd = DatePickerDialog(
            requireContext(), -1,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                // Display Selected date in TextView
                etEnterInformation.setText(Strings.formatDate(dayOfMonth, monthOfYear, year))
            },
            c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        )

        // The chosen date is written into the field, which fires the text watcher and stores it in
        // the current type's slot.
        dpd.show()
    }

    private fun sendData() {
        // Requires the pager's adapter to be a MainViewPagerAdapter with a
        // CancelAppointmentStep3Fragment at index 2; otherwise the casts throw.
        val adapter = activity?.findViewById<ViewPager>(R.id.vpAllCA)?.adapter
        val mainViewPagerAdapter = adapter as MainViewPagerAdapter
        val fragment = mainViewPagerAdapter.getFragmentAt(2) as CancelAppointmentStep3Fragment
        // Passes a copy of the list together with the Ref, so the next step works from the same
        // lookup.
        fragment.loadData(listAppointments.toMutableList(), ref)
    }
    /**
     * Only logs when the page becomes visible; neither the field nor the chosen type is reset
     * here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Log.d("check123", "reloading")
        }
    }

    /**
     * Empty, so the call in loadData has no effect. The view model itself is created by viewModels
     * on first use.
     */
    override fun initViewModel() {}

    /**
     * Layout id for BaseFragment. The synthetic view references used above come from this same
     * layout.
     */
    override fun initIdLayoutFragment() = R.layout.fragment_cancel_appointment_step2
}
