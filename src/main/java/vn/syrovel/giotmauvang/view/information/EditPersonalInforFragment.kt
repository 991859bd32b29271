/*
 * Lets a signed-in user edit their stored profile. The saved user record is decoded once, and
 * initViewModel copies its fields into the fragment's own variables. initView then fills the form
 * from those variables, so it relies on initViewModel having run first. The job, blood type and
 * date pickers and the gender and name listeners write back into the same variables, and on update
 * validateAll checks them in order, stopping and scrolling at the first failure. Only when every
 * check passes are the values copied onto the user and sent through the login view model, whose
 * states drive a progress bar and a result dialog.
 */
package vn.syrovel.giotmauvang.view.information

import android.app.Dialog
import android.app.DatePickerDialog
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_edit_personal_infor.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dialog.DialogJob
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation
import vn.syrovel.giotmauvang.view.login.LoginViewModel

class EditPersonalInforFragment : BaseFragment() {
    /**
     * Decoded lazily from the JSON stored under "userInfo", so initViewModel and
     * editPersonalInformation read and change the same instance.
     */
    private val user: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }
    /**
     * Compared against TypeId values in handleHint to pick the identity field's labels and input
     * type.
     */
    private var typeOfIdentify: Int = 0
    private var id_2: String = ""
    private var fullName: String = ""
    /**
     * A value of 0 means no date or a rejected one: initData shows it as an empty field, and
     * validateAll refuses to update.
     */
    private var dobPicked: Long = 0 //milisecond
    /**
     * A value of -1 means no gender chosen yet, and validateAll blocks the update while it stays
     * -1.
     */
    private var gender: Int = -1
    private var job: String = ""
    /**
     * Group code 1 to 4 as set by getBloodType, with 0 for unknown; rhType is 1 or 2, also 0 when
     * unknown.
     */
    private var bloodType: Int = 0
    private var rhType: Int = 0
    /**
     * Its order must match the positions getBloodType decodes and the indexes intBloodType
     * returns, with the unknown label last at index 8.
     */
    private var bloodTypeList: List<String> = listOf("")

    /**
     * Reassigned each time the date picker opens and read only there.
     */
    private lateinit var c: Calendar

    private val loginViewModel by viewModels<LoginViewModel> { ViewModelFactory(requireContext()) }
    /**
     * One SmallDialogView is shared by the success and error dialogs and is created on first use.
     */
    private val dialog by lazy {
        SmallDialogView(requireContext())
    }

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
                resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_UNKNOWN)
        )
        // Missing fields fall back to sentinels: "" for text, -1 for gender, and 0 for the birth
        // date and blood codes. Later checks use these sentinels to tell an unset value from a
        // real one.
        typeOfIdentify = user?.licenseType!!
        id_2 = if (user?.personalId != null) user?.personalId.toString() else ""
        fullName = if (user?.name != null) user?.name.toString() else ""
        dobPicked = if (user?.dob != null) user?.dob!! else 0L
        gender = if (user?.gender != null) user?.gender!! else -1
        job = if (user?.job != null) user?.job.toString() else ""
        bloodType = if (user?.bloodType != null) user?.bloodType!! else 0
        rhType = if (user?.rhType != null) user?.rhType!! else 0

    }

    override fun initView() {
        // A cap of 10 matches the dd/MM/yyyy text the date picker writes.
        etEditBirthDay.limitLength(10)
        etEditIdentify.limitLength(12)
        etEditFullName.limitLength(60)
        // The identity number is shown but not editable, and editPersonalInformation never writes
        // it back.
        etEditIdentify.disableET()
        initData()
    }

    private fun initData() {
        handleHint()
        tvTitleEditJob.setText(Strings.colorTextViewWithBracket(getString(R.string.IHP_USER_JOB), "*"), TextView.BufferType.SPANNABLE)
        etEditIdentify.setText(id_2)
        etEditFullName.setText(fullName)
        if (dobPicked == 0L) {
            etEditBirthDay.setText("")
        }else{
            etEditBirthDay.setText(Times.format(dobPicked, "dd/MM/yyyy"))
        }
        etEditGender.setText(gender.toString())
        etEditJob.setText(job)
        // intBloodType turns the stored codes into a list index. For example, bloodType 2 with
        // rhType 2 gives index 3, the fourth label.
        etEditBloodType.setText(bloodTypeList[intBloodType(bloodType, rhType)])
    }

    override fun clickView() {
        headerChangePersonalInformation.setBackClick { backToHome() }

        // Registered with the fragment as lifecycle owner, so the system back button goes through
        // the same confirmation only while this fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            backToHome()
        }

        btnUpdate.onClick {
            validateAll()
        }

        etEditJob.onClick {
            hideKeyBoard()
            dialogJob()
        }
        etEditBloodType.setClickTextViewAction {
            hideKeyBoard()
            dialogBloodType()
        }
        etEditBirthDay.setClickTextViewAction {
            hideKeyBoard()
            datePickerDialog()
        }

        // The chosen value is stored at once, which lets validateAll's -1 check pass and clears
        // any earlier gender error.
        etEditGender.setGenderCheckChange {
            hideKeyBoard()
            gender = it
            etEditGender.looseError()
        }

        // Revalidating after every change keeps fullName equal to the last valid text, or "" while
        // the text is invalid.
        etEditFullName.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                validateFullName(etEditFullName.text)
            }
        })
    }

    private fun backToHome() {
        val title = resources.getString(R.string.IHP_POPUP_CONFIRM_LEAVE)
        val message = resources.getString(R.string.IHP_NOTE_LOST_INFO)
        val btnMessage = resources.getString(R.string.IHP_BUTTON_ACCEPT)
        // Confirming only pops the back stack; edits are lost because nothing reaches the user
        // object before update.
        dialog2Button(R.drawable.ic_back_form,title, message, btnMessage) {
            findNavController().popBackStack()
        }
    }

    /**
     * Returns false for empty or rejected text and resets fullName to "", so an earlier valid name
     * cannot survive an invalid edit. On success it stores the text and clears the error.
     */
    private fun validateFullName(inputText: String): Boolean {
        if (inputText.isEmpty()) {
            fullName = ""
            etEditFullName.error(resources.getString(R.string.IHP_ENTER_FULL_NAME))
            return false
        } else if (!Validation.validationFullName(inputText)) {
            fullName = ""
            etEditFullName.error(resources.getString(R.string.IHP_INVALID_FULL_NAME))
            return false
        } else {
            fullName = inputText
            etEditFullName.looseError()
        }
        return true
    }

    private fun handleHint() {
        // Any type other than citizen or passport falls to the last branch; only the passport
        // branch sets InputType.TYPE_NULL.
        if (typeOfIdentify == TypeId.CITIZEN.type) {
            etEditIdentify.changeTitle(getString(R.string.IHP_USER_CITIZEN_NO))
            etEditIdentify.changeHint(getString(R.string.IHP_NOTE_ENTER_CITIZEN_NO_12))
            etEditIdentify.changePlaceholder(getString(R.string.IHP_PLCHDER_CITIZEN_NO))
            etEditIdentify.changeInputType(InputType.TYPE_CLASS_NUMBER)
        } else if (typeOfIdentify == TypeId.PASSPORT.type) {
            etEditIdentify.changeTitle(getString(R.string.IHP_USER_PASSPORT_NO))
            etEditIdentify.changeHint(getString(R.string.IHP_NOTE_ENTER_PASSPORT_NO_08))
            etEditIdentify.changePlaceholder(getString(R.string.IHP_PLCHDER_PASSPORT_NO))
            etEditIdentify.changeInputType(InputType.TYPE_NULL)
        } else {
            etEditIdentify.changeTitle(getString(R.string.IHP_USER_ID_NO_))
            etEditIdentify.changeHint(getString(R.string.IHP_NOTE_ENTER_ID_NO_09))
            etEditIdentify.changePlaceholder(getString(R.string.IHP_PLCHDER_ID_NO))
            etEditIdentify.changeInputType(InputType.TYPE_CLASS_NUMBER)
        }
    }

    /**
     * Fields are checked top to bottom, and each failure shows its own error, scrolls the
     * ScrollView to that field and stops, so only the first problem is reported.
     */
    private fun validateAll() {
        //check fullname
        if (!validateFullName(etEditFullName.text)) {
            svEditPersonalInformation.smoothScrollTo(etEditFullName.x.toInt(), etEditFullName.y.toInt())
            return
        }
        //check date of birth
        if (etEditBirthDay.data.isEmpty()) {
            etEditBirthDay.error(getString(R.string.IHP_DOB_EMPTY))
            svEditPersonalInformation.smoothScrollTo(etEditBirthDay.x.toInt(), etEditBirthDay.y.toInt())
            return
        }
        //check gender
        if (gender == -1) {
            etEditGender.error(getString(R.string.IHP_ENTER_GENDER))
            svEditPersonalInformation.smoothScrollTo(etEditGender.x.toInt(), etEditGender.y.toInt())
            return
        }
        //check job
        if (etEditJob.text.toString().isEmpty()) {
            svEditPersonalInformation.smoothScrollTo(rlEditJob.x.toInt(), rlEditJob.y.toInt())
            etEditJob.errorBackground()
            tvErrorEditJob.visible()
            return
        }
        //a rejected date keeps its text but clears dobPicked
        if (dobPicked == 0L) {
            etEditBirthDay.error(getString(R.string.IHP_INVALID_DOB))
            svEditPersonalInformation.smoothScrollTo(etEditBirthDay.x.toInt(), etEditBirthDay.y.toInt())
            return
        }
        //edit info
        editPersonalInformation()
    }

    private fun editPersonalInformation() {
        // userUpdate refers to the same lazy user object, not a copy, so these assignments change
        // it in place; identity fields are left as loaded.
        val userUpdate = user
        userUpdate?.name = fullName
        userUpdate?.dob = dobPicked
        userUpdate?.gender = gender
        userUpdate?.job = job
        userUpdate?.bloodType = bloodType
        userUpdate?.rhType = rhType

        updateProfileUser(userUpdate!!)
    }

    private fun updateProfileUser( user: User){
        // Each press of update starts a new request and attaches a new observer tied to this
        // fragment's lifecycle.
        loginViewModel.updateUserProfile(user).observe(this) { state ->
            handleStateUpdateUserProfile(state)
        }
    }

    private fun handleStateUpdateUserProfile(state: State) {
        // Any other state is ignored.
        when (state) {
            is State.Success -> {
                showSuccessDialog()
            }
            is State.Error -> {
                showErrorDialog()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            else -> {}
        }
    }

    private fun showSuccessDialog() {
        val message = context?.resources?.getString(R.string.IHP_TOAST_INFO_UPDATE_SUCCESS)
        TypeDialog.DIALOG_1_BUTTON.apply {
            this.message = message
            title = context?.resources?.getString(R.string.IHP_HEADER_NOTIFICATION)
            resImage = R.drawable.ic_should_do
            // On success, the button leaves the screen by popping the back stack.
            action = {
                    findNavController().popBackStack()
            }
            btnMessage = context?.resources?.getString(R.string.COMMON_BACK)
        }.let {
            (dialog as Dialog).findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(resources.getColor(R.color.colorButtonText))
            dialog.showDialog(it)
        }
    }

    private fun showErrorDialog() {
        val message = "${context?.resources?.getString(R.string.IHP_ERROR_SOMETHING)}. ${context?.resources?.getString(R.string.IHP_NOTE_CONNECTION_ERROR_2)}"
        TypeDialog.DIALOG_1_BUTTON.apply {
            this.message = message
            title = context?.resources?.getString(R.string.IHP_HEADER_NOTIFICATION)
            resImage = R.drawable.ic_shouldnt_do
            // On error, the button only hides the dialog, so the filled form stays and the user
            // can press update again.
            action = {dialog.hide()}
            btnMessage = context?.resources?.getString(R.string.IHP_GOT_IT)
        }.let {
            (dialog as Dialog).findViewById<TextView>(R.id.tvTitle)
                    .setTextColor(resources.getColor(R.color.colorButtonText))
            dialog.showDialog(it)
        }
    }

    private fun dialogJob() {
        val listJobs = Strings.sortInVietnamese(Constants.jobList)
        val title = resources.getString(R.string.IHP_TITLE_ENTER_JOB)

        val dialogJob = DialogJob(requireContext(), listJobs, title)
        // also, not apply: inside a Dialog receiver the synthetic etEditJob would be looked up in the dialog.
        dialogJob.also {
            // The text and the job variable are set together; the error is cleared only when the
            // resulting text is non-empty.
            it.setClickView { data, _ ->
                etEditJob.setText(data)
                job = data
                if (etEditJob.text.toString() != "") {
                    tvErrorEditJob.gone()
                    etEditJob.validBackground()
                }
            }

            it.show()
        }
    }

    private fun dialogBloodType() {
        val title = resources.getString(R.string.IHP_TITLE_ENTER_BLOOD_TYPE)

        val dialogBloodType = DialogBottom(requireContext(), bloodTypeList, title)
        dialogBloodType.also {
            // The list position, not the label text, decides the stored codes; position 8, the
            // unknown label, resets both to 0.
            it.setClickView { data, position ->
                getBloodType(position)
                etEditBloodType.setText(data)
            }

            it.show()
        }
    }

    private fun datePickerDialog() {
        //get value of etBirthday
        val textFromEdt = etEditBirthDay.data

        // The calendar starts at today. When the field holds text, it is split on "/" into day,
        // month and year, and the month is lowered by 1 because Calendar months start at 0. For
        // example, a month part of 03 becomes Calendar month 2.
        c = Calendar.getInstance()
        if (textFromEdt.isNotEmpty()) {
            val strDate = textFromEdt.split("/")
            c.set(Calendar.YEAR, strDate[2].toInt())
            c.set(Calendar.MONTH, strDate[1].toInt() - 1)
            c.set(Calendar.DAY_OF_MONTH, strDate[0].toInt())
        }

        val listener =
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    etEditBirthDay.setText(Strings.formatDate(day, month, year))
                    val millis = Times.newInstance(year, month, day).timeInMillis
                    validateAge(year, millis)
                }

        val dialog = DatePickerDialog(
                requireContext(),
                -1,
                listener,
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        )
        dialog.show()
    }

    /**
     * Age is the difference of years alone, ignoring month and day, and ageUser carries the picked
     * date in milliseconds. A year 17 years back gives 17 and is rejected, while differences from
     * 18 to 60 inclusive are accepted.
     */
    private fun validateAge(year: Int, ageUser: Long) {
        val yearNow = Calendar.getInstance().get(Calendar.YEAR)
        val currentAge = yearNow - year

        if (currentAge < 18 || currentAge > 60) {
            dobPicked = 0
            etEditBirthDay.error(this.resources.getString(R.string.IHP_INVALID_DOB))
        } else {
            dobPicked = ageUser
            etEditBirthDay.looseError()
        }
    }

    /**
     * For positions 0 to 7, even positions give rhType 1 and odd ones rhType 2, and bloodType is
     * pos / 2 + 1. For example, position 5 gives rhType 2 and bloodType 3.
     */
    private fun getBloodType(pos: Int) {
        when (pos) {
            0 -> {
                rhType = 1
                bloodType = 1
            }
            1 -> {
                rhType = 2
                bloodType = 1
            }
            2 -> {
                rhType = 1
                bloodType = 2
            }
            3 -> {
                rhType = 2
                bloodType = 2
            }
            4 -> {
                rhType = 1
                bloodType = 3
            }
            5 -> {
                rhType = 2
                bloodType = 3
            }
            6 -> {
                rhType = 1
                bloodType = 4
            }
            7 -> {
                rhType = 2
                bloodType = 4
            }
            else -> {
                rhType = 0
                bloodType = 0
            }
        }
    }

    /**
     * Inverse of getBloodType: the index is (bloodType - 1) * 2, plus 1 unless rhType is 1. So
     * rhType 0 also maps to the odd index, and any bloodType outside 1 to 4 gives 8. For example,
     * bloodType 4 with rhType 1 gives 6.
     */
    private fun intBloodType(bloodType: Int, rhType: Int): Int {
        if (bloodType == 1) {
            return if (rhType == 1) {
                0
            } else {
                1
            }
        } else if (bloodType == 2) {
            return if (rhType == 1) {
                2
            } else {
                3
            }
        } else if (bloodType == 3) {
            return if (rhType == 1) {
                4
            } else {
                5
            }
        } else if (bloodType == 4) {
            return if (rhType == 1) {
                6
            } else {
                7
            }
        }
        return 8
    }


    /**
     * This is the layout whose synthetic views, imported above, every method here references.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_edit_personal_infor
    }


}
