/*
 * Collects a one-time code, shows the contact it was sent to, submits the code by itself once the
 * field reaches the expected length, and routes on the result. The arguments carry the encoded
 * Otp, the user name and two flag strings, and all of these are read lazily. A single 60-second
 * timer keeps btnNext disabled; when it ends, the button becomes a resend trigger, and a
 * successful resend restarts the timer. Submit and resend each observe a result from OTPViewModel
 * and pass every state to a handler that navigates, toggles progress or reports errors.
 */
package vn.syrovel.giotmauvang.view.otp

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_otp.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseActivity
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.disable
import vn.syrovel.giotmauvang.custom.enable
import vn.syrovel.giotmauvang.custom.limitLength
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Otp
import vn.syrovel.giotmauvang.model.OtpError
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat

class OTPFragment : BaseFragment() {
    private val otpViewModel by viewModels<OTPViewModel> { ViewModelFactory(requireContext()) }
    private val dialog by lazy { SmallDialogView(requireContext()) }
    /**
     * Every use of otp goes through safe calls, so a null result skips the length limit, submit
     * and resend, and the auto-submit length falls back to 6.
     */
    private val otp by lazy { JSON.decode(arguments?.getString("OTP_DATA"), Otp::class.java) }
    private val username by lazy { arguments?.getString("USER_NAME") }
    private val getPW by lazy { arguments?.getString("GET_BACK_PW") }
    private val createAcc by lazy { arguments?.getString(Constants.CREATE_ACCOUNT) }

    /**
     * One instance serves the whole fragment: countDown() starts it, and the success handler and
     * both dialog actions cancel it. It ticks every 1000 ms across 60000 ms, so the label counts
     * down from about 59 to 0 before onFinish runs.
     */
    private val countDown = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            onCounting(millisUntilFinished)
        }

        override fun onFinish() {
            onFinishCounting()
        }
    }

    override fun initViewModel() {
    }

    /**
     * The context is cast to BaseActivity, so hosting this fragment in any other activity throws
     * ClassCastException. The watcher is added before the timer starts, so the user can type while
     * the button is disabled.
     */
    override fun initView() {
        otp?.run {
            val limitLength = length
            etCode.limitLength(limitLength)
        }

        (context as BaseActivity).showKeyBoard(etCode)
        tvPhoneNumber.text =
            "${resources.getString(R.string.IHP_NOTE_ENTER_OTP)} ${otp?.contact}"
        autoSubmit()
        countDown()
    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_otp

    /**
     * The first click handler on btnNext does nothing; onFinishCounting later replaces it with
     * resend. The back callback is tied to this fragment's lifecycle, so system back asks for
     * confirmation only while the fragment is active.
     */
    override fun clickView() {
        btnNext.onClick {
        }

        ivOutOTP.onClick {
            showDialogOutOTP()
        }

        requireActivity().onBackPressedDispatcher.addCallback(this) {
            showDialogOutOTP()
        }
    }

    /**
     * The confirm action cancels the timer, which stops later onTick or onFinish calls from
     * updating btnNext after leaving.
     */
    private fun showDialogOutOTP() {
        TypeDialog.DIALOG_2_BUTTON.run {
            setTitle(context?.resources?.getString(R.string.IHP_HEADER_EXIT_OTP))
            setResImage(R.drawable.image_out_otp)
            setBtnMessage(resources.getString(R.string.IHP_BUTTON_ACCEPT))
            setAction {
                findNavController().popBackStack()
                btnNext.disable()
                countDown.cancel()
            }
            dialog.findViewById<TextView>(R.id.btnNoDialog).text = resources.getString(R.string.IHP_BUTTON_NO)
            dialog.showDialog(this)
        }
    }

    /**
     * This does nothing unless both otp and its otpKey are non-null. Each call attaches a new
     * observer to a new result.
     */
    private fun submit() {
        otp?.run {
            otpKey?.apply {
                otpViewModel.submitOTPcode(this, etCode.text.toString())
                    .observe(this@OTPFragment) { state ->
                        handleSubmitOTPState(state)
                    }
            }
        }
    }

    /**
     * Success cancels the timer and chooses the route from GET_BACK_PW. When that argument is null
     * or empty, the route goes to password creation with REF_KEY and USER_NAME; otherwise it goes
     * to the new-password screen with REF_KEY only.
     */
    private fun handleSubmitOTPState(state: State?) {
        when (state) {
            is State.Success -> {
                countDown.cancel()
                LogCat.d(state.response.data.toString())
                if (getPW.isNullOrEmpty()) {
                    val bundle = bundleOf(
                        "REF_KEY" to JSON.encode(state.response.data),
                        "USER_NAME" to username
                    )
                    findNavController().navigate(
                        R.id.action_OTPFragment_to_createPasswordFragment, bundle
                    )
                } else {
                    val bundle = bundleOf(
                        "REF_KEY" to JSON.encode(state.response.data)
                    )
                    findNavController().navigate(
                        R.id.action_OTPFragment_to_createNewPasswordFragment, bundle
                    )
                }

            }
            is State.Loading -> {
                progressBar(state.boolean)
            }

            is State.Error -> {
                handleNotMatchOTP(state)
            }
            else -> {}
        }
    }

    private fun handleNotMatchOTP(state: State.Error) {
        // The message is turned into a string before lookup, so a null message is looked up as
        // "null". Any error that matches no handled case falls through to the empty branch and
        // shows nothing.
        val error = OtpError.find(state.message.toString())
        when (error) {
            OtpError.OTP_NOT_MATCH -> {
                viewNotMatch()
            }
            // A failed transaction and an expired code show the same timeout title; only a wrong
            // code stays on screen without a dialog.
            OtpError.OTP_TRANSACTION_FAILED -> {
                showErrorOTP(resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP))
            }
            OtpError.OTP_WRONG_MANY_TIME -> {
                showErrorOTP(resources.getString(R.string.IHP_HEADER_MANY_WRONG_OTP))
            }
            OtpError.OTP_CODE_EXPIRED -> {
                showErrorOTP(resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP))
            }
            else -> {}
        }
    }

    /**
     * The red underline stays until countDown() sets it back to blue, which happens only when a
     * new countdown starts.
     */
    private fun viewNotMatch() {
        v1.setBackgroundColor(resources.getColor(R.color.colorRefusedStatus))
        tvOtpMessage.visible()
        tvOtpMessage.text = context?.resources?.getString(R.string.IHP_NOTICE_WRONG_OTP)
    }

    private fun resendOTP(otpKey: String) {
        otpViewModel.resendOTPUser(otpKey).observe(this) { state ->
            handleResendOTP(state)
        }
    }

    private fun handleResendOTP(state: State?) {
        when (state) {
            is State.Success -> {
                // Restarting the timer disables btnNext again, and onFinishCounting re-enables it
                // after another 60 seconds.
                countDown()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
            }
            else -> {}
        }
    }

    private fun countDown() {
        v1.setBackgroundColor(resources.getColor(R.color.colorBlueBold))
        btnNext.disable()
        countDown.start()
    }

    private fun onCounting(millisUntilFinished: Long) {
        // The remaining time is shown in whole seconds by integer division; for example, 42500 ms
        // shows as 42.
        btnNext.text =
            "${context?.resources?.getString(R.string.IHP_BUTTON_RESEND_OTP)} (${millisUntilFinished / 1000})"
    }

    private fun onFinishCounting() {
        btnNext.enable()
        btnNext.text = resources.getString(R.string.IHP_BUTTON_RESEND_OTP)
        // Each finish installs a new click handler in place of the previous one, so a click sends
        // one resend request.
        btnNext.onClick {
            otp?.run {
                otpKey?.apply {
                    resendOTP(this)
                }
            }
        }
    }

    private fun showErrorOTP(notification: String) {
        TypeDialog.DIALOG_1_BUTTON.run {
            setTitle(notification)
            // The retry text depends only on whether the CREATE_ACCOUNT argument is null or empty.
            if (createAcc.isNullOrEmpty()){
                setMessage(resources.getString(R.string.IHP_RETRY_CREATE_PASSWORD))
            }else{
                setMessage(resources.getString(R.string.IHP_RETRY_CREATE_ACC))
            }

            setResImage(R.drawable.ic_timeout_verify)
            setBtnMessage(resources.getString(R.string.IHP_BUTTON_GOT_IT))
            setAction {
                findNavController().popBackStack()
                countDown.cancel()
            }
            dialog.findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorRefusedStatus))
            dialog.showDialog(this)
        }
    }

    private fun autoSubmit() {
        etCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Submits only when the field holds exactly the OTP length (6 when unknown). Each
                // edit that brings the length back to it starts another submit with its own observer.
                if (etCode.length() == (otp?.length ?: 6)) {
                    submit()
                }
            }
        })
    }
}
