/*
 * Shows the signed-in user's blood-donation appointment: it loads the contract request through
 * RegisteredBloodFormViewModel, fills donor, time, place, QR and answered-question views from it
 * and from the cached user profile, and lets the user download the QR image, cancel the
 * registration or book a new one. Setup runs in initView: a notification can be marked as read,
 * then the load is observed, then labels get a trailing colon and the empty state is shown. The
 * loaded ContractRequest is kept in a field because downloadQR, getContentQr and deleteAppointment
 * read it later, so they need a successful load first. Back navigation either returns a
 * read-status result to the caller or goes to the home screen.
 */
package vn.syrovel.giotmauvang.view.my_appointment

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.QuestListView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.ContractRequest
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Notification
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserNotificationStatus
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodFormViewModel

class MyAppointmentFragment : BaseFragment() {
    /**
     * Assigned only when a Success state decodes to a non-null ContractRequest; reading it before
     * then throws UninitializedPropertyAccessException, so QR, download and cancel all depend on a
     * prior successful load.
     */
    private lateinit var contractRequest: ContractRequest
    override fun initIdLayoutFragment(): Int = R.layout.fragment_my_appointment
    /**
     * Holds the notification data set in initViewModel and supplies the contract-request, cancel
     * and notification-update LiveData observed below.
     */
    val mainViewModel = RegisteredBloodFormViewModel()
    /**
     * Read from the context in initView and used only to choose between donatePlace and
     * donatePlace_EN when the place is shown.
     */
    private var isVietnamese: Boolean = true

    /**
     * Decoded once, on first access, from the "userInfo" cache entry; a CacheException is logged
     * and gives null, and handleShowAppointment falls back to the empty state in that case. Other
     * exceptions from decoding are not caught here.
     */
    private val user by lazy {
        try {
            JSON.decode( DataAccess.get("userInfo").toString(), User::class.java)
        } catch (e: BaseException.CacheException) {
            LogCat.e(e.message)
            null
        }
    }
    /**
     * Blank or missing means the screen was pushed by a caller that expects a fragment result on
     * back; any other value makes handleBack navigate to home instead.
     */
    private val openByFragment by lazy { arguments?.getString("OPEN_BY_FRAGMENT") }
    private val notification by lazy { arguments?.getString("NOTIFICATION") }
    private val notificationId by lazy { arguments?.getString("NOTIFICATION_ID") }

    /**
     * Copied from the loaded contract's bloodContractId; only logged in this class.
     */
    private var requestId: String? = ""
    /**
     * English place name from the loaded contract, used when the locale is not Vietnamese and this
     * string is non-empty.
     */
    private var donatPlace_EN: String = ""

    override fun initViewModel() {
        // The "NOTIFICATION" argument is a JSON string; handleMarkNotificationAsRead later reads
        // both this decoded object and the raw id.
        mainViewModel.notification = JSON.decode(notification, Notification::class.java)
        mainViewModel.notificationId = notificationId
    }

    override fun initView() {
        // Must be set before the contract loads, because handleShowAppointment reads it to pick
        // the place language.
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        handleMarkNotificationAsRead()
        getUserAppointment()
        addMissingSymbol()
        // Shows the no-appointment layout at the end of setup; the appointment views become
        // visible only when handleShowAppointment runs after a successful load.
        handleNoAppointment()

    }

    /**
     * Chooses which id to mark as read: forceMarkAsRead uses the raw NOTIFICATION_ID argument,
     * otherwise shouldMarkNotificationAsRead uses the id inside the decoded notification. A null
     * id makes the !! throw, which the catch below prints, so no request is sent and setup
     * continues.
     */
    private fun handleMarkNotificationAsRead(){
        try {
            if (mainViewModel.forceMarkAsRead()) handleMarkAsReadReminderNotification(mainViewModel.notificationId!!)
            else if(mainViewModel.shouldMarkNotificationAsRead()){
                handleMarkAsReadReminderNotification(mainViewModel.notification?.notificationId!!)
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun clickView() {
        // Both the header back arrow and the system back button go through handleBack, so they
        // return the same result and navigation.
        requireView().findViewById<SyrovelHeader>(R.id.headerMyAppointment).setBackClick_2() {
            handleBack()
        }
        handleBackButton { handleBack() }

        // Each of the three section headers toggles its body: when the body is GONE the arrow
        // flips up, the header gets the top-corner background so it joins the open body, and the
        // body is shown; otherwise all three are reversed.
        requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonorFormMyAppointment).onClick {
            if(requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationMyAppointment).visibility == View.GONE){
                requireView().findViewById<ImageView>(R.id.btnInformationOfDonorFormMyAppointment).setImageResource(R.drawable.io_select_up)
                requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonorFormMyAppointment).setBackgroundResource(R.drawable.bg_border_white_top_corner)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationMyAppointment).visible()
            }
            else{
                requireView().findViewById<ImageView>(R.id.btnInformationOfDonorFormMyAppointment).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<TextView>(R.id.tvTitleInformationOfDonorFormMyAppointment).setBackgroundResource(R.drawable.bg_border_white)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalInformationMyAppointment).gone()
            }
        }
        requireView().findViewById<TextView>(R.id.tvContactInformationFormMyAppointment).onClick {
            if(requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactMyAppointment).visibility == View.GONE){
                requireView().findViewById<ImageView>(R.id.btnContactInformationFormMyAppointment).setImageResource(R.drawable.io_select_up)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactMyAppointment).visible()
                requireView().findViewById<TextView>(R.id.tvContactInformationFormMyAppointment).setBackgroundResource(R.drawable.bg_border_white_top_corner)
            }
            else{
                requireView().findViewById<ImageView>(R.id.btnContactInformationFormMyAppointment).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<ConstraintLayout>(R.id.clPersonalContactMyAppointment).gone()
                requireView().findViewById<TextView>(R.id.tvContactInformationFormMyAppointment).setBackgroundResource(R.drawable.bg_border_white)
            }
        }
        requireView().findViewById<TextView>(R.id.tvRegisterMyAppointment).onClick {
            if(requireView().findViewById<QuestListView>(R.id.rvFormQuestionMyAppointment).visibility == View.GONE){
                requireView().findViewById<ImageView>(R.id.btnRegisterMyAppointment).setImageResource(R.drawable.io_select_up)
                requireView().findViewById<QuestListView>(R.id.rvFormQuestionMyAppointment).visible()
                requireView().findViewById<TextView>(R.id.tvRegisterMyAppointment).setBackgroundResource(R.drawable.bg_border_white_top_corner)
            }
            else{
                requireView().findViewById<ImageView>(R.id.btnRegisterMyAppointment).setImageResource(R.drawable.io_select_down)
                requireView().findViewById<QuestListView>(R.id.rvFormQuestionMyAppointment).gone()
                requireView().findViewById<TextView>(R.id.tvRegisterMyAppointment).setBackgroundResource(R.drawable.bg_border_white)
            }
        }

        requireView().findViewById<Button>(R.id.btnDownloadQRFormMyAppointment).onClick {
            downloadQR()
        }
        requireView().findViewById<Button>(R.id.btnUnRegisterMyAppointment).onClick {
            deleteAppointment()
        }
        requireView().findViewById<Button>(R.id.btnBookAppointmentMyAppointment).onClick {
            navigateToBookAppointment()
        }
    }
    private fun handleBack(){
        // With no opener name, the caller receives "requestKey" carrying the notification id and
        // READ status before the pop, so it can update that notification's state in its own list.
        if(openByFragment.isNullOrBlank()){
            setFragmentResult("requestKey", bundleOf("NOTIFICATION_ID" to mainViewModel.notification?.notificationId, "NOTIFICATION_STATUS" to UserNotificationStatus.READ.id))
            findNavController().popBackStack()
            return
        }
        // Both branches navigate to the home screen, so any non-blank opener name leads home.
        when(openByFragment){
            "HomeFragment" -> {
                findNavController().navigate(R.id.action_myAppointmentFragment_to_homeFragment)
            }
            else -> {
                findNavController().navigate(R.id.action_myAppointmentFragment_to_homeFragment)
            }
        }
    }
    private fun navigateToBookAppointment(){
        // An empty Events object is encoded as EVENT_INFOR, so the booking screen opens without a
        // preselected event.
        val eventInfor = JSON.encode(Events())
        findNavController().navigate(R.id.action_myAppointmentFragment_to_registerBloodDonationFragment, bundleOf("EVENT_INFOR" to eventInfor,))
    }
    /**
     * Builds the image payload from the cached user and the loaded contract; the !! on user throws
     * if the profile could not be decoded. Images.storeImage reports success as a boolean, which
     * picks the toast text.
     */
    private fun downloadQR(){
        val usp = UserSubmitPublic()
        usp.name = user!!.name.toString()
        usp.personalId = user!!.personalId.toString()
        usp.donateTime = contractRequest.donateTime
        usp.donateDate = contractRequest.donateDate
        usp.donatePlace = contractRequest.donatePlace
        val isSuccess = Images.storeImage(requireContext(), usp, null)
        if(isSuccess) Toast.makeText(requireContext(), resources.getString(R.string.IHP_DOWNLOAD_SUCCESS), Toast.LENGTH_SHORT).show()
        else Toast.makeText(requireContext(), resources.getString(R.string.IHP_DOWNLOAD_FAIL), Toast.LENGTH_SHORT).show()
    }
    private fun addMissingSymbol(){
        // Each label string gets a trailing colon, e.g. a name label "Name" becomes "Name:".
        requireView().findViewById<TextView>(R.id.tvTitleNameMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_NAME))
        requireView().findViewById<TextView>(R.id.tvIDNumberMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_ID))
        requireView().findViewById<TextView>(R.id.tvTitleDoBMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_DOB))
        requireView().findViewById<TextView>(R.id.tvTitleGenderMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_GENDER))
        requireView().findViewById<TextView>(R.id.tvTitleJobMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_JOB))
        requireView().findViewById<TextView>(R.id.tvTitleTempAddMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_TEMP_ADD))
        requireView().findViewById<TextView>(R.id.tvMobileNoMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_MOBILE_NO))
        requireView().findViewById<TextView>(R.id.tvPhoneNoMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_PHONE_NO))
        requireView().findViewById<TextView>(R.id.tvTitleEmailMyAppointment).text = addSymbolAtLastOfText(resources.getString(R.string.IHP_USER_EMAIL))
    }
    private fun getUserAppointment(){
        val stateObservable = mainViewModel.getContractRequestAction()

        // Tied to viewLifecycleOwner, so state updates stop once the fragment's view is destroyed.
        stateObservable.observe(viewLifecycleOwner, Observer<State> {state -> handleStateGetContractRequest(state) })

    }
    private fun handleStateGetContractRequest(state: State){
        when (state) {
            is State.Success -> {
                //success
                Log.d("checkmystate1111", state.response.data().toString())
                // The local shadows the field; the null check decides between filling the screen
                // and the empty state.
                val contractRequest = JSON.decode(state.response.data(), ContractRequest::class.java)
                if(contractRequest != null){
                    requestId = contractRequest!!.bloodContractId
                    donatPlace_EN = contractRequest!!.donatePlace_EN
                    // Stored before handleShowAppointment because applyQR, through getContentQr,
                    // reads the field rather than the parameter.
                    this.contractRequest = contractRequest
                    handleShowAppointment(contractRequest)
                }
                else {
                    // show no appointment (no registed yet)
                    handleNoAppointment()

                    }
                }

            is State.Loading -> {
                // Loading carries a flag that shows or hides the progress indicator.
                progressBar(state.boolean)
            }

            is State.Error -> {
             // A failed load is shown the same way as having no registration.
             handleNoAppointment()
            }
            else -> {}
        }
    }
    /**
     * Shows the empty-state panel and hides both the details scroll view and the cancel bar;
     * showAppointment is its exact inverse.
     */
    private fun handleNoAppointment(){
        requireView().findViewById<ConstraintLayout>(R.id.clNoAppointmentMyAppointment).visible()
        requireView().findViewById<ScrollView>(R.id.svMyAppointment).gone()
        requireView().findViewById<LinearLayout>(R.id.llUnRegisterMyAppointment).gone()
    }
    private fun applyQR(){
        val contenQR = getContentQr()
        Images.qr(requireView().findViewById<ImageView>(R.id.ivQrCodeMyAppointment),contenQR )
    }
    /**
     * Joins five fields with " | ": name, personal id, place, a time span and the contract id. For
     * donateTime "07:00-11:00" the hyphen is replaced by a fixed word with no spaces around it,
     * and the date, formatted dd/MM/yyyy, follows after " - ". Null name, id or place become "-".
     */
    private fun getContentQr(): String{
        val place  = contractRequest!!.donatePlace ?: "-"
        val time = "Từ " + (contractRequest.donateTime ?: "-").replace("-", "đến") + " - " + Times.format(contractRequest.donateDate, "dd/MM/yyyy")

        Log.d("checkrequestID", requestId.toString())
        val output = (user!!.name?:"-") + " | " +  (user!!.personalId?:"-") + " | " +  place  + " | " + time + " | " +  contractRequest.bloodContractId
        Log.d("checkrequestID", contractRequest.bloodContractId.toString())
        Log.d("checkrequestID", "run")
        return output
    }
    private fun showAppointment(){
        requireView().findViewById<ConstraintLayout>(R.id.clNoAppointmentMyAppointment).gone()
        requireView().findViewById<ScrollView>(R.id.svMyAppointment).visible()
        requireView().findViewById<LinearLayout>(R.id.llUnRegisterMyAppointment).visible()
    }
    /**
     * Shows the details first, then reverts to the empty state if the contract or cached user is
     * missing, so the QR and field filling below always see both objects present.
     */
    private fun handleShowAppointment(contractRequest: ContractRequest?){
        showAppointment()
        if(contractRequest == null){
            handleNoAppointment()
            return
        }
        if( user == null ){
            handleNoAppointment()
            return
        }
        applyQR()
        // handle header
        val id_no            = "${requireView().findViewById<TextView>(R.id.tvTitleIDNumberMyAppointment).context!!.resources.getString(R.string.IHP_ID_NO)}: "
        val id_no_content    = "${user!!.personalId?:"-"}"
        val id_no_spanable   = Strings.format2Fonts2(id_no,id_no_content,requireView().findViewById<TextView>(R.id.tvTitleIDNumberMyAppointment).context)
        requireView().findViewById<TextView>(R.id.tvTitleIDNumberMyAppointment).text = id_no_spanable
        val time_app         = "${getString(R.string.IHP_TIME)}: "
        val time_al          = getString(R.string.IHP_TO).lowercase()
        // For donateTime "07:00-11:00" and a localized "to" word, the hyphen is replaced by that
        // word, lowercased, followed by " - " and the formatted date; a null donateTime throws
        // here.
        val tme_con          = "${contractRequest.donateTime!!.replace("-", time_al)} - ${Times.format(contractRequest.donateDate, "dd/MM/yyyy")}"
        val time_app_spanable= Strings.format2Fonts2(time_app,tme_con,requireView().findViewById<TextView>(R.id.tvTitleTimeDonateMyAppointment).context)
        requireView().findViewById<TextView>(R.id.tvTitleTimeDonateMyAppointment).text = time_app_spanable
        // The Vietnamese locale always uses donatePlace; other locales prefer the English name but
        // fall back to donatePlace when that name is empty.
        val location_moblie = if(isVietnamese) contractRequest!!.donatePlace else {
            if(donatPlace_EN.isNotEmpty()) donatPlace_EN
            else  contractRequest!!.donatePlace
        }
        val place_app        =  "${getString(R.string.IHP_LOCATION)}: "
        val place_app_spanable=  Strings.format2Fonts2(place_app,location_moblie,requireView().findViewById<TextView>(R.id.tvTitlePlaceMyAppointment).context)
        requireView().findViewById<TextView>(R.id.tvTitlePlaceMyAppointment).text        =  place_app_spanable
        requireView().findViewById<TextView>(R.id.tvDonatePlaceMyAppointment).text       =  location_moblie
        requireView().findViewById<TextView>(R.id.tvDonateAddressMyAppointment).text     = "(${contractRequest.donateAddress})"
        val strTime = getString(R.string.IHP_FROM).lowercase()
        val fromTime = contractRequest.donateTime!!.replace("-", getString(R.string.IHP_TO).lowercase())
        // Unlike the header line, the detail line uses Times.formatVNText for the date, with
        // lowercased "from" and "to" words around the time range.
        val donateTime = Times.formatVNText(contractRequest.donateDate,requireContext())

        requireView().findViewById<TextView>(R.id.tvDonateTimeMyAppointment).text        =  "$strTime $fromTime - $donateTime"
        // handle info of course
        requireView().findViewById<TextView>(R.id.tvNameMyAppointment).text              =  user!!.name                  ?: "-"
        requireView().findViewById<TextView>(R.id.tvIDMyAppointment).text                =  user!!.personalId            ?:"-"
        requireView().findViewById<TextView>(R.id.tvBirthDayMyAppointment).text          =  if(user!!.dob == null || user!!.dob != 0L ) Times.format(user!!.dob,"dd/MM/yyyy")           else          "-"
        // A null gender is treated as 2, so it and any value other than 0 or 1 show "-".
        val gender = when(user!!.gender?:2){
            0 -> getString(R.string.IHP_OPTION_ID_FEMALE)
            1 -> getString(R.string.IHP_OPTION_MALE)
            else -> "-"
        }
        requireView().findViewById<TextView>(R.id.tvGenderMyAppointment).text            =  gender
        // The elvis handles null and replaceTextForEmpty handles an empty string, so both show
        // "-".
        requireView().findViewById<TextView>(R.id.tvJobMyAppointment).text               =  replaceTextForEmpty(user!!.job?:"-")
        requireView().findViewById<TextView>(R.id.tvTempAddMyAppointment).text           =  replaceTextForEmpty(user!!.address?:"-")
        requireView().findViewById<TextView>(R.id.tvMobileMyAppointment).text            =  replaceTextForEmpty(user!!.phone?:"-")
        requireView().findViewById<TextView>(R.id.tvPhoneMyAppointment).text             =  replaceTextForEmpty(user!!.landline?:"-")
        requireView().findViewById<TextView>(R.id.tvEmailUserMyAppointment).text             =  replaceTextForEmpty(user!!.email?:"-")

        // handle question
        requireView().findViewById<QuestListView>(R.id.rvFormQuestionMyAppointment).createFormAnswers(JSON.decodeToList(contractRequest!!.userAnswer?: "", Array<Question>::class.java))

    }


    private fun addSymbolAtLastOfText(text: String): String {
        return "$text:"
    }
    /**
     * Only an exactly empty string becomes "-"; whitespace-only text is kept.
     */
    private fun replaceTextForEmpty(text: String): String {
        return text.ifEmpty {
            "-"
        }
    }
    /**
     * Shows a two-button confirmation dialog; only its confirm action sends the cancel request.
     */
    private fun deleteAppointment(){
        val delete = TypeDialog.DIALOG_2_BUTTON
        delete.setTitle(resources.getString(R.string.IHP_POPUP_DELETE_FORM))
        delete.setMessage(resources.getString(R.string.IHP_NOTE_CONFIRM_DELETE_FORM))
        delete.setBtnMessage(resources.getString(R.string.IHP_BUTTON_CONFIRM))
        delete.setResImage(R.drawable.image_unregister_form)
        // The id is read when the dialog is built, so the action cancels the contract shown at
        // that moment; the !! in the action throws if this id is null.
        val bloodContractId = contractRequest!!.bloodContractId
        delete.setAction {
            // Observed with the fragment itself as lifecycle owner rather than viewLifecycleOwner;
            // the success handling runs only when handleSateUnRegister returns true.
            mainViewModel.cancelRegister(bloodContractId!!).observe(this, Observer<State> {state -> if(handleSateUnRegister(state))  handleDeleteAppointmentSuccess()})
        }
        SmallDialogView(requireContext()).showDialog(delete)
    }
    fun handleDeleteAppointmentSuccess(){
        Toast.makeText(requireContext(), resources.getString(R.string.DIC_LC_STATUS_DELETED), Toast.LENGTH_SHORT).show()

        // After cancelling, the screen switches to the empty state, showing the book-appointment
        // entry.
        handleNoAppointment()
    }
    /**
     * Returns true only for Success; Loading updates the progress indicator, Error shows a generic
     * toast, and both return false, as do other states.
     */
    fun handleSateUnRegister(state: State): Boolean {
        when (state) {
            is State.Success -> {

                Log.d("getstate", state.response.data())
                return true
            }

            is State.Loading -> {
                progressBar(state.boolean)
            }

            is State.Error -> {
                Toast.makeText(requireContext(), resources.getString(R.string.IHP_ERROR_SOMETHING), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
        return false
    }
    /**
     * Every emission triggers handleMarkReminderNotificationAsRead, whatever the update result,
     * and that method has an empty body.
     */
    private fun handleMarkAsReadReminderNotification(notificationId: String){
        mainViewModel.callUpdateSingleNotification(notificationId).observe(viewLifecycleOwner, Observer {
            handleMarkReminderNotificationAsRead()
        })
    }
    private fun handleMarkReminderNotificationAsRead(){

    }
}
