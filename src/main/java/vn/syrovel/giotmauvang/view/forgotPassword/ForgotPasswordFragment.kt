/*
 * Collects a personal ID and a phone number, checks each as it is typed and again on submit, then
 * asks the view model to start password recovery. Text watchers call the two validators so inline
 * errors appear or clear live. forgetPassword checks the ID, then the phone, and only when both
 * pass observes the result from the view model. handleForgetPasswordState then opens the OTP
 * screen, toggles progress or shows an error label. Views are looked up through requireView on
 * every access, so these methods must run only while the view exists.
 */
package vn.syrovel.giotmauvang.view.forgotPassword

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Validation

class ForgotPasswordFragment : BaseFragment() {

    /**
     * Built lazily by the factory on first access, so nothing is created until the first valid
     * submit.
     */
    private val forgotPasswordViewModel: ForgotPasswordViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_forgot_password

    /**
     * Nothing is set up here because the view model is created on demand.
     */
    override fun initViewModel() {}

    override fun initView() {
        // Caps the phone field at 10 characters before the watcher is attached.
        requireView().findViewById<CustomEditText>(R.id.etPhone).limitLength(10)
        requireView().findViewById<CustomEditText>(R.id.etPhone).doAfterText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The Boolean result is ignored here; only the error shown on the field matters
                // while typing.
                validatePhone(requireView().findViewById<CustomEditText>(R.id.etPhone).getTextEdit())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        requireView().findViewById<CustomEditText>(R.id.etPersonalId).doAfterText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                validateID(requireView().findViewById<CustomEditText>(R.id.etPersonalId).getTextEdit())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun clickView() {
        requireView().findViewById<Button>(R.id.btnGetNewPass).onClick {
            forgetPassword()
        }
        requireView().findViewById<ImageView>(R.id.ivBack).onClick {
            findNavController().popBackStack()
        }
    }

    /**
     * Empty input clears the error but still returns false, so a blank field is not flagged while
     * typing yet still blocks submission.
     */
    private fun validateID(inputText: String) : Boolean {
        if (inputText.isEmpty()) {
            requireView().findViewById<CustomEditText>(R.id.etPersonalId).looseError()
            return false
        } else if (!Validation.validationUN(inputText)) {
            requireView().findViewById<CustomEditText>(R.id.etPersonalId).error(getString(R.string.IHP_INVALID_USERNAME))
            return false
        } else {
            requireView().findViewById<CustomEditText>(R.id.etPersonalId).looseError()
            return true
        }
    }

    /**
     * Same three-way rule as validateID: empty clears the error and fails, invalid shows the
     * mobile-number error, valid clears it and passes.
     */
    private fun validatePhone(inputText: String) : Boolean {
        if (inputText.isEmpty()) {
            requireView().findViewById<CustomEditText>(R.id.etPhone).looseError()
            return false
        } else if (!Validation.validatePhone(inputText)) {
            requireView().findViewById<CustomEditText>(R.id.etPhone).error(getString(R.string.IHP_INVALID_MOBILE_NO))
            return false
        } else {
            requireView().findViewById<CustomEditText>(R.id.etPhone).looseError()
            return true
        }
    }

    /**
     * The ID is checked first, so phone errors only appear once the ID is non-empty and valid.
     */
    private fun forgetPassword() {
        if (requireView().findViewById<CustomEditText>(R.id.etPersonalId).text.isEmpty()) {
            requireView().findViewById<CustomEditText>(R.id.etPersonalId).error(getString(R.string.IHP_ENTER_ID))
        } else {
            if (validateID(requireView().findViewById<CustomEditText>(R.id.etPersonalId).getTextEdit()) ) {
                // Empty phone is reported before validation, which would otherwise just clear the error
                if (requireView().findViewById<CustomEditText>(R.id.etPhone).text.isEmpty()) {
                    requireView().findViewById<CustomEditText>(R.id.etPhone).error(getString(R.string.IHP_ENTER_PHONE_NUMBER))
                } else if (validatePhone(requireView().findViewById<CustomEditText>(R.id.etPhone).getTextEdit())) {
                    // Both values are sent as typed; the returned observable is observed with this
                    // fragment as owner and each emitted state is handled below.
                    forgotPasswordViewModel.forgetPasswordUser(
                        requireView().findViewById<CustomEditText>(R.id.etPersonalId).text,
                        requireView().findViewById<CustomEditText>(R.id.etPhone).text
                    ).observe(this, Observer {
                        handleForgetPasswordState(it)
                    })
                }
            }
        }
    }

    private fun handleForgetPasswordState(state: State) {
        when(state) {
            is State.Success -> {
                // The OTP screen gets the response data as JSON under OTP_DATA, plus a GET_BACK_PW
                // flag marking the recovery flow.
                val bundle = bundleOf("OTP_DATA" to JSON.encode(state.response.data), "GET_BACK_PW" to "GETPASSWORD")
                findNavController().navigate(R.id.action_forgotPasswordFragment_to_OTPFragment, bundle)
            }
            is State.Loading ->  progressBar(state.boolean)
            is State.Error -> requireView().findViewById<TextView>(R.id.tvErrorForget).visible()
            else -> {}
        }
    }

    private fun dialogError() {
        // Configures the shared one-button dialog type with error text, an image and an empty
        // action, then shows it in a SmallDialogView.
        TypeDialog.DIALOG_1_BUTTON.apply {
            setTitle(getString(R.string.IHP_ERROR))
            setMessage(getString(R.string.IHP_ERROR_SOMETHING))
            setBtnMessage(getString(R.string.IHP_BUTTON_ACCEPT))
            setResImage(R.drawable.image_not_found_id)
            setAction {  }
        }.also {
            SmallDialogView(requireContext()).showDialog(it)
        }
    }

}
