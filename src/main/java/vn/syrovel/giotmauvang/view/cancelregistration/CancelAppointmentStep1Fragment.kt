/*
 * Step one of cancelling an appointment: the user chooses how to look up their booking (phone,
 * personal ID, date of birth or email), enters a value, and on a valid search the matching
 * SearchCondition is passed to the step-two fragment in the host activity's ViewPager. The fields
 * type, filter and filterValue are shared state: type selects the filter key in handleEditText,
 * and the text watcher keeps filterValue equal to the input box. The order is choose type, edit
 * text, then search; the search validates the value against the current filter before sendData
 * runs and the pager moves. checkFullFieldCallback lets the host learn whether step one currently
 * holds a valid value.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottomNewUI
import vn.syrovel.giotmauvang.model.SearchCondition
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation

class CancelAppointmentStep1Fragment : BaseFragment() {
    /**
     * Seeds the date picker's start date; it is assigned at the top of datePickerDialog before any
     * read, so lateinit never fails there.
     */
    private lateinit var c: Calendar
    /**
     * Lookup key put into SearchCondition and switched on by validateFilterValue; the default
     * "phone" matches the default type 1.
     */
    private var filter = "phone"
    /**
     * Raw text of the input box, copied on every edit by handleEditAction; for dates it stays in
     * slash form until getCondition converts it.
     */
    private var filterValue = ""
    /**
     * Lookup type code: 1 phone, 2 personal ID, 3 date of birth; handleEditText treats any other
     * value as email.
     */
    private var type = 1
    /**
     * The first initView shows the type chooser; later initView calls skip it and reopen the input
     * box for the last chosen type.
     */
    private var firstTime = true
    /**
     * An average year of about 365.24 days in milliseconds, used only to start the date picker a
     * whole number of years back.
     */
    private val milliSecondPerYear = 31556926000L
    /**
     * Host hook, a no-op until set; it gets false on first init and the validation result on each
     * search that reaches validation.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_cancel_appointment_step1
    }

    override fun initView() {
        // First display: report step one as incomplete and show only the type chooser.
        if (firstTime) {
            checkFullFieldCallback(false)
            requireView().findViewById<TextView>(R.id.tvTitleTypeLookup).visible()
            requireView().findViewById<ConstraintLayout>(R.id.clTypeInformation).visible()
            requireView().findViewById<TextView>(R.id.tvInputInformation).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).gone()
            requireView().findViewById<Button>(R.id.btnSearchInfor).gone()
            firstTime = false
        } else {
            // Later displays restore the input mode for the stored type before the search box is
            // shown again.
            handleEditText(type)
            requireView().findViewById<TextView>(R.id.tvTitleTypeLookup).gone()
            requireView().findViewById<ConstraintLayout>(R.id.clTypeInformation).gone()
            requireView().findViewById<TextView>(R.id.tvInputInformation).visible()
            requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).visible()
            requireView().findViewById<Button>(R.id.btnSearchInfor).visible()
        }
        requireView().findViewById<ImageView>(R.id.btnCalendarII).gone()
    }

    override fun initViewModel() {

    }

    override fun clickView() {
        // The four chooser rows map to type codes 1 to 4 in the same order handleEditText switches
        // on.
        requireView().findViewById<LinearLayout>(R.id.llTypePhone).onClick {
            handleSearchBar(1)
        }
        requireView().findViewById<LinearLayout>(R.id.llTypeID).onClick {
            handleSearchBar(2)
        }
        requireView().findViewById<LinearLayout>(R.id.llTypeDoB).onClick {
            handleSearchBar(3)
        }
        requireView().findViewById<LinearLayout>(R.id.llTypeEmail).onClick {
            handleSearchBar(4)
        }
        requireView().findViewById<Button>(R.id.btnSearchInfor).onClick {
            handleSearchInfor()
        }
        // The dropdown switches type from the input screen without going back to the chooser.
        requireView().findViewById<LinearLayout>(R.id.llDropDown).onClick {
            hideKeyBoard()
            dialogType()
        }
        requireView().findViewById<ImageView>(R.id.btnCalendarII).onClick {
            hideKeyBoard()
            datePickerDialog()
        }
        // afterTextChanged also fires for programmatic setText, so picker results and the dialog's
        // clear both pass through handleEditAction.
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                handleEditAction()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
    }

    /**
     * An empty value gets the generic missing-info message without calling the type validators or
     * the callback; only a value that passes validation advances the pager.
     */
    private fun handleSearchInfor() {
        if (filterValue.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvErrorII).text = resources.getString(R.string.IHP_ENTER_MISS_INFO)
            requireView().findViewById<TextView>(R.id.tvErrorII).visible()
        } else if (checkRequiredFillViewPager())
            setUpNextPage()

    }


    /**
     * Syncs filterValue and clears any error state on every edit, so an error stays visible only
     * until the next change.
     */
    private fun handleEditAction(){
        filterValue = requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).text.toString()
        requireView().findViewById<TextView>(R.id.tvErrorII).gone()
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).validBackground()
    }
    private fun handleHintText(dobType: Boolean){
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).typeface = Typeface.DEFAULT
    }


    /**
     * Leaves the chooser for the input screen and records the type so later initView and
     * dialogType calls reuse it.
     */
    private fun handleSearchBar(t: Int) {
        requireView().findViewById<TextView>(R.id.tvTitleTypeLookup).gone()
        requireView().findViewById<ConstraintLayout>(R.id.clTypeInformation).gone()
        requireView().findViewById<TextView>(R.id.tvInputInformation).visible()
        requireView().findViewById<RelativeLayout>(R.id.rlSearchBox).visible()
        requireView().findViewById<Button>(R.id.btnSearchInfor).visible()
        type = t
        handleEditText(t)

    }

    private fun handleEditText(type: Int) {
        // Input is re-enabled first because the date-of-birth branch disables it; without this,
        // switching away from that type would leave the box uneditable.
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isFocusable = true
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isFocusableInTouchMode = true
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isEnabled = true
        requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isClickable = true

        when (type) {
            1 -> {
                filter = "phone"
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).inputType = InputType.TYPE_CLASS_PHONE
                requireView().findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.image_phone)
                requireView().findViewById<ImageView>(R.id.btnCalendarII).gone()
            }
            2 -> {
                filter = "personalId"
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).inputType = InputType.TYPE_CLASS_TEXT
                requireView().findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.image_id_card)
                requireView().findViewById<ImageView>(R.id.btnCalendarII).gone()
            }

            3 -> {
                // date of birth is only picked through the calendar dialog
                filter = "dob"
                // Typing is blocked for this type, so text arrives only from the date picker's
                // setText.
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isFocusable = false
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isFocusableInTouchMode = false
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isEnabled = false
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).isClickable = false
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).inputType = InputType.TYPE_DATETIME_VARIATION_DATE
                requireView().findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_calendar_outline_blue)
                requireView().findViewById<ImageView>(R.id.btnCalendarII).visible()
            }
            else -> {
                filter = "email"
                // Combines the text class with the email variation so the keyboard offers an email
                // layout.
                requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                requireView().findViewById<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_email)
                requireView().findViewById<ImageView>(R.id.btnCalendarII).gone()
            }
        }
    }


    private fun dialogType() {
        val data = listOf(
            resources.getString(R.string.IHP_PHONE),
            resources.getString(R.string.IHP_USER_ID_NO),
            resources.getString(R.string.IHP_DOB),
            resources.getString(R.string.IHP_USER_EMAIL)
        )
        // The current type is handed to the dialog along with the four labels and the title.
        val dialogTypeLookup = DialogBottomNewUI(requireContext(), data, resources.getString(R.string.IHP_CHOOSE_FOR_SEARCHING), type)
        dialogTypeLookup.setClickView { _, position ->
            type = position
            handleEditText(type)
            // Clearing the box goes through the watcher and empties filterValue, so a value typed
            // for the previous type is never checked against the new filter.
            requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).setText("")
        }
        dialogTypeLookup.show()
    }


    /**
     * sendData runs before the page change so step two already holds the condition when it becomes
     * current.
     */
    private fun setUpNextPage() {
        sendData()
        activity?.findViewById<ViewPager>(R.id.vpAllCA)?.currentItem = 1
        activity?.findViewById<ViewPager>(R.id.vpAllCA)?.currentItem = 1

        // Updates the activity's step indicator: step one is shown as done and step two's label
        // becomes the bold one.
        activity?.findViewById<ProgressBar>(R.id.pbStepCA)?.progress = 100
        activity?.findViewById<ImageView>(R.id.ivCheckFinish)?.setImageResource(R.drawable.ic_tick)
        activity?.findViewById<ImageView>(R.id.ivCheckFinish)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        activity?.findViewById<ImageView>(R.id.ivCheckFinish)?.setBackgroundResource(R.drawable.circle_view_blue)
        activity?.findViewById<ImageView>(R.id.ivAuthenticate)?.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
        activity?.findViewById<ImageView>(R.id.ivAuthenticate)?.setBackgroundResource(R.drawable.circle_view_selected)
        activity?.findViewById<TextView>(R.id.tvStep)?.typeface = Typeface.DEFAULT
        activity?.findViewById<TextView>(R.id.tvStep2)?.typeface = Typeface.DEFAULT_BOLD
        activity?.findViewById<TextView>(R.id.tvStep3)?.typeface = Typeface.DEFAULT
    }

    /**
     * Only the date-of-birth value is reformatted, to the yyyy-MM-dd pattern; other values are
     * sent as typed, and both trailing fields are empty strings.
     */
    fun getCondition(): SearchCondition {
        val filterValueFormat = if (filter == "dob") convertFormat(filterValue) else filterValue
        return SearchCondition(filter, filterValueFormat, "", "")
    }

    private fun checkRequiredFillViewPager(): Boolean {
        // Validation also shows or hides tvErrorII, so the callback and the on-screen error always
        // reflect the same result.
        val status = validateFilterValue(filterValue)
        checkFullFieldCallback(status)
        return status
    }


    private fun datePickerDialog() {
        // Reuses the same four date checks as validateFilterValue; only text passing them is split
        // on "/" as day, month, year.
        if (Validation.isValidDate(filterValue) && Validation.isNumber(filterValue.replace("/", "")) && filterValue.length <= 10 && filterValue.length >= 8) {
            val dateSplit = filterValue.split("/")
            c = Calendar.getInstance()
            c.set(Calendar.YEAR, dateSplit[2].toInt())
            // Calendar months are zero-based, so "05/03/1990" gives month index 2, day 5, year
            // 1990.
            c.set(Calendar.MONTH, dateSplit[1].toInt() - 1)
            c.set(Calendar.DAY_OF_MONTH, dateSplit[0].toInt())
        } else {
            // no valid date entered yet: start the picker 18 years back
            c = Calendar.getInstance()
            // 18 × 31556926000 ms = 568024668000 ms back from now; the Int times Long product is
            // computed as a Long, so it does not overflow.
            c.timeInMillis = System.currentTimeMillis() - 18 * milliSecondPerYear
        }
        // The picker's month argument is zero-based and is passed to Strings.formatDate in that
        // form; the resulting setText goes through the text watcher.
        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            requireView().findViewById<SyrovelEditText>(R.id.etInputInformation).setText(Strings.formatDate(dayOfMonth, month, year))
        }
        val datePicker = DatePickerDialog(
            requireContext(),
            -1,
            dateSetListener,
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    /**
     * Parses the stored date text into milliseconds, then formats it with the yyyy-MM-dd pattern
     * for the search condition.
     */
    private fun convertFormat(date: String): String{
        val mls = Times.convertDateToMilis(date)
        return Times.format(mls,"yyyy-MM-dd")
    }

    /**
     * Each branch either sets and shows an error message and returns false, or hides the error and
     * returns true.
     */
    private fun validateFilterValue(inputText: String): Boolean {
        return when (filter) {
            "phone" -> {
                if (!Validation.validatePhone(inputText)) {
                    requireView().findViewById<TextView>(R.id.tvErrorII).text = resources.getString(R.string.IHP_INVALID_MOBILE_NO)
                    requireView().findViewById<TextView>(R.id.tvErrorII).visible()
                    return false
                }
                requireView().findViewById<TextView>(R.id.tvErrorII).gone()
                return true
            }

            "personalId" -> {
                // Only the length is checked, 8 to 12 characters inclusive: a 9-character ID
                // passes, a 13-character one fails, and any characters are accepted.
                if (inputText.length < 8 || inputText.length > 12) {
                    requireView().findViewById<TextView>(R.id.tvErrorII).text = resources.getString(R.string.IHP_ID_NO_INVALID)
                    requireView().findViewById<TextView>(R.id.tvErrorII).visible()
                    return false
                }
                requireView().findViewById<TextView>(R.id.tvErrorII).gone()
                return true
            }

            "dob" -> {
                // Requires a valid date, only digits once slashes are removed, and 8 to 10
                // characters, e.g. "05/03/1990" has 10 characters.
                if (Validation.isValidDate(inputText) && Validation.isNumber(inputText.replace("/", "")) && inputText.length <= 10 && inputText.length >= 8) {
                    requireView().findViewById<TextView>(R.id.tvErrorII).gone()
                    return true
                }
                requireView().findViewById<TextView>(R.id.tvErrorII).text = resources.getString(R.string.IHP_INVALID_DATE)
                requireView().findViewById<TextView>(R.id.tvErrorII).visible()
                return false
            }


            else -> {
                // The else branch covers "email" and any other filter value.
                if (!Validation.validationEmail(inputText)) {
                    requireView().findViewById<TextView>(R.id.tvErrorII).text = resources.getString(R.string.IHP_INVALID_EMAIL)
                    requireView().findViewById<TextView>(R.id.tvErrorII).visible()
                    return false
                }
                requireView().findViewById<TextView>(R.id.tvErrorII).gone()
                return true
            }
        }
    }

    /**
     * Requires the activity's pager adapter to be a MainViewPagerAdapter whose page at index 1 is
     * the step-two fragment; the plain as casts throw otherwise.
     */
    private fun sendData() {
        val adapter = activity?.findViewById<ViewPager>(R.id.vpAllCA)?.adapter as MainViewPagerAdapter
        val frg = adapter.getFragmentAt(1) as CancelAppointmentStep2Fragment
        frg.loadData(getCondition())
    }
}
