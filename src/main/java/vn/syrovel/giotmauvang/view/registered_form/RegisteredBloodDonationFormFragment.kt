/*
 * Shows a saved form screen in one of two modes, chosen in initView. If the fragment arguments
 * carry PUBLIC_FORM JSON, the view is filled directly from that decoded object. Otherwise the
 * fragment observes a view-model request and fills the view when the State becomes Success. Both
 * paths write the place and date lines, draw a QR code into ivQrCode and pass the decoded question
 * answers to the QuestListView. bloodContractId starts empty and is set only on the request path;
 * the cancel dialog later sends it to the view model.
 */
package vn.syrovel.giotmauvang.view.registered_form

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale
import kotlin.text.replace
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
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.ContractRequest
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.model.QrUser
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.RequestBD
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

/**
 * Fragment that supplies BaseFragment's hooks: the layout id, initView, clickView, and empty
 * initViewModel, success and error bodies.
 */
class RegisteredBloodDonationFormFragment : BaseFragment(), Images.IAlreadyImage {
    private val mainViewModel = RegisteredBloodFormViewModel()
    /**
     * Contract id of the loaded request, written by setUpViewRegistered and read when the cancel
     * action runs; it stays empty until then.
     */
    private var bloodContractId = ""
    /**
     * Decoded on first access from the cached userInfo entry. A CacheException is logged and
     * yields null, and only that exception type is caught here, so every later use goes through
     * safe calls.
     */
    private val user: User? by lazy {
        try {
            JSON.decode(
                DataAccess.get("userInfo").toString(),
                User::class.java
            )
        } catch (e: BaseException.CacheException) {
            LogCat.e(e.message)
            null
        }
    }

    /**
     * Reassigned from LocaleHelper each time initView runs.
     */
    private var isVietnamese = true
    /**
     * Its being non-null decides the public mode in initView, since it is decoded only from the
     * PUBLIC_FORM argument.
     */
    private val publicForm: UserSubmitPublic? by lazy {
        JSON.decode(
            arguments?.getString("PUBLIC_FORM"),
            UserSubmitPublic::class.java
        )
    }
    /**
     * Raw start time argument used only in the public date line; a missing value is concatenated
     * as the text null.
     */
    private val timeStart: String? by lazy {
        arguments?.getString("TIME_START")
    }
    /**
     * Raw end time argument, joined after the IHP_TO string in the public date line.
     */
    private val timeEnd: String? by lazy {
        arguments?.getString("TIME_END")
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_registered_blood_donation_form
    }


    override fun initView() {
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        if (publicForm == null) {
            mainViewModel.getContractRequestAction().observe(this) {
                handleStateGetContractRequest(it)
            }
        } else setUpViewPublic(publicForm!!)
    }

    override fun clickView() {
        // The back press, the done button and a successful cancel all take the same navigation
        // action to the home destination.
        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            findNavController().navigate(R.id.action_registeredBloodDonationFormFragment_to_HomeFragment)
        }
        requireView().findViewById<Button>(R.id.btnRegisterBloodDonation).onClick {
            checkRegisterBloodDonation()
        }
        requireView().findViewById<Button>(R.id.btnUnRegister).onClick {
            unRegisterForm()
        }
        requireView().findViewById<FloatingActionButton>(R.id.btnDone).onClick {
            findNavController().navigate(R.id.action_registeredBloodDonationFormFragment_to_HomeFragment)
        }
    }

    private fun unRegisterForm() {
        // Sets title, message, button text and image on TypeDialog.DIALOG_2_BUTTON itself, then
        // attaches the action before the dialog is shown.
        val dialog = TypeDialog.DIALOG_2_BUTTON.apply {
            title = resources.getString(R.string.IHP_POPUP_DELETE_FORM)
            message = resources.getString(R.string.IHP_NOTE_CONFIRM_DELETE_FORM)
            btnMessage = resources.getString(R.string.IHP_BUTTON_ACCEPT)
            resImage = R.drawable.image_unregister_form

        }
        // The cancel request is created only when the dialog invokes this action, and each state
        // it emits goes to handleSateUnRegister.
        dialog.action = {
            mainViewModel.cancelRegister(bloodContractId).observe(this) {
                handleSateUnRegister(it)
            }
        }
        SmallDialogView(requireContext()).showDialog(dialog)
    }

    override fun initViewModel() {

    }

    /**
     * Success decodes the response data into a ContractRequest and fills the screen. Loading
     * toggles the progress bar. Error shows the not-registered layout and hides the cancel row.
     */
    private fun handleStateGetContractRequest(it: State?) {
        when (it) {
            is State.Success -> {
                Log.d("checkmystate", it.response.data().toString())
                val contractRequest =
                    JSON.decode(it.response.data(), ContractRequest::class.java)
                requireView().findViewById<TextView>(R.id.tvNumberDonation).visibility =
                    if (contractRequest?.formatNumber == null) View.GONE else View.VISIBLE
                // When formatNumber is null, the view was just hidden, so the text null written
                // here is not seen.
                requireView().findViewById<TextView>(R.id.tvNumberDonation).text =
                    contractRequest?.formatNumber.toString()
                setUpViewRegistered(contractRequest)
            }
            is State.Loading -> {
                progressBar(it.boolean)
            }
            is State.Error -> {
                requireView().findViewById<View>(R.id.layoutNotRegister).visible()
                requireView().findViewById<LinearLayout>(R.id.llUnRegister).gone()
            }
            else -> {}
        }

    }

    /**
     * Only Success leaves the screen, navigating home. Loading drives the progress bar, and Error
     * and other states change nothing.
     */
    internal fun handleSateUnRegister(it: State?) {
        when (it) {
            is State.Success -> {
                findNavController().navigate(R.id.action_registeredBloodDonationFormFragment_to_HomeFragment)
            }
            is State.Loading -> {
                progressBar(it.boolean)
            }
            is State.Error -> {

            }
            else -> {}
        }

    }


    override fun success() {
    }

    override fun error() {
    }

    /**
     * Public mode builds the date line as IHP_FROM, TIME_START, IHP_TO, TIME_END, then the
     * formatted date. For example, 07:00 and 11:00 give roughly "From 07:00 To 11:00 -
     * dd/MM/yyyy". Answers go through Strings.convertToAnotherAnswer before display, unlike the
     * request path, and the cancel row is hidden.
     */
    private fun setUpViewPublic(userSubmitPublic: UserSubmitPublic) {
        requireView().findViewById<TextView>(R.id.tvLocationDonation).text =
            Strings.format2SemiAndRegular(
                resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_PLACE) + ": ",
                userSubmitPublic.donatePlace, requireContext()
            )
        requireView().findViewById<TextView>(R.id.tvDate).text =
            Strings.format2SemiAndRegular(
                resources.getString(R.string.IHP_HISTORY_TITLE_DONATE_DATE) + ": ",
                resources.getString(R.string.IHP_FROM) + " "
                        + timeStart + " " + resources.getString(R.string.IHP_TO) + " " + timeEnd + " - " + Times.format(
                    userSubmitPublic.donateDate,
                    "dd/MM/yyyy"
                ), requireContext()
            )

        applyQRPublic(userSubmitPublic)

        requireView().findViewById<QuestListView>(R.id.rvFormQuestion)
            .createFormAnswers(
                Strings.convertToAnotherAnswer(
                    JSON.decodeToList(
                        userSubmitPublic.userAnswer,
                        Array<Question>::class.java
                    )
                )
            )
        requireView().findViewById<LinearLayout>(R.id.llUnRegister).gone()
    }

    /**
     * A null contract leaves every view untouched and bloodContractId empty.
     */
    private fun setUpViewRegistered(contractRequest: ContractRequest?) {
        contractRequest?.let { it ->
            Log.d("checkdonatetime", it.donateTime)
            bloodContractId = it.bloodContractId
            // Each dash in donateTime is replaced by the lowercase IHP_TO text with no added
            // spaces. For example, "07:00-11:00" becomes "07:00<to>11:00", and " - " plus the
            // dd/MM/yyyy date is appended after it.
            requireView().findViewById<TextView>(R.id.tvDate).text =
                Strings.format2SemiAndRegular(
                    resources.getString(R.string.IHP_TIME) + ": ", it.donateTime.replace(
                        "-",
                        resources.getString(R.string.IHP_TO).lowercase(Locale.ROOT)
                    ) + " - " + Times.format(it.donateDate, "dd/MM/yyyy"),
                    requireContext()
                )
            requireView().findViewById<TextView>(R.id.tvLocationDonation).text =
                Strings.format2SemiAndRegular(
                    resources.getString(R.string.IHP_PLACE) + ": ",
                    it.donatePlace, requireContext()
                )
            // Only CANCEL and PREPARED change tvInformationDonation; any other status keeps the
            // layout's default text, colour and icon.
            when (DonationStatus.find(it.status)) {
                DonationStatus.CANCEL -> {
                    // CANCEL uses a fixed escaped literal rather than a string resource, with a
                    // refused colour and a delete icon.
                    setCaseStatus(
                        "Ba\u0323n \u0111a\u0303 xo\u0301a \u0111\u0103ng ky\u0301 \n hi\u00ea\u0301n ma\u0301u",
                        R.color.colorRefusedStatus,
                        R.drawable.ic_delete_donation
                    )
                }
                DonationStatus.PREPARED -> {
                    setCaseStatus(
                        resources.getString(R.string.IHP_REGISTERED),
                        R.color.colorDoneStatus,
                        R.drawable.ic_registered_donation
                    )
                }
                else -> {}
            }
            // The answers are shown as decoded, without the conversion the public path applies.
            requireView().findViewById<QuestListView>(R.id.rvFormQuestion)
                .createFormAnswers(
                    JSON.decodeToList(
                        it.userAnswer,
                        Array<Question>::class.java
                    )
                )
            applyQR(it)
        }
    }

    /**
     * Writes text, colour and a top compound drawable to the same TextView. Passing 0 for left,
     * right and bottom removes any drawables in those positions.
     */
    private fun setCaseStatus(text: String, sourceColor: Int, sourceImage: Int) {
        requireView().findViewById<TextView>(R.id.tvInformationDonation).text =
            text
        requireView().findViewById<TextView>(R.id.tvInformationDonation)
            .setTextColor(resources.getColor(sourceColor))
        requireView().findViewById<TextView>(R.id.tvInformationDonation)
            .setCompoundDrawablesWithIntrinsicBounds(0, sourceImage, 0, 0)
    }

    /**
     * A null contract draws no QR code. Otherwise the code holds the pipe-separated text from
     * getContentQr.
     */
    private fun applyQR(contractRequest: ContractRequest?) {
        contractRequest?.let {
            val content = getContentQr(it)
            Images.qr(requireView().findViewById(R.id.ivQrCode), content)
        }
    }

    /**
     * The public QR code holds only the JSON of a QrUser built from requestId, not the
     * pipe-separated text used for registered forms.
     */
    private fun applyQRPublic(userSubmitPublic: UserSubmitPublic) {
        val content = QrUser(userSubmitPublic.requestId)
        Images.qr(requireView().findViewById(R.id.ivQrCode), JSON.encode(content))
    }

    /**
     * Joins name, place, time range and requestId with " | ". Unlike getContentQr, the IHP_TO text
     * replacing each dash keeps its original case.
     */
    private fun getContentQrPublic(userSubmitPublic: UserSubmitPublic): String {
        val isVietnamese = isVietnamese

        val donatePlace = userSubmitPublic.donatePlace
        val donateTime =
            getString(R.string.IHP_FROM) + " " + userSubmitPublic.donateTime.replace(
                "-",
                getString(R.string.IHP_TO)
            ) + " - " + Times.format(userSubmitPublic.donateDate, "dd/MM/yyyy")
        return "${userSubmitPublic.name} | $donatePlace | $donateTime | ${userSubmitPublic.requestId}"
    }

    /**
     * The fields are joined with " | " in this order: user name, personal id, place, "From" plus
     * the time range and date, and contract id. A null cached user puts null in the first two
     * slots.
     */
    private fun getContentQr(contractRequest: ContractRequest): String {
        val donatePlace = contractRequest.donatePlace
        val donateTime =
            resources.getString(R.string.IHP_FROM) + " " + contractRequest.donateTime.replace(
                "-",
                resources.getString(R.string.IHP_TO).lowercase(Locale.ROOT)
            ) + " - " + Times.format(contractRequest.donateDate, "dd/MM/yyyy")
        return "${user?.name} | ${user?.personalId} | $donatePlace | $donateTime | ${contractRequest.bloodContractId}"
    }

    /**
     * Appends the auth token and the cached user's gender as query parameters to
     * Constants.REQUEST_ENVIRONMENT by plain concatenation.
     */
    private fun getURL(): String {
        return Constants.REQUEST_ENVIRONMENT + "?token=" + AuthService.token + "&gender=" + user?.gender
    }

    /**
     * When the cached user's requestBD equals RequestBD.NOT_ENABLE.status, a one-button dialog
     * reports the delayBD date and its action does nothing. Any other value navigates to the
     * registration screen.
     */
    private fun checkRegisterBloodDonation() {
        if (user?.requestBD == RequestBD.NOT_ENABLE.status) {
            val image = R.drawable.image_register_blood_disable
            val title = resources.getString(R.string.IHP_POP_REGISTER_BLOOD_DONATION)
            // The delayBD date is formatted as dd/MM/yyyy and appended after a space to the error
            // message.
            val message =
                resources.getString(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION) + " " + Times.format(
                    user?.delayBD, "dd/MM/yyyy"
                )
            val btnMessage = resources.getString(R.string.IHP_BUTTON_ACCEPT)
            dialog1Button(image, title, message, btnMessage, {

            })
        } else findNavController().navigate(R.id.action_registeredBloodDonationFormFragment_to_registerBloodDonationUserFragment)
    }

}
