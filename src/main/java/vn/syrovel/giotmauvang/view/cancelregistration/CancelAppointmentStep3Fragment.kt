/*
 * Shows a user's blood-donation appointments and lets them cancel one, either from a list row or
 * from a detail view that also shows a QR code. loadData must run first: it stores the shared
 * appointment list and the Ref used in every cancel request, then initView builds the list.
 * Tapping a row calls showDetail, which records currentAppointment and fills the detail views; the
 * unregister and QR-download buttons depend on that value. A cancel goes through a confirmation
 * dialog, then mainViewModel.cancelRegisterPublic, whose states handleSateUnRegister interprets.
 * After a successful cancel the item is removed from the list, and the fragment either navigates
 * away or redraws the list.
 */
package vn.syrovel.giotmauvang.view.cancelregistration

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.custom.QuestListView
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Appointment
import vn.syrovel.giotmauvang.model.CancelRequest
import vn.syrovel.giotmauvang.model.QrUser
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.Ref
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

class CancelAppointmentStep3Fragment : BaseFragment() , Images.IAlreadyImage{
    /**
     * Both Images.IAlreadyImage callbacks are empty, so this fragment takes no action when they
     * fire.
     */
    override fun error() {
    }

    override fun success() {
    }
    var clickView :(clickType : String, valueChange: Int) ->  Unit = { s: String, i: Int -> }
    /**
     * Starts with one default Appointment, so the list counts as non-empty until loadData replaces
     * it.
     */
    var listAppointments : MutableList<Appointment> = mutableListOf(Appointment())

    /**
     * Set only by showDetail; the unregister and download buttons read it, so pressing them before
     * any row was opened throws UninitializedPropertyAccessException.
     */
    private lateinit var currentAppointment : Appointment
    /**
     * One instance lives with the fragment and serves every cancel request it sends.
     */
    val mainViewModel: RegisteredBloodFormViewModel = RegisteredBloodFormViewModel()
    private var isVietnamese = true
    /**
     * Assigned in loadData and read as ref.ref when unRegisterForm builds a CancelRequest, so
     * loadData has to come before any cancel.
     */
    private lateinit var ref: Ref
    /**
     * Puts the screen back in list mode: either the list or the "no appointment" text, with the
     * detail scroll view and unregister bar hidden. It also builds a fresh adapter each time and
     * is rerun after a row is cancelled.
     */
    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        if(listAppointments.isNotEmpty()){
            requireView().findViewById<TextView>(R.id.tvNoAppointment).gone()
            requireView().findViewById<RecyclerView>(R.id.rvAppointment).visible()
        }else{
            requireView().findViewById<TextView>(R.id.tvNoAppointment).visible()
            requireView().findViewById<RecyclerView>(R.id.rvAppointment).gone()
        }
        requireView().findViewById<TextView>(R.id.tvAppointmentLists).visible()

        requireView().findViewById<ScrollView>(R.id.svBloodDonation).gone()
        requireView().findViewById<LinearLayout>(R.id.llUnRegisterBD).gone()
        initRecyclerReceive()
        addMissingSymbol()

    }
    /**
     * Appends a colon to each detail label; showDetail later replaces the ID label's text with
     * label plus ID number.
     */
    private fun addMissingSymbol(){
        requireView().findViewById<TextView>(R.id.tvTitleNameBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_NAME))
        requireView().findViewById<TextView>(R.id.tvTitleIDNumberBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_ID_NO))
        requireView().findViewById<TextView>(R.id.tvTitleDoBBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_DOB))
        requireView().findViewById<TextView>(R.id.tvTitleGenderBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_GENDER))
        requireView().findViewById<TextView>(R.id.tvTitleJobBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_JOB))
        requireView().findViewById<TextView>(R.id.tvTitleTempAddBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_TEMP_ADD))
        requireView().findViewById<TextView>(R.id.tvMobileNoBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_MOBILE_NO))
        requireView().findViewById<TextView>(R.id.tvPhoneNoBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_PHONE_NO))
        requireView().findViewById<TextView>(R.id.tvTitleEmailBD).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_EMAIL))
    }

    /**
     * Example: "Email" becomes "Email:".
     */
    private fun addSymbolAtLastOfText(s: String): String {
        return "$s:"
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_cancel_appointment_step3
    }

    override fun initViewModel() {
    }

    /**
     * Keeps the passed list object itself, not a copy, so removals made after a cancel also change
     * the caller's list.
     */
    fun loadData(list : MutableList<Appointment>, r: Ref){
        listAppointments = list
        this.ref  = r
        initViewModel()
        initView()
    }

    /**
     * Each header toggles its section from that section's current visibility, switching the arrow
     * icon and the header background (top-corner border when open, full border when closed).
     */
    override fun clickView() {
        requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonor).onClick {
            if (requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationBD).visibility == View.GONE) {
                requireView().findViewById<ImageView>(R.id.btnInformationOfDonor).setImageResource(R.drawable.io_select_up)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationBD).visible()
                requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonor)
                    .setBackgroundResource(R.drawable.bg_border_white_top_corner)
            } else {
                requireView().findViewById<ImageView>(R.id.btnInformationOfDonor).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationBD).gone()
                requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonor)
                    .setBackgroundResource(R.drawable.bg_border_white)

            }
        }
        requireView().findViewById<TextView>(R.id.tvContactInformation).onClick {
            if (requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactBD).visibility == View.GONE) {
                requireView().findViewById<ImageView>(R.id.btnContactInformation).setImageResource(R.drawable.io_select_up)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactBD).visible()
                requireView().findViewById<TextView>(R.id.tvContactInformation)
                    .setBackgroundResource(R.drawable.bg_border_white_top_corner)

            } else {
                requireView().findViewById<ImageView>(R.id.btnContactInformation).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactBD).gone()
                requireView().findViewById<TextView>(R.id.tvContactInformation).setBackgroundResource(R.drawable.bg_border_white)

            }
        }
        requireView().findViewById<TextView>(R.id.tvRegisterForm).onClick {
            if (requireView().findViewById<QuestListView>(R.id.rvFormQuestionBD).visibility == View.GONE) {
                requireView().findViewById<ImageView>(R.id.btnRegisterForm).setImageResource(R.drawable.io_select_up)

                requireView().findViewById<QuestListView>(R.id.rvFormQuestionBD).visible()
                requireView().findViewById<TextView>(R.id.tvRegisterForm)
                    .setBackgroundResource(R.drawable.bg_border_white_top_corner)
            } else {
                requireView().findViewById<ImageView>(R.id.btnRegisterForm).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<QuestListView>(R.id.rvFormQuestionBD).gone()
                requireView().findViewById<TextView>(R.id.tvRegisterForm).setBackgroundResource(R.drawable.bg_border_white)
            }
        }
        // Type 2 marks a cancel from the detail view, which always navigates back after success.
        requireView().findViewById<Button>(R.id.btnUnRegisterBD).onClick {
            unRegisterForm(currentAppointment,2)
        }
        requireView().findViewById<Button>(R.id.btnDownloadQR).onClick {
            downloadQR()
        }
    }
    /**
     * storeImage gets null and the current appointment, and its boolean result picks the success
     * or failure toast.
     */
    private fun downloadQR(){
        if(Images.storeImage(requireContext(),null,currentAppointment)){
            Toast.makeText(requireContext(),
                resources.getString(R.string.IHP_DOWNLOAD_SUCCESS),Toast.LENGTH_SHORT).show()
        }else{
            Toast.makeText(requireContext(),
                resources.getString(R.string.IHP_DOWNLOAD_FAIL),Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Row taps open the detail view; a row's delete action starts a type 1 cancel for that
     * appointment.
     */
    private fun initRecyclerReceive() {
        val adapter = AppointmentAdapter(requireContext(), listAppointments)
        adapter.onItemClicked = {
            showDetail(it)
        }
        adapter.onItemClickedDelete = {
            unRegisterForm(it,1)
        }
        requireView().findViewById<RecyclerView>(R.id.rvAppointment).apply {
            this.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.rvAppointment).apply {
            this.layoutManager = LinearLayoutManager(this@CancelAppointmentStep3Fragment.context, RecyclerView.VERTICAL, false)
        }
    }


    /**
     * Switches to detail mode, stores the chosen appointment for the buttons, and fills every
     * detail field from it.
     */
    private fun showDetail(it: Appointment) {
        currentAppointment = it
        requireView().findViewById<TextView>(R.id.tvAppointmentLists).gone()
        requireView().findViewById<RecyclerView>(R.id.rvAppointment).gone()
        requireView().findViewById<ScrollView>(R.id.svBloodDonation).visible()
        requireView().findViewById<LinearLayout>(R.id.llUnRegisterBD).visible()
        applyQRPublic(it)
        val isVi = LocaleHelper.isVietnamese(requireContext())
        // Overwrites the plain label set by addMissingSymbol with "label: " followed by the ID
        // number in a second font.
        requireView().findViewById<TextView>(R.id.tvTitleIDNumberBD).text = Strings.format2Fonts2(
            "${requireView().findViewById<TextView>(R.id.tvTitleIDNumberBD).context.resources.getString(R.string.IHP_ID_NO)}: ",
            it.personalId,
            requireView().findViewById<TextView>(R.id.tvTitleIDNumberBD).context
        )
        // Every hyphen in donateTime becomes the lowercase localized "to" string, then " - " and
        // the date formatted dd/MM/yyyy are appended.
        requireView().findViewById<TextView>(R.id.tvTitleTimeDonate).text = Strings.format2Fonts2("${ this.getString(R.string.IHP_TIME)}: ",
            "${it.donateTime.replace("-", this.getString(R.string.IHP_TO).lowercase())} - ${
                Times.format(
                    it.donateDate,
                    "dd/MM/yyyy"
                )
            }",
            requireView().findViewById<TextView>(R.id.tvTitleTimeDonate).context
        )
        // The locale is read again here: the Vietnamese place name is used under Vietnamese,
        // donatePlace_EN otherwise.
        val place = if(isVi) it.donatePlace else it.donatePlace_EN
        requireView().findViewById<TextView>(R.id.tvTitlePlaceBD)
            .text =  Strings.format2Fonts2(
            "${ this.getString(R.string.IHP_LOCATION)}: ",
            place,
            requireView().findViewById<TextView>(R.id.tvTitlePlaceBD).context
        )
        requireView().findViewById<TextView>(R.id.tvDonatePlaceBD).text = place
        requireView().findViewById<TextView>(R.id.tvDonateAddressBD).text = "(${it.donateAddress})"
        requireView().findViewById<TextView>(R.id.tvDonateTimeBD).text = "${this.getString(R.string.IHP_FROM).lowercase()} ${it.donateTime.replace("-", this.getString(R.string.IHP_TO).lowercase())} - ${
            Times.formatVNText(
                it.donateDate,
                requireContext()
            )
        }"

        requireView().findViewById<TextView>(R.id.tvNameBD).text = it.name
        requireView().findViewById<TextView>(R.id.tvIDBD).text = it.personalId
        requireView().findViewById<TextView>(R.id.tvBirthDay).text = Times.format(it.dob, "dd/MM/yyyy")
        // Gender code 0 shows the female label, 1 the male label, and any other value shows "-".
        requireView().findViewById<TextView>(R.id.tvGenderBD).text = when(it.gender){
            0 -> this.getString(R.string.IHP_OPTION_ID_FEMALE)
            1 -> this.getString(R.string.IHP_OPTION_MALE)
            else -> "-"
        }
        // Empty optional fields show "-" instead of blank text.
        requireView().findViewById<TextView>(R.id.tvJobBD).text = it.job.replaceTextForEmpty()
        requireView().findViewById<TextView>(R.id.tvTempAddBD).text = it.address.replaceTextForEmpty()
        requireView().findViewById<TextView>(R.id.tvMobileBD).text = it.phone.replaceTextForEmpty()
        requireView().findViewById<TextView>(R.id.tvPhoneBD).text = it.landline.replaceTextForEmpty()
        requireView().findViewById<TextView>(R.id.tvEmailUserBD).text = it.email.replaceTextForEmpty()
        // The stored answers are JSON, decoded into an array of Question to rebuild the filled-in
        // form.
        requireView().findViewById<QuestListView>(R.id.rvFormQuestionBD).createFormAnswers(JSON.decodeToList(it.userAnswer,Array<Question>::class.java))

    }
    /**
     * Only a zero-length string is replaced: "" gives "-", while "  " is returned unchanged.
     */
    private fun  String.replaceTextForEmpty(): String{
        return if(this.isNotEmpty()) this
        else "-"
    }
    /**
     * Builds the QR payload from the appointment and draws it into ivQrCodeBD.
     */
    private fun applyQRPublic(form : Appointment){
        QrUser(form.bloodContractId).apply {
            val content = getContentQr(form)
            Images.qr(requireView().findViewById<ImageView>(R.id.ivQrCodeBD),content)
        }

    }

    /**
     * The payload always uses fixed Vietnamese words ("Từ", "đến") and the Vietnamese place name,
     * whatever the app locale. Fields are joined as name | personalId | place | time text |
     * bloodContractId.
     */
    private fun getContentQr(form: Appointment):String{
        val donatePlace = form.donatePlace
        val donateRegisterTime = "Từ ${form.donateTime.replace("-","đến")} - ${Times.format(form.donateDate,"dd/MM/yyyy")}"
        return "${form.name} | ${form.personalId} | ${donatePlace} | $donateRegisterTime | ${form.bloodContractId}"
    }

    /**
     * Configures the TypeDialog.DIALOG_2_BUTTON value with the delete texts and image, then shows
     * it in a SmallDialogView. The request is built when the dialog is set up, but it is sent only
     * when the confirm action runs.
     */
    private fun unRegisterForm(form: Appointment,type: Int) {
        TypeDialog.DIALOG_2_BUTTON.apply{
            this.setTitle(resources.getString(R.string.IHP_POPUP_DELETE_FORM))
            this.setMessage(resources.getString(R.string.IHP_NOTE_CONFIRM_DELETE_FORM))
            this.setBtnMessage(resources.getString(R.string.IHP_BUTTON_CONFIRM))
            this.setResImage(R.drawable.image_unregister_form)
            val request = CancelRequest(form.bloodContractId,ref.ref)
            this.setAction {
                // The fragment is the LiveData owner, and each confirmation adds a new observer
                // for that call's states.
                mainViewModel.cancelRegisterPublic(request).observe(this@CancelAppointmentStep3Fragment,{
                    if(handleSateUnRegister(it)){
                        Toast.makeText(requireContext(),resources.getString(R.string.DIC_LC_STATUS_DELETED),Toast.LENGTH_SHORT).show()
                        // b ends as the last list item whose bloodContractId matches the cancelled
                        // form, and remove() then drops the first element equal to it.
                        var b = Appointment()
                        Log.d("checklistsize11", listAppointments.size.toString())
                        listAppointments.forEach { k ->
                            if (k.bloodContractId == form.bloodContractId) {
                                b = k
                            }
                        }
                        listAppointments.remove(b)
                        Log.d("checklistsize12", listAppointments.size.toString())
                        // After a detail-view cancel (type 2) the fragment always navigates back.
                        // After a row cancel it navigates back only once the list is empty,
                        // otherwise it redraws the list. For example, three items leave two, which
                        // are redrawn, while one item leaves none and navigates.
                        if(type==2){
                            backToStep1()
                        }else if(listAppointments.size == 0){
                            backToStep1()

                        }else{
                            initView()
                        }

                    }
                })
            }
        }.let {  SmallDialogView(requireContext()).showDialog(it) }
    }

    /**
     * Navigates with action_cancelAppointmentFragment_to_cancelAppointmentFragment.
     */
    internal fun backToStep1() {
        findNavController().navigate(R.id.action_cancelAppointmentFragment_to_cancelAppointmentFragment)

    }

    /**
     * Returns true only for Success, so the caller acts only on a completed cancel. Loading passes
     * its flag to progressBar, Error shows a generic toast, and any other state is ignored.
     */
    internal fun handleSateUnRegister(it : State):Boolean{
        when(it){
            is State.Success -> {
                Log.d("getstate",it.response.data())
                return true
            }
            is State.Loading -> {
                progressBar(it.boolean)
                Log.d("getstate","load")
            }
            is State.Error -> {
                Log.d("getstate", "err  ${it.message}")
                Toast.makeText(requireContext(),resources.getString(R.string.IHP_ERROR_SOMETHING),Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
        return false
    }

}
