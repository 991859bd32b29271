/*
 * Collects the donor's personal details for a registration step: identity number, full name, birth
 * date, gender, job and blood type. loadData stores a UserSubmitPublic and the identity type, then
 * re-runs initViewModel and initView so the form shows the saved values; it needs the view to
 * exist because every step calls requireView. Text watchers, pickers and dialogs keep the private
 * fields personalId, fullName, dobPicked, gender and job in step with the widgets, and most of
 * them end in checkRequiredFullFill, which reports through checkFullFieldCallback. The continue
 * button runs validateAll, which invokes clickNextPage only when every check passes, and
 * getUserSubmitPublic writes the state back into the model as JSON.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part2

import android.app.DatePickerDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dialog.DialogJob
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation

class PersonalInformationFragment : BaseFragment() {
    /**
     * -1 means no gender has been chosen; both validateAll and checkRequiredFullFill treat it as
     * missing.
     */
    private var gender = -1
    private var job: String = ""
    private lateinit var c: Calendar
    /**
     * The owner assigns both callbacks; checkFullFieldCallback receives true only when all five
     * required values checked in checkRequiredFullFill are set.
     */
    var clickNextPage: () -> Unit = {}
    var checkFullFieldCallback: (Fill: Boolean) -> Unit = {}
    private var userSubmitPublic: UserSubmitPublic = UserSubmitPublic()
    /**
     * bloodType and rhType stay 0 until getBloodType maps the chosen list index; 0 is also the
     * result for an unmatched choice.
     */
    private var bloodType: Int = 0
    private var rhType: Int = 0
    private var personalId: String = ""
    private var fullName: String = ""
    private var typeOfIdentify: Int = 0
    /**
     * Birth date in milliseconds; 0L means either not set or rejected by validateAge.
     */
    private var dobPicked: Long = 0L
    /**
     * Holds one empty entry until initViewModel fills it; the order of that list matters because
     * getBloodType decodes by index.
     */
    private var bloodTypeList: List<String> = listOf("")

    override fun initIdLayoutFragment(): Int = R.layout.fragment_personal_information
    override fun initViewModel() {
        bloodTypeList = listOf(
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_A_P),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_A_N),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_B_P),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_B_N),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_AB_P),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_AB_N),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_O_P),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPEO_N),
            resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_UNKNOWN),
        )
        // Copies the saved values out of userSubmitPublic, so the form only shows real data after
        // loadData has replaced the default instance.
        personalId = userSubmitPublic.personalId
        // The saved name is title-cased before it is shown and kept.
        fullName = Strings.convertToTitleCaseIteratingChars(userSubmitPublic.name).toString()
        dobPicked = userSubmitPublic.dob
        gender = userSubmitPublic.gender


    }

    override fun initView() {
        // Reports "not full" first; later validation calls can raise it to true again.
        checkFullFieldCallback(false)
        handleHint()
        requireView().findViewById<TextView>(R.id.tvTitlePickJob).setText(
            Strings.colorTextViewWithBracket(
                getString(R.string.IHP_USER_JOB),
                "*"
            ),
            TextView.BufferType.SPANNABLE
        )

        // A length of 10 fits exactly the dd/MM/yyyy text written below and parsed by
        // datePickerDialog.
        requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).limitLength(10)
        requireView().findViewById<CustomInputField>(R.id.etIdentify).limitLength(12)
        requireView().findViewById<CustomInputField>(R.id.etFullName).limitLength(60)


        // With no saved identity, name or birth date, the form counts as fresh and only gender is
        // reset; the input fields keep whatever text they already show.
        if (personalId.isEmpty() && fullName.isEmpty() && dobPicked == 0L) {
            gender = -1
        } else {
            requireView().findViewById<CustomInputField>(R.id.etIdentify).setText(personalId)
            requireView().findViewById<CustomInputField>(R.id.etFullName).setText(fullName)
            requireView().findViewById<CustomInputField>(R.id.etFullName)
                .changeHint(getString(R.string.IHP_NOTE_ENTER_NAME))
            requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay)
                .setText(Times.format(dobPicked, "dd/MM/yyyy"))
            // The saved gender value is passed to the gender field as text.
            requireView().findViewById<CustomInputField>(R.id.etGender)
                .setText(gender.toString())
        }
    }

    /**
     * Relabels the single identity field for the current typeOfIdentify; any value other than
     * CITIZEN or PASSPORT gets the ID labels, whereas validateID tests ID, then CITIZEN, and
     * validates every other value as a passport.
     */
    private fun handleHint() {
        typeOfIdentify.let {
            if (it == TypeId.CITIZEN.type) {
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeTitle(getString(R.string.IHP_USER_CITIZEN_NO))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeHint(getString(R.string.IHP_NOTE_ENTER_CITIZEN_NO_12))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changePlaceholder(getString(R.string.IHP_PLCHDER_CITIZEN_NO))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeInputType(InputType.TYPE_CLASS_NUMBER)
            } else if (it == TypeId.PASSPORT.type) {
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeTitle(getString(R.string.IHP_USER_PASSPORT_NO))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeHint(getString(R.string.IHP_NOTE_ENTER_PASSPORT_NO_08))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changePlaceholder(getString(R.string.IHP_PLCHDER_PASSPORT_NO))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeInputType(InputType.TYPE_NULL)
            } else {
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeTitle(getString(R.string.IHP_USER_ID_NO_))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeHint(getString(R.string.IHP_NOTE_ENTER_ID_NO_09))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changePlaceholder(getString(R.string.IHP_PLCHDER_ID_NO))
                requireView().findViewById<CustomInputField>(R.id.etIdentify)
                    .changeInputType(InputType.TYPE_CLASS_NUMBER)
            }

        }
    }

    /**
     * Wires the form's listeners; each picker hides the keyboard before opening so the dialog is
     * not covered.
     */
    override fun clickView() = with(requireView()) {

        findViewById<Button>(R.id.btnContinue).onClick {
            validateAll()
        }

        findViewById<SyrovelTextView>(R.id.etPickJob).onClick {
            hideKeyBoard()
            dialogJob()
        }
        findViewById<CustomInputField>(R.id.etBloodType).setClickTextViewAction {

            hideKeyBoard()
            dialogBloodType()

        }
        findViewById<CustomInputField>(R.id.etSelectBirthDay).setClickTextViewAction {

            hideKeyBoard()
            datePickerDialog()

        }
        // The chosen gender is stored and its error cleared at once, but checkRequiredFullFill is
        // not called here, so the full-form callback reflects the new gender only after another
        // field changes.
        findViewById<CustomInputField>(R.id.etGender).setGenderCheckChange {
            hideKeyBoard()
            gender = it
            findViewById<CustomInputField>(R.id.etGender).looseError()
        }
        // Validates on every edit, so personalId is cleared as soon as the text stops being valid
        // and set again once it passes.
        findViewById<CustomInputField>(R.id.etIdentify).doAfterText().addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                validateID(findViewById<CustomInputField>(R.id.etIdentify).text)
            }

        })
        // Same pattern for the name: fullName holds the text only while it passes
        // validateFullName.
        findViewById<CustomInputField>(R.id.etFullName).doAfterText().addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                validateFullName(findViewById<CustomInputField>(R.id.etFullName).text)
            }

        })


    }


    /**
     * Checks the fields top to bottom (identity, name, empty birth date, birth year, gender, job)
     * and stops at the first failure, scrolling the form to that field's position. Only when all
     * pass does it refresh the full-form callback and move to the next page.
     */
    private fun validateAll() {
        val isValidID = validateID(requireView().findViewById<CustomInputField>(R.id.etIdentify).text)
        if (!isValidID) {
            requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                requireView().findViewById<CustomInputField>(R.id.etIdentify).x.toInt(),
                requireView().findViewById<CustomInputField>(R.id.etIdentify).y.toInt()
            )
        } else if (!validateFullName(requireView().findViewById<CustomInputField>(R.id.etFullName).text)) {
            requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                requireView().findViewById<CustomInputField>(R.id.etFullName).x.toInt(),
                requireView().findViewById<CustomInputField>(R.id.etFullName).y.toInt()
            )
        } else {
            // The raw text length separates "nothing entered" from "entered but outside the
            // allowed age", which checkBirthDay then tests through dobPicked.
            val dobFilled = requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).data.length
            if (dobFilled == 0) {
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay)
                    .error(getString(R.string.IHP_DOB_EMPTY))
                requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                    requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).x.toInt(),
                    requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).y.toInt()
                )
            } else if (!checkBirthDay(dobPicked)) {
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay)
                    .error(resources.getString(R.string.IHP_INVALID_DOB))
                requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                    requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).x.toInt(),
                    requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).y.toInt()
                )
            } else if (gender == -1) {
                requireView().findViewById<CustomInputField>(R.id.etGender)
                    .error(getString(R.string.IHP_ENTER_GENDER))
                requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                    requireView().findViewById<CustomInputField>(R.id.etGender).x.toInt(),
                    requireView().findViewById<CustomInputField>(R.id.etGender).y.toInt()
                )
            } else if (requireView().findViewById<SyrovelTextView>(R.id.etPickJob).text.toString().isEmpty()
            ) {
                requireView().findViewById<ScrollView>(R.id.svPersonalInfoForm).smoothScrollTo(
                    requireView().findViewById<RelativeLayout>(R.id.rlPickJob).x.toInt(),
                    requireView().findViewById<RelativeLayout>(R.id.rlPickJob).y.toInt()
                )
                // The job picker is a SyrovelTextView rather than a CustomInputField, so its error
                // is shown through a background change and a separate text view.
                requireView().findViewById<SyrovelTextView>(R.id.etPickJob).errorBackground()
                val tvError = requireView().findViewById<TextView>(R.id.tvErrorJobPI)
                tvError.visible()
            }
            else {
                checkRequiredFullFill()
                setUpNextPage()
            }
        }
    }


    /**
     * Entry point for the host: stores the model and identity type, then rebuilds the labels and
     * field contents from them.
     */
    fun loadData(userSubmitPublic: UserSubmitPublic, typeOfIdentify: Int) {
        LogCat.d("loadData ${JSON.encode(userSubmitPublic)}")
        this.userSubmitPublic = userSubmitPublic
        this.typeOfIdentify = typeOfIdentify
        initViewModel()
        initView()

    }

    /**
     * Compares calendar years only, so month and day are ignored: someone whose birth year is
     * exactly 18 years before the current year passes even if the birthday is still ahead, and a
     * difference of 61 fails.
     */
    private fun checkBirthDay(dob: Long): Boolean {
        val yearNow = Calendar.getInstance().get(Calendar.YEAR)
        val yearOfBirth = Calendar.getInstance().also {
            it.setTimeInMillis(dob)
        }.get(Calendar.YEAR)

        Log.d("checkdobyear", yearOfBirth.toString())
        val validAge = yearNow - yearOfBirth
        return (validAge >= 18) && (validAge <= 60)
    }

    /**
     * clickNextPage only runs when the activity is attached and has a ViewPager with id
     * vpAll. The item index itself is never used.
     */
    private fun setUpNextPage() {
        val viewPagerCurrentItem = activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem?.let {
            activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem
        }
        if (viewPagerCurrentItem != null) {
            clickNextPage()
        }
    }

    /*
        Private fun
    */
    private fun dialogJob() {
        val context = requireContext()
        // The job list is sorted with Vietnamese ordering each time the dialog opens.
        val jobList = Strings.sortInVietnamese(Constants.jobList)
        val dialog = DialogJob(context, jobList, resources.getString(R.string.IHP_TITLE_ENTER_JOB))
        // Picking a job fills the text view and the job field, then clears the job error that
        // validateAll may have shown.
        dialog.setClickView { item: String, _: Int ->
            requireView().findViewById<SyrovelTextView>(R.id.etPickJob).text = item
            job = item
            if (requireView().findViewById<SyrovelTextView>(R.id.etPickJob).text.toString().isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvErrorJobPI).gone()
                requireView().findViewById<SyrovelTextView>(R.id.etPickJob).validBackground()
            }
            checkRequiredFullFill()
        }
        dialog.show()
    }

    private fun dialogBloodType() {
        val context = requireContext()
        val bottomDialog =
            DialogBottom(context, bloodTypeList, resources.getString(R.string.IHP_TITLE_ENTER_BLOOD_TYPE))
        // Only the displayed text is stored here; it is turned into blood and Rh codes later, in
        // getUserSubmitPublic.
        bottomDialog.setClickView { item: String, _: Int ->
            requireView().findViewById<CustomInputField>(R.id.etBloodType).setText(item)
            checkRequiredFullFill()
        }
        bottomDialog.show()
    }


    /*
    Public fun
*/

    fun getUserSubmitPublic(): String {
        // The text is looked up in bloodTypeList; text missing from the list gives -1, which
        // getBloodType maps to 0 and 0.
        val index = bloodTypeList.indexOf(requireView().findViewById<CustomInputField>(R.id.etBloodType).data)
        getBloodType(index)
        // Each assignment copies the fragment's current state, so invalid inputs that cleared
        // personalId or fullName are written out as empty strings.
        userSubmitPublic.licenseType = typeOfIdentify
        userSubmitPublic.personalId = personalId
        userSubmitPublic.name = fullName
        // The birth date is re-parsed from the field's text rather than taken from dobPicked, so a
        // rejected date still ends up in the model.
        userSubmitPublic.dob =
            Times.convertDateToMilis(requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).data)
        userSubmitPublic.gender = gender
        userSubmitPublic.job = job
        userSubmitPublic.bloodType = bloodType
        userSubmitPublic.rhType = rhType
        return JSON.encode(userSubmitPublic)
    }

    /**
     * Each pair of list entries shares a blood type: bloodType is pos / 2 + 1, and rhType is 1 for
     * even and 2 for odd positions. For example, pos 5 gives bloodType 3 and rhType 2, while pos 8
     * (the last entry) and -1 fall to 0 and 0.
     */
    private fun getBloodType(pos: Int) {
        when (pos) {
            0 -> {
                rhType = 1; bloodType = 1
            }
            1 -> {
                rhType = 2; bloodType = 1

            }
            2 -> {
                rhType = 1; bloodType = 2

            }
            3 -> {
                rhType = 2; bloodType = 2

            }
            4 -> {
                rhType = 1; bloodType = 3
            }
            5 -> {
                rhType = 2; bloodType = 3

            }
            6 -> {
                rhType = 1; bloodType = 4

            }

            7 -> {
                rhType = 2; bloodType = 4
            }
            else -> {
                rhType = 0; bloodType = 0
            }


        }

    }

    /**
     * Picks the rule set from typeOfIdentify; on failure it clears personalId, shows the matching
     * error and returns false, and on success it keeps the text and clears the error.
     */
    private fun validateID(inputText: String): Boolean {
        if (typeOfIdentify == TypeId.ID.type) {
            when {
                inputText.isEmpty() -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify).error(resources.getString(R.string.IHP_ENTER_ID_NO))
                    return false
                }
                !Validation.validationID(inputText) -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify)
                        .error(resources.getString(R.string.IHP_INVALID_ID_NO))
                    return false
                }
                else -> {
                    personalId = inputText
                    requireView().findViewById<CustomInputField>(R.id.etIdentify).looseError()
                }
            }
        } else if (typeOfIdentify == TypeId.CITIZEN.type) {
            when {
                inputText.isEmpty() -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify)
                        .error(resources.getString(R.string.IHP_ENTER_CITIZEN_NO))
                    return false
                }
                !Validation.validationCitiZend(inputText) -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify)
                        .error(resources.getString(R.string.IHP_INVALID_CITIZEN_NO))
                    return false
                }
                else -> {
                    personalId = inputText
                    requireView().findViewById<CustomInputField>(R.id.etIdentify).looseError()
                }
            }
        } else {
            when {
                inputText.isEmpty() -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify)
                        .error(resources.getString(R.string.IHP_ENTER_PASSPORT_NO))
                    return false
                }
                !Validation.validationPassport(inputText) -> {
                    personalId = ""
                    requireView().findViewById<CustomInputField>(R.id.etIdentify)
                        .error(resources.getString(R.string.IHP_INVALID_PASSPORT_NO))
                    return false
                }
                else -> {
                    personalId = inputText
                    requireView().findViewById<CustomInputField>(R.id.etIdentify).looseError()
                }
            }
        }
        // Reached only after a successful branch, since every failing branch has already returned.
        checkRequiredFullFill()
        return true
    }

    /**
     * On an empty or invalid name, fullName is cleared so checkRequiredFullFill sees the form as
     * incomplete.
     */
    private fun validateFullName(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                fullName = ""
                requireView().findViewById<CustomInputField>(R.id.etFullName)
                    .error(resources.getString(R.string.IHP_ENTER_FULL_NAME))
                return false

            }
            !Validation.validationFullName(inputText) -> {
                fullName = ""
                requireView().findViewById<CustomInputField>(R.id.etFullName)
                    .error(resources.getString(R.string.IHP_INVALID_FULL_NAME))
                return false

            }
            else -> {
                fullName = inputText
                requireView().findViewById<CustomInputField>(R.id.etFullName).looseError()
            }
        }
        checkRequiredFullFill()
        return true

    }

    private fun datePickerDialog() {
        // With no date entered yet, the picker opens on the current day.
        if (requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).data.isEmpty()) {
            c = Calendar.getInstance()
        } else {
            c = Calendar.getInstance()
            // The field holds the date as dd/MM/yyyy
            val (daySpilt, monthSpilt, yearSpilt) = requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).data.split(
                "/"
            )
            // The destructuring needs at least three parts, and Integer.parseInt throws on text
            // that is not a number.
            c.set(Calendar.YEAR, Integer.parseInt(yearSpilt))
            // Calendar months are zero-based, so a stored "05" becomes 4.
            c.set(Calendar.MONTH, Integer.parseInt(monthSpilt) - 1)
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(daySpilt))
        }
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val context = requireContext()
        DatePickerDialog(
            context, -1, { _, year, monthOfYear, dayOfYear ->
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay)
                    .setText(Strings.formatDate(dayOfYear, monthOfYear, year))
                // monthOfYear from the dialog is zero-based and is passed on unchanged to both
                // formatDate and Times.newInstance.
                val ageUser = Times.newInstance(year, monthOfYear, dayOfYear).timeInMillis
                validateAge(year, ageUser)

            }, year, month, day
        ).show()
    }

    /**
     * Accepts the date when the current year minus the birth year lies between 18 and 60
     * inclusive; otherwise dobPicked is reset to 0L so the form counts as incomplete.
     */
    private fun validateAge(year: Int, ageUser: Long) {
        val yearOfBirth: Int = year
        val yearNow = Calendar.getInstance().get(Calendar.YEAR)
        val validAge = yearNow - yearOfBirth
        if ((validAge < 18) || validAge > 60) {
            dobPicked = 0L
            requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay)
                .error(resources.getString(R.string.IHP_INVALID_DOB))
        } else {
            dobPicked = ageUser
            requireView().findViewById<CustomInputField>(R.id.etSelectBirthDay).looseError()
        }
        checkRequiredFullFill()

    }

    /**
     * Blood type is not one of the required values, so the callback can report a full form while
     * no blood type is chosen.
     */
    private fun checkRequiredFullFill() {
        if (personalId != "" && fullName != "" && job != "" && gender != -1 && dobPicked != 0L) {
            checkFullFieldCallback(true)
            Log.d("checkcallbakc", "$personalId and $fullName and $job abd $gender")
        } else {
            checkFullFieldCallback(false)
        }
    }
}
