/*
 * Runs the second page of a user's blood-donation registration: it shows health questions, tracks
 * whether every one is answered, and submits the answers. Questions arrive as State values from
 * registerBloodDonationViewModel's questionAction and are rendered into the QuestListView. On the
 * next button, the answers are combined with the event and time chosen on pager page 0 into a
 * UserSubmit for createBDUser. A successful result navigates to the form screen with the encoded
 * response. Error codes map to a one-button dialog whose button goes to the information screen or
 * home, or just closes it.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step2_user

import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.QuestListView
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Question
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.UserSubmit
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation_user.register_step1_user.RegisterStep1UserFragmentVer2

class RegisterStep2UserFragmentVer2 : BaseFragment() {
    /**
     * Set only in SubmitRequest from the step 1 page, so it must not be read before the first
     * submit tap.
     */
    private lateinit var events: Events
    /**
     * Decoded from the "User" argument string on first access only.
     */
    val user by lazy {
        JSON.decode(arguments?.getString("User"), User::class.java)
    }
    private val registerBloodDonationUserViewModel by viewModels<RegisterBloodDonationUserViewModel> {
        ViewModelFactory(requireContext())
    }
    /**
     * Updated by the question list's callback and checked by the next button.
     */
    private var isCompleteAnswers = false
    /**
     * Set before a createBDUser call and cleared on its Success or Error, never on Loading.
     */
    private var isSubmitting = false
    private val smallDialog: SmallDialogView by lazy { SmallDialogView(requireContext()) }
    /**
     * Dialog types passed to showErrorRegister: 0 is missing info, 1 is one-form-only and 2 is
     * register full. Any other value, such as -1, only dismisses the dialog.
     */
    private val TYPE_ONLY_ONE_FORM = 1
    private val TYPE_ERROR_FULL_DONOR = 2

    private var TYPE_ERROR_MISSING_INFO = 0

    /**
     * Defaults to a no-op; the fragment's owner can assign it to learn whether every question is
     * answered.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}
    /**
     * Built with its plain constructor rather than the viewModels delegate, so it belongs to this
     * fragment object.
     */
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    override fun initViewModel() {
        // Observed with the fragment as lifecycle owner; each emitted State goes to
        // handleStateGetQuestion.
        registerBloodDonationViewModel.questionAction.observe(this) {
            handleStateGetQuestion(it)
        }
    }


    override fun initView() {
        // Reports false first, so a listener starts from the unanswered state before any answer
        // arrives.
        checkFullFieldCallback.invoke(false)
    }

    override fun clickView() {
        // The list calls back with its completion flag on each change, and the flag is forwarded
        // to checkFullFieldCallback.
        requireView().findViewById<QuestListView>(R.id.qlvTestUser).setNotFinishedAnswering {
            isCompleteAnswers = it
            checkFullFieldCallback.invoke(isCompleteAnswers)
        }
        requireView().findViewById<Button>(R.id.btnNextUser).setOnClickListener {
            // isCompleteAnswers starts false, so a tap before the question list reports anything
            // shows the not-filled message.
            if (isCompleteAnswers) {
                SubmitRequest()
            } else {
                Toast.makeText(requireContext(), getString(R.string.IHP_HEALTH_FORM_NOT_FILLED), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Needs the activity's vpAll pager to use a MainViewPagerAdapter whose page 0 is
     * RegisterStep1UserFragmentVer2; otherwise the casts below throw.
     */
    private fun SubmitRequest() {
        val answerFromList = getAnswerFromList()
        // The step 1 page holds the chosen event and time
        val currentPosition =
            (activity?.findViewById<ViewPager>(R.id.vpAll)?.adapter as MainViewPagerAdapter).getFragmentAt(0)
        val userTime = (currentPosition as RegisterStep1UserFragmentVer2).getUserTime()
        events = (currentPosition as RegisterStep1UserFragmentVer2).getUserEvent()
        // The selected event's donateId identifies which donation the request is for.
        val donateId = events.donateId
        // A submit tap while a request is in flight is ignored. Otherwise it starts a new request
        // and adds a new observer tied to this fragment's lifecycle.
        if (isSubmitting) return
        isSubmitting = true
        // The returned LiveData is observed, so Loading, Success and Error for this request all
        // reach handleSubmitInformation.
        registerBloodDonationUserViewModel.createBDUser(UserSubmit(donateId, answerFromList, (userTime))).observe(
            this
        ) {
            handleSubmitInformation(it)
        }
    }

    private fun handleStateGetQuestion(state: State) {
        when (state) {
            is State.Success -> {
                // The response data is decoded as a Question array and converted to a list, which
                // rebuilds the questions in the view.
                val list = JSON.decodeToList(state.response.data(), Array<Question>::class.java)
                requireView().findViewById<QuestListView>(R.id.qlvTestUser).createQuestion(list.toList())
            }
            is State.Loading -> {
                // The Loading state carries a flag that shows or hides the progress bar.
                progressBar(state.boolean)
            }
            is State.Error -> {
                Toast.makeText(requireContext(), getString(R.string.COMMON_SYSTEM_BUSY), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {}
        }
    }

    private fun getAnswerFromList(): String {
        // The answer string is whatever QuestListView builds from the current selections; it is
        // sent as is.
        return requireView().findViewById<QuestListView>(R.id.qlvTestUser).getAnswer()
    }

    private fun handleSubmitInformation(state: State) {
        when (state) {
            is State.Success -> {
                Log.d("teststatekk", state.response.data().toString())
                // Clearing the flag before navigating lets a later visit submit again.
                isSubmitting = false
                val bundle = bundleOf(
                    "PUBLIC_FORM" to JSON.encode(state.response.data))
                findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_bloodDonationFormFragment, bundle)
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                Log.d("teststatekk", state.message.toString())
                isSubmitting = false
                LogCat.d("${state.message} error")
                // Codes map to messages and dialog types. For example, "BDCONTRACT_4009" shows the
                // register-full text with type 2, so the button goes home. "BDREQUEST_4002" uses
                // type 0, which routes to the information screen. "BDCONTRACT_4010" and unknown
                // codes show the busy text with type -1.
                when (state.message) {
                    "BDCONTRACT_4003" -> {
                        val notification =
                            resources.getString(R.string.IHP_NOTE_ONE_FORM_ONLY)
                        showErrorRegister(notification, TYPE_ONLY_ONE_FORM)
                    }
                    "BDCONTRACT_4004" -> {
                        val notification =
                            resources.getString(R.string.IHP_NOTE_ONE_FORM_ONLY)
                        showErrorRegister(notification, TYPE_ONLY_ONE_FORM)
                    }
                    "BDREQUEST_4001" -> {
                        val notification =
                            resources.getString(R.string.IHP_NOTE_ONE_FORM_ONLY)
                        showErrorRegister(notification, TYPE_ONLY_ONE_FORM)
                    }
                    "BDREQUEST_4002" -> {
                        val notification =
                            resources.getString(R.string.IHP_ERROR_BDREQUEST_MISS_INFO_CONTENT)
                        showErrorRegister(notification, TYPE_ERROR_MISSING_INFO)
                    }
                    "BDCONTRACT_4008" -> {
                        val notification =
                            resources.getString(R.string.IHP_REGISTER_IS_FULL)
                        showErrorRegister(notification, TYPE_ERROR_FULL_DONOR)
                    }
                    "BDCONTRACT_4009" -> {
                        val notification =
                            resources.getString(R.string.IHP_REGISTER_IS_FULL)
                        showErrorRegister(notification, TYPE_ERROR_FULL_DONOR)
                    }
                    "BDCONTRACT_4010" -> {
                        val notification =
                            resources.getString(R.string.COMMON_SYSTEM_BUSY)
                        showErrorRegister(notification, -1)
                    }
                    else -> {
                        val notification =
                            resources.getString(R.string.COMMON_SYSTEM_BUSY)
                        showErrorRegister(notification, -1)
                    }
                }

            }
            else -> {}
        }
    }

    /**
     * Configures the one-button dialog type, then shows it through the single lazily built
     * SmallDialogView.
     */
    private fun showErrorRegister(notification: String, type: Int) {
        val dialog = TypeDialog.DIALOG_1_BUTTON
        dialog.setTitle(getString(R.string.IHP_ERROR))
        dialog.setMessage(notification)
        dialog.setResImage(R.drawable.ic_shouldnt_do)
        // Only the missing-info case labels the button as an update action; every other type gets
        // the acknowledge label.
        if (type == TYPE_ERROR_MISSING_INFO) {
            dialog.setBtnMessage(resources.getString(R.string.IHP_UPDATE_INFO))
        } else {
            dialog.setBtnMessage(resources.getString(R.string.IHP_GOT_IT))
        }
        // The button action compares type against the fields above. Types 1 and 2 both navigate
        // home, type 0 passes "errorMissingInformation" under EVENT_INFOR, and anything else just
        // dismisses the dialog.
        dialog.setAction {
            if (type == TYPE_ERROR_MISSING_INFO) {
                val bundle = bundleOf("EVENT_INFOR" to "errorMissingInformation")
                findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_informationFragment, bundle)
            } else if (type == TYPE_ONLY_ONE_FORM) {
                findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_homeFragment)
            } else if (type == TYPE_ERROR_FULL_DONOR) {
                findNavController().navigate(R.id.action_registerBloodDonationUserFragment_to_homeFragment)
            } else {
                dialog().dismiss()
            }
        }
        // The title color is set on the dialog view each time before it is shown.
        dialog().findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorBlack))
        dialog().showDialog(dialog)
    }

    /**
     * Returns the same SmallDialogView for the fragment's life; it is created with requireContext
     * on first use.
     */
    private fun dialog(): SmallDialogView {
        return smallDialog
    }

    /**
     * BaseFragment inflates this layout, and it must contain qlvTestUser and btnNextUser.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_user_register_blood_donation_step2
    }
}
