/*
 * Runs a six-box one-time-code screen. It reads the code record, a user name and two mode strings
 * from the fragment arguments, takes one digit per box, and sends the joined digits with the
 * record's key to OTPViewModel. Text watchers restyle each box and move focus forward, and key
 * listeners step focus back on delete or carry a typed key into the next box. A second watcher on
 * the last box submits by itself once all six boxes hold text. A 60-second CountDownTimer locks
 * the resend link until it runs out. The submit result either navigates to the new-password
 * screen, marks the boxes red, or shows a dialog that pops back.
 */
package vn.syrovel.giotmauvang.view.otp

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_otp_ver2.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseActivity
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Otp
import vn.syrovel.giotmauvang.model.OtpError
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

/**
 * Fills the BaseFragment hooks: initIdLayoutFragment gives the layout, initView clears the boxes
 * and starts the timer, clickView attaches the listeners, and initViewModel stays empty.
 */
class OTPFragmentVer2 : BaseFragment() {

    /**
     * The factory lambda runs on first access, which is in submitOTP or resendOTP, so the fragment
     * is attached by then and requireContext succeeds.
     */
    private val otpViewModel: OTPViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * A single dialog instance serves both the exit prompt and the error prompt; it is built on
     * first show from the attached context.
     */
    private val dialog: SmallDialogView by lazy { SmallDialogView(requireContext()) }
    /**
     * Decoded once from the "OTP_DATA" argument. Its contact fills the note text, and its otpKey
     * is sent on submit and resend; when either is null, submitOTP and the resend link do nothing.
     */
    private val otp: Otp? by lazy {
        JSON.decode(
            arguments?.getString("OTP_DATA"), Otp::class.java
        )
    }
    /**
     * Forwarded to the next screen only when getPW is null or empty.
     */
    private val username: String? by lazy { arguments?.getString("USER_NAME") }
    /**
     * Only tested for null or empty. It decides whether USER_NAME goes into the success bundle.
     */
    private val getPW: String? by lazy { arguments?.getString("GET_BACK_PW") }
    /**
     * Only tested for null or empty. It picks which retry message showErrorOTP puts in its dialog.
     */
    private val createAcc: String? by lazy { arguments?.getString(Constants.CREATE_ACCOUNT) }

    /**
     * Set by viewNotMatch after a mismatch and cleared by backToDefaultView on the next text
     * change in any box, so the red styling lasts until the user edits a digit.
     */
    private var isInputWrongOTP = false
    override fun initView() {
        val baseAct = context as BaseActivity
        baseAct.showKeyBoard(requireView().etOTP1)
        val str =
            resources.getString(R.string.IHP_NOTE_ENTER_OTP_TO_EMAIL) + " " + otp?.contact
        requireView().tvContentReset.text = str
        // The button starts disabled. Only the watcher added in autoSubmit ever enables it again.
        requireView().btnNextOTP.disable()
        // Clearing goes through setText(""), so any text watcher already attached to a box also
        // runs for each box.
        setTextOTP()
        requireView().etOTP1.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        requireView().etOTP2.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        requireView().etOTP3.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        requireView().etOTP4.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        requireView().etOTP5.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        requireView().etOTP6.background = ContextCompat.getDrawable(
            requireContext(), R.drawable.bg_border_untype_otp
        )
        // autoSubmit adds a second watcher to the last box; countDown then greys out the resend
        // link and starts the 60-second timer.
        autoSubmit()
        countDown()
    }

    /**
     * 60000 ms total with 1000 ms ticks. Each tick hands the remaining milliseconds to onCounting,
     * and onFinish re-enables resend. The countDown() method shares this name, and every
     * countDown.start or countDown.cancel call acts on this field.
     */
    private val countDown = object : CountDownTimer(60 * 1000, 1 * 1000) {
        override fun onTick(millisUntilFinished: Long) {
            onCounting(millisUntilFinished)
        }

        override fun onFinish() {
            onFinishCounting()
        }
    }

    override fun clickView() {
        requireView().btnNextOTP.onClick { submitOTP() }
        requireView().ivBackRegisterOTP.onClick { showDialogOutOTP() }
        // The callback is tied to this fragment's lifecycle, so system back asks through the exit
        // dialog while the fragment is shown and stops doing so once it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            showDialogOutOTP()
        }
        // Each watcher passes its own box and the next box, so a filled box hands focus one step
        // forward.
        requireView().etOTP1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP1, requireView().etOTP2, false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().etOTP2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP2, requireView().etOTP3, false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().etOTP3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP3, requireView().etOTP4, false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().etOTP4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP4, requireView().etOTP5, false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().etOTP5.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP5, requireView().etOTP6, false)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // The last box passes itself as both boxes with true, so it is restyled but focus stays
        // put. autoSubmit attaches another watcher to this same box.
        requireView().etOTP6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                handleEditTextOTP(requireView().etOTP6, requireView().etOTP6, true)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        // Each box gets the same key handler; it branches on the box's id to find its neighbours.
        handleBackspaceClick(requireView().etOTP1)
        handleBackspaceClick(requireView().etOTP2)
        handleBackspaceClick(requireView().etOTP3)
        handleBackspaceClick(requireView().etOTP4)
        handleBackspaceClick(requireView().etOTP5)
        handleBackspaceClick(requireView().etOTP6)
    }

    /**
     * Runs after every text change in any box. It restyles the changed box from its content and
     * moves focus to secondEditText when the box is filled and isLastEditText is false.
     */
    private fun handleEditTextOTP(
        firstEditText: EditText,
        secondEditText: EditText,
        isLastEditText: Boolean
    ) {
        // The first edit after a mismatch paints all six boxes in the filled style. The branches
        // below then restyle the edited box, so a box just emptied ends with the untyped border.
        if (isInputWrongOTP) {
            backToDefaultView()
        }
        // This only ever disables the button; enabling is left to the autoSubmit watcher.
        if (!isComplete()) {
            requireView().btnNextOTP.disable()
        }
        if (isLastEditText) {
            if (firstEditText.text.toString().isNotEmpty()) {
                firstEditText.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
                firstEditText.setTextColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.colorWhite
                    )
                )
            } else {
                firstEditText.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_untype_otp)
            }
        } else {
            if (firstEditText.text.toString().isNotEmpty()) {
                firstEditText.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
                firstEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                // In touch mode requestFocus does nothing on a view that is not focusable in touch
                // mode, so that flag is set first.
                secondEditText.isFocusableInTouchMode = true
                secondEditText.requestFocus()
            } else {
                // An empty box gets the untyped border back; its text colour is left as it was.
                firstEditText.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_untype_otp)
            }
        }
    }

    /**
     * Clears all six boxes through setText, so each change reaches whatever watchers the box
     * already has.
     */
    private fun setTextOTP() {
        requireView().etOTP1.setText("")
        requireView().etOTP2.setText("")
        requireView().etOTP3.setText("")
        requireView().etOTP4.setText("")
        requireView().etOTP5.setText("")
        requireView().etOTP6.setText("")
    }

    /**
     * Configures the shared two-button dialog type and shows it on the shared dialog. Accepting
     * pops this screen, disables the button and cancels the timer.
     */
    private fun showDialogOutOTP() {
        val dialog1 = TypeDialog.DIALOG_2_BUTTON
        dialog1.setTitle(context?.resources?.getString(R.string.IHP_HEADER_EXIT_OTP))
        dialog1.setResImage(R.drawable.image_out_otp)
        dialog1.setBtnMessage(resources.getString(R.string.IHP_BUTTON_ACCEPT))
        dialog1.setAction {
            findNavController().popBackStack()
            requireView().btnNextOTP.disable()
            countDown.cancel()
        }
        // The No button's label is set on the dialog's own view before each show.
        dialog.findViewById<TextView>(R.id.btnNoDialog)
            .setText(resources.getString(R.string.IHP_BUTTON_NO))
        dialog.showDialog(dialog1)
    }

    /**
     * Joins the boxes in order, so boxes "1","2","3","4","5","6" send "123456". An empty box adds
     * nothing. Each call observes a newly returned LiveData with the fragment as owner.
     */
    private fun submitOTP() {
        val digit1 = requireView().etOTP1.text.toString()
        val digit2 = requireView().etOTP2.text.toString()
        val digit3 = requireView().etOTP3.text.toString()
        val digit4 = requireView().etOTP4.text.toString()
        val digit5 = requireView().etOTP5.text.toString()
        val digit6 = requireView().etOTP6.text.toString()
        val number = digit1 + digit2 + digit3 + digit4 + digit5 + digit6
        otp?.otpKey?.let { ref ->
            otpViewModel.submitOTPcode(ref, number).observe(this) { handleSubmitOTPState(it) }
        }
    }

    private fun handleSubmitOTPState(state: State) {
        when (state) {
            is State.Success -> {
                // Stops the ticks before leaving, so the timer no longer updates the resend link.
                countDown.cancel()
                LogCat.d(state.response.data.toString())
                // A null or empty getPW sends both REF_KEY and USER_NAME; otherwise only REF_KEY
                // is sent. Both branches use the same navigation action.
                if (getPW.isNullOrEmpty()) {
                    val bundle = bundleOf(
                        "REF_KEY" to JSON.encode(state.response.data),
                        "USER_NAME" to username
                    )
                    findNavController().navigate(
                        R.id.action_OTPFragment_to_createNewPasswordFragmentVer2, bundle
                    )
                } else {
                    val bundle = bundleOf("REF_KEY" to JSON.encode(state.response.data))
                    findNavController().navigate(
                        R.id.action_OTPFragment_to_createNewPasswordFragmentVer2, bundle
                    )
                }
            }
            is State.Loading -> {
                // Loading carries a flag that is passed straight to progressBar to show or hide
                // it.
                progressBar(state.boolean)
            }
            is State.Error -> {
                handleNotMatchOTP(state)
            }
            else -> {}
        }
    }

    private fun handleNotMatchOTP(state: State.Error) {
        // An expired code and a failed transaction share the timeout text. Only a mismatch keeps
        // the user on this screen; the other cases show a dialog that leaves it. Any other result
        // shows a general error message.
        when (OtpError.find(state.message.toString())) {
            // The case comes from the string form of the error message through OtpError.find. Each
            // dialog case goes through showErrorOTP, which also cancels the timer when accepted.
            OtpError.OTP_TRANSACTION_FAILED -> {
                val notification = resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP)
                showErrorOTP(notification)
            }
            OtpError.OTP_CODE_EXPIRED -> {
                val notification = resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP)
                showErrorOTP(notification)
            }
            OtpError.OTP_NOT_MATCH -> {
                viewNotMatch()
            }
            OtpError.OTP_WRONG_MANY_TIME -> {
                val notification = resources.getString(R.string.IHP_HEADER_MANY_WRONG_OTP)
                showErrorOTP(notification)
            }
            else -> {
                Toast.makeText(
                    requireContext(), resources.getString(R.string.IHP_ERROR), Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * The digits stay in the boxes, so the user can correct just one of them; isInputWrongOTP
     * makes that first edit clear the red styling.
     */
    private fun viewNotMatch() {
        isInputWrongOTP = true
        Toast.makeText(
            requireContext(), getString(R.string.IHP_INCORRECT_OTP), Toast.LENGTH_SHORT
        ).show()
        requireView().etOTP1.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP2.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP3.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP4.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP5.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP6.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_unmatch_otp)
        requireView().etOTP1.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
        requireView().etOTP2.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
        requireView().etOTP3.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
        requireView().etOTP4.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
        requireView().etOTP5.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
        requireView().etOTP6.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorDelete
            )
        )
    }

    /**
     * Every box gets the filled style whatever its content, and the flag is cleared.
     * handleEditTextOTP then restyles the box being edited.
     */
    private fun backToDefaultView() {
        isInputWrongOTP = false
        requireView().etOTP1.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP1.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().etOTP2.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP2.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().etOTP3.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP3.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().etOTP4.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP4.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().etOTP5.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP5.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        requireView().etOTP6.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.bg_border_blue_primary)
        requireView().etOTP6.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_otp_ver2
    }

    /**
     * Nothing to set up here, because otpViewModel is created by its delegate on first use.
     */
    override fun initViewModel() {}

    override fun onDestroyView() {
        // Cancelling first keeps later ticks from reaching onCounting or onFinishCounting, whose
        // requireView calls would throw once the view is gone.
        countDown.cancel()
        super.onDestroyView()
    }

    private fun resendOTP(otpKey: String) {
        // Each resend observes a newly returned LiveData with the fragment as owner.
        otpViewModel.resendOTPUser(otpKey).observe(this) { handleResendOTP(it) }
    }

    private fun handleResendOTP(state: State) {
        when (state) {
            is State.Success -> {
                // A successful resend greys out the link and runs the full 60 seconds again.
                countDown()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                // On failure the link stays enabled, as onFinishCounting left it, so the user can
                // try again.
                Toast.makeText(
                    requireContext(), resources.getString(R.string.IHP_ERROR), Toast.LENGTH_SHORT
                ).show()
            }
            else -> {}
        }
    }

    /**
     * Called from initView and after each successful resend. The link is disabled before the timer
     * starts, so it cannot be tapped during the count.
     */
    private fun countDown() {
        requireView().tvResendOTP.disable()
        requireView().tvResendOTP.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorResendOtp
            )
        )
        countDown.start()
    }

    private fun onCounting(millisUntilFinished: Long) {
        // Integer division drops the fraction: 59400 ms remaining shows as "(59s)", and the last
        // tick shows "(0s)" when under 1000 ms remain.
        requireView().tvResendOTP.text =
            context?.resources?.getString(R.string.IHP_BUTTON_RESEND_OTP) + " " + "(" + millisUntilFinished / 1000 + "s)"
    }

    /**
     * Runs when the 60 seconds end. It turns the link back into a tappable resend button in the
     * primary colour.
     */
    private fun onFinishCounting() {
        requireView().tvResendOTP.enable()
        requireView().tvResendOTP.text =
            context?.resources?.getString(R.string.IHP_BUTTON_RESEND_OTP).toString()

        requireView().tvResendOTP.setTextColor(
            ContextCompat.getColor(
                requireContext(), R.color.colorPrimaryNew
            )
        )
        // The resend handler is attached each time the timer ends. It does nothing when otp or its
        // otpKey is null.
        requireView().tvResendOTP.onClick {
            otp?.otpKey?.let { ref -> resendOTP(ref) }
        }
    }

    /**
     * Shows the shared one-button dialog with the given title. Accepting cancels the timer and
     * pops this screen.
     */
    private fun showErrorOTP(notification: String) {
        val dialog1 = TypeDialog.DIALOG_1_BUTTON
        dialog1.setTitle(notification)
        // A null or empty createAcc means a password flow, so the retry-password message is shown;
        // any other value shows the retry-account message.
        if (createAcc.isNullOrEmpty()) {
            dialog1.setMessage(resources.getString(R.string.IHP_RETRY_CREATE_PASSWORD))
        } else {
            dialog1.setMessage(resources.getString(R.string.IHP_RETRY_CREATE_ACC))
        }
        dialog1.setResImage(R.drawable.ic_shouldnt_do)
        dialog1.setBtnMessage(resources.getString(R.string.IHP_BUTTON_ACCEPT))
        dialog1.setAction {
            countDown.cancel()
            findNavController().popBackStack()
        }
        dialog.findViewById<TextView>(R.id.tvTitle)
            .setTextColor(resources.getColor(R.color.colorBlack))
        dialog.showDialog(dialog1)
    }

    /**
     * Only the last box gets this watcher. An automatic submit happens only when an edit to that
     * box leaves all six boxes filled, and editing its digit again while complete submits again.
     */
    private fun autoSubmit() {
        requireView().etOTP6.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (isComplete()) {
                    submitOTP()
                    requireView().btnNextOTP.enable()
                } else {
                    requireView().btnNextOTP.disable()
                }
            }
        })
    }

    /**
     * True only when each box holds text. Neither the length nor digit content is checked here.
     */
    private fun isComplete(): Boolean {
        return requireView().etOTP1.text.toString().isNotEmpty() && requireView().etOTP2.text.toString()
            .isNotEmpty() && requireView().etOTP3.text.toString()
            .isNotEmpty() && requireView().etOTP4.text.toString()
            .isNotEmpty() && requireView().etOTP5.text.toString()
            .isNotEmpty() && requireView().etOTP6.text.toString().isNotEmpty()
    }

    // Delete on an empty box moves focus back; typing into a filled box moves the key to the next one
    private fun handleBackspaceClick(editText: EditText) {
        // This listener sees every key event the box gets, key down and key up alike; only the
        // focus step checks the action. It always returns false, so the box still applies the key
        // itself after these steps.
        editText.setOnKeyListener { _, keyCode, event ->
            when {
                // Key down only: delete in an empty box moves focus one box back. The first box
                // has no branch, so focus stays there. Soft keyboards may change text without
                // sending key events, in which case only the text watchers run.
                keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN -> {
                    if (editText.text.isEmpty()) {
                        when (editText.id) {
                            R.id.etOTP2 -> {
                                setFocusEditText(requireView().etOTP1)
                            }
                            R.id.etOTP3 -> {
                                setFocusEditText(requireView().etOTP2)
                            }
                            R.id.etOTP4 -> {
                                setFocusEditText(requireView().etOTP3)
                            }
                            R.id.etOTP5 -> {
                                setFocusEditText(requireView().etOTP4)
                            }
                            R.id.etOTP6 -> {
                                setFocusEditText(requireView().etOTP5)
                            }
                        }
                    }
                }
            }

            when {
                // Runs on both key down and key up of any non-delete key. If the box is filled,
                // event.number is written into the next box. That box's watcher restyles it and
                // moves focus one further, so typing 5 in a filled box 1 fills box 2 and focuses
                // box 3.
                keyCode != KeyEvent.KEYCODE_DEL -> {
                    if (editText.text.isNotEmpty()) {
                        val key = event.number
                        Log.d("checkkeycode", "runhere")
                        when (editText.id) {
                            R.id.etOTP1 -> {
                                setFocusEditText(requireView().etOTP2)
                                requireView().etOTP2.setText(key.toString())
                            }
                            R.id.etOTP2 -> {
                                setFocusEditText(requireView().etOTP3)
                                requireView().etOTP3.setText(key.toString())
                            }
                            R.id.etOTP3 -> {
                                setFocusEditText(requireView().etOTP4)
                                requireView().etOTP4.setText(key.toString())
                            }
                            R.id.etOTP4 -> {
                                setFocusEditText(requireView().etOTP5)
                                requireView().etOTP5.setText(key.toString())
                            }
                            R.id.etOTP5 -> {
                                setFocusEditText(requireView().etOTP6)
                                requireView().etOTP6.setText(key.toString())
                            }
                            // The last box has no next box, so nothing is carried.
                            R.id.etOTP6 -> {

                            }
                        }
                    }
                }
            }
            when {
                (keyCode == KeyEvent.KEYCODE_DEL) -> {
                    // Delete on a filled box clears it at once, and its watcher restores the
                    // untyped border while focus stays. With box 3 holding 7, the first delete
                    // clears it and a second delete moves focus to box 2.
                    if (editText.text.isNotEmpty()) {
                        editText.setText("")
                    }
                }
            }
            false
        }
    }

    /**
     * Sets the touch-mode focus flag before requesting focus, for the same reason as in
     * handleEditTextOTP.
     */
    private fun setFocusEditText(editText: EditText) {
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
    }

}
