/*
 * Shows a submitted blood donation registration as a read-only summary with a QR code. If no user
 * is cached under userInfo, the form from the PUBLIC_FORM argument is shown at once. Otherwise the
 * screen is filled only after a contract request state succeeds and supplies a request id and an
 * English place name. showDetail fills every view, keeps the form for downloadQR and builds the QR
 * content through getContentQr, which reads the requestId field set by
 * handleStateGetContractRequest. Three headers collapse or expand their sections, and both system
 * back and the header back button go to the home screen.
 */
package vn.syrovel.giotmauvang.view.registered_form

import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.addCallback
import androidx.navigation.fragment.findNavController

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_blood_donation_form.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.ContractRequest
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

class BloodDonationFormFragment : BaseFragment() {
    /**
     * Built directly as a field, so each fragment instance gets its own view model.
     */
    private val mainViewModel = RegisteredBloodFormViewModel()
    /**
     * Stays empty until a contract request succeeds; the empty string means "no id yet" to both
     * showDetail and getContentQr.
     */
    private var requestId = ""
    /**
     * Read only when a user is cached and the locale is not Vietnamese.
     */
    private var donatPlace_EN = ""
    private var event: Events? = null
    private var isVietnamese: Boolean = true
    /**
     * Decoded once, on first access, from the PUBLIC_FORM argument; both display paths use this
     * same object.
     */
    private val publicForm: UserSubmitPublic? by lazy {
        JSON.decode(
            arguments?.getString("PUBLIC_FORM"),
            UserSubmitPublic::class.java
        )
    }

    /**
     * Assigned only inside showDetail, which is why downloadQR checks isInitialized before using
     * it.
     */
    private lateinit var currentUserSubmitPublic: UserSubmitPublic

    /**
     * A CacheException is logged and turns into null, which sends the screen down the public-form
     * path.
     */
    private val user: User? by lazy {
        try {
            JSON.decode("${DataAccess.get("userInfo")}", User::class.java)
        } catch (e: BaseException.CacheException) {
            LogCat.e(e.message)
            null
        }
    }

    override fun initViewModel() {
        // The observer is registered only for a cached user; without one, initView shows the form
        // directly and no contract state is handled.
        if (user != null) {
            mainViewModel.getContractRequestAction().observe(this) { state ->
                handleStateGetContractRequest(state)
            }
        }
    }

    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        addMissingSymbol()
        // Expects PUBLIC_FORM to decode to a form; a null value makes the !! throw.
        if (user == null) showDetail(publicForm!!)
    }

    override fun clickView() {
        // Each header toggles its section: when expanded it shows the up arrow and the top-corner
        // background, and when collapsed the down arrow and the plain border.
        tvTitleInformationOfDonorForm.onClick {
            if (clPersonalInformationBDForm.visibility == View.GONE) {
                btnInformationOfDonorForm.setImageResource(R.drawable.io_select_up)
                tvTitleInformationOfDonorForm.setBackgroundResource(R.drawable.bg_border_white_top_corner)
                clPersonalInformationBDForm.visible()
            }else{
                btnInformationOfDonorForm.setImageResource(R.drawable.io_select_down)
                tvTitleInformationOfDonorForm.setBackgroundResource(R.drawable.bg_border_white)
                clPersonalInformationBDForm.gone()
            }
        }

        tvContactInformationForm.onClick {
            if (clPersonalContactBDForm.visibility == View.GONE) {
                btnContactInformationForm.setImageResource(R.drawable.io_select_up)
                clPersonalContactBDForm.visible()
                tvContactInformationForm.setBackgroundResource(R.drawable.bg_border_white_top_corner)
            }else{
                btnContactInformationForm.setImageResource(R.drawable.io_select_down)
                clPersonalContactBDForm.gone()
                tvContactInformationForm.setBackgroundResource(R.drawable.bg_border_white)
            }
        }

        tvRegisterBDForm.onClick {
            if (rvFormQuestionBDForm.visibility == View.GONE) {
                btnRegisterBDForm.setImageResource(R.drawable.io_select_up)
                rvFormQuestionBDForm.visible()
                tvRegisterBDForm.setBackgroundResource(R.drawable.bg_border_white_top_corner)
            }else{
                btnRegisterBDForm.setImageResource(R.drawable.io_select_down)
                rvFormQuestionBDForm.gone()
                tvRegisterBDForm.setBackgroundResource(R.drawable.bg_border_white)
            }
        }

        btnDownloadQRForm.onClick {
            downloadQR()
        }
        // The callback is tied to this fragment's lifecycle and replaces the default back
        // behaviour while the fragment is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
           backToHome()
        }

        headerBDForm.setBackClick {
            backToHome()
        }
    }

    private fun backToHome(){
        findNavController().navigate(R.id.action_bloodDonationForm_to_homeFragment)
    }

    /**
     * Success fills the screen, Loading toggles the progress bar and Error shows only a toast,
     * leaving the views as they were.
     */
    private fun handleStateGetContractRequest(state: State){
        when(state){
            is State.Success -> {
                Log.d("checkmystate1111",state.response.data().toString())
                val contractRequest = JSON.decode(
                    state.response.data(),
                    ContractRequest::class.java
                )
                // If the payload decodes to null, nothing is shown and requestId stays empty.
                contractRequest?.let {
                    requestId = it.bloodContractId
                    donatPlace_EN = it.donatePlace_EN
                    // Runs after both fields are set, so the QR content and the English place name
                    // can use them.
                    showDetail(publicForm!!)
                }
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                Toast.makeText(requireContext(),getString(R.string.IHP_ERROR),Toast.LENGTH_SHORT).show()
            }
            else -> {

            }
        }
    }

    private fun showDetail(form: UserSubmitPublic) {
        // A request id already stored in the form is kept; the fragment's id is copied in only
        // when the form has none.
        if (form.requestId.isEmpty()) {
            form.requestId = requestId
        }
        currentUserSubmitPublic = form
        applyQRPublic(form)
        tvTitleIDNumberBD.context.let {
            tvTitleIDNumberBD.text = Strings.format2Fonts2(
                "${it.resources.getString(R.string.IHP_ID_NO)}: ",
                form.personalId,
                tvTitleIDNumberBD.context
            )
        }

        tvTitleTimeDonate.context.let {
            // The IHP_TO text is inserted as is, lowercased, in place of each dash, so spacing
            // around it must come from the resource; for example, with "to" the value
            // "07:00-11:00" becomes "07:00to11:00".
            val date =  form.donateTime.replace("-",getString(R.string.IHP_TO).lowercase(Locale.ROOT))+ " - "+
                        Times.format(form.donateDate, "dd/MM/yyyy")
            tvTitleTimeDonate.text = Strings.format2Fonts2(
                "${getString(R.string.IHP_TIME)}: ", date,
                it
            )
        }

        var result = ""
        // The English place name is used only for a cached user in a non-Vietnamese locale; the
        // public path always uses the form's own place.
        if (user == null){
            result = form.donatePlace
        }else{
            result = if (isVietnamese){
                form.donatePlace
            }else{
                donatPlace_EN
            }
        }
        tvTitlePlaceBD.context.let {
            tvTitlePlaceBD.text = Strings.format2Fonts2(
                "${getString(R.string.IHP_LOCATION)}: ",
                result,
                it
            )
        }
        tvDonatePlaceBD.text = result
        tvDonateAddressBD.text = "(${form.donateAddress})"

        // Shows the same time range again with the IHP_FROM prefix, and the date goes through
        // Times.formatVNText instead of the fixed dd/MM/yyyy pattern.
        tvDonateTimeBD.text = "${getString(R.string.IHP_FROM).lowercase(Locale.ROOT)} ${form.donateTime.replace("-",getString(R.string.IHP_TO).lowercase(Locale.ROOT))} - ${Times.formatVNText(form.donateDate,requireContext())}"

        tvNameBD.text = form.name

        tvIDBD.text = form.personalId

        // A dob of 0 is treated as unknown and shown as "-".
        tvBirthDayBD.text = if (form.dob != 0L) Times.format(form.dob, "dd/MM/yyyy") else "-"

        // Only 0 and 1 map to a label; any other code shows "-".
        tvGenderBD.text = when (form.gender) {
            0 -> getString(R.string.IHP_OPTION_ID_FEMALE)
            1 -> getString(R.string.IHP_OPTION_MALE)
            else -> "-"
        }
        // Empty strings are shown as "-" so rows are never blank.
        tvJobBD.text = replaceTextForEmpty(form.job)
        tvTempAddBD.text = replaceTextForEmpty(form.address)
        tvMobileBD.text = replaceTextForEmpty(form.phone)
        tvPhoneBD.text = replaceTextForEmpty(form.landline)
        tvEmailUserBD.text = replaceTextForEmpty(form.email)

        // The stored answers are decoded from JSON into a list of Question and passed to the list
        // view to render.
        rvFormQuestionBDForm.createFormAnswers(
            JSON.decodeToList(
                form.userAnswer,
                Array<Question>::class.java
            )
        )
    }

    /**
     * Adds a trailing colon to each field label in the personal and contact sections.
     */
    private fun addMissingSymbol() {
        tvTitleNameBookNow.text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_NAME))
        tvIDNumberBookNow.text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_ID))
        tvTitleDoBBookNow.text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_DOB))
        tvTitleGenderBookNow.text =
            addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_GENDER))
        tvTitleJobBookNow.text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_JOB))
        tvTitleTempAddBookNow.text =
            addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_TEMP_ADD))
        tvMobileNoBookNow.text =
            addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_MOBILE_NO))
        tvPhoneNoBookNow.text =
            addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_PHONE_NO))
        tvTitleEmailBookNow.text =
            addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_EMAIL))
    }

    private fun addSymbolAtLastOfText(text: String): String {
        return "$text:"
    }

    private fun applyQRPublic(form: UserSubmitPublic) {
        Images.qr(ivQrCodeBD, getContentQr(form))
    }

    private fun getContentQr(form: UserSubmitPublic): String {
        with(form) {
            val donatePlace = form.donatePlace
            // The wording here is fixed Vietnamese, whatever isVietnamese is, and the place is
            // always form.donatePlace, so the QR text does not change with the locale.
            val formatedTime = "Từ ${donateTime.replace("-","đến")} - ${Times.format(donateDate, "dd/MM/yyyy")}"
            Log.d("checkrequestID", this@BloodDonationFormFragment.requestId.toString())

            // the fragment's request id wins over the one stored in the form
            val reqID = if (this@BloodDonationFormFragment.requestId != "") this@BloodDonationFormFragment.requestId else form.requestId
            Log.d("checkrequestID", reqID.toString())
            Log.d("checkrequestID","run")
            // The fields are joined with " | ", giving for example "name | id | place | Từ
            // 07:00đến11:00 - 05/03/2024 | reqID"; an empty id leaves a trailing "| " with nothing
            // after it.
            return "$name | $personalId | $donatePlace | $formatedTime | $reqID"
        }
    }

    private fun downloadQR(){
        // Returns silently if showDetail has not run yet, for example while a cached user's
        // contract request is still pending.
        if (!::currentUserSubmitPublic.isInitialized) return
        // The whole form is passed rather than the displayed image, and the Boolean result chooses
        // between the success and failure toast.
        val success = Images.storeImage(requireContext(), currentUserSubmitPublic, null)
        if (success){
            Toast.makeText(requireContext(),resources.getString(R.string.IHP_DOWNLOAD_SUCCESS),Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(requireContext(),resources.getString(R.string.IHP_DOWNLOAD_FAIL),Toast.LENGTH_SHORT).show()
        }
    }

    private fun replaceTextForEmpty(inputText: String): String {
        // Any non-empty text is kept as is, even if it is only spaces.
        return if (inputText.isNotEmpty()) inputText else "-"
    }

    override fun initIdLayoutFragment() = R.layout.fragment_blood_donation_form

}
