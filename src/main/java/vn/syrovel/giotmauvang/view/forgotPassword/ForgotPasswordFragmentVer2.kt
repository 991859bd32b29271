/*
 * Collects a personal ID and a phone number, checks each as the user types, and on the continue
 * button sends them through ForgotPasswordViewModel. The text watchers hide the shared error label
 * and rerun field validation after every edit. forgetPassword checks that the ID is present and
 * valid, then that the phone is valid and present, and only then observes the LiveData the view
 * model returns. handleForgetPasswordState turns each State into a progress-bar toggle, a mapped
 * error message in the label, or navigation to the OTP screen. Views are looked up through
 * requireView on each use, so none of this may run before the view is created.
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
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Validation

class ForgotPasswordFragmentVer2:BaseFragment() {
    private val forgotPasswordViewModel: ForgotPasswordViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    override fun initViewModel() {
    }

    override fun initView() {
        requireView().findViewById<CustomEditText>(R.id.etIdentify).limitLength(12)
        requireView().findViewById<CustomEditText>(R.id.etIdentify).doAfterText().addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Hiding the label here means a server error from an earlier attempt disappears as
            // soon as the user edits either field; the validation result is ignored and only
            // drives the field's own error display.
            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<TextView>(R.id.tvErrorForgotPassword).gone()
                validateID(requireView().findViewById<CustomEditText>(R.id.etIdentify).text)
            }

        })

        requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).doAfterText().addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                requireView().findViewById<TextView>(R.id.tvErrorForgotPassword).gone()
                validatePhone(requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).text)
            }

        })
        requireView().findViewById<Button>(R.id.btnContinueFP).onClick {
            forgetPassword()
        }
    }

    override fun initIdLayoutFragment(): Int {

        return R.layout.fragment_forgot_password_ver2
    }

    override fun clickView() {
        requireView().findViewById<ImageView>(R.id.ivBackFP).onClick {
            findNavController().popBackStack()
        }
    }
    private fun forgetPassword(){

        when(requireView().findViewById<CustomEditText>(R.id.etIdentify).text.length){
            0 -> requireView().findViewById<CustomEditText>(R.id.etIdentify).error(resources.getString(R.string.IHP_ID_NO_EMPTY))
            else -> {
                if (!validateID(requireView().findViewById<CustomEditText>(R.id.etIdentify).textEdit)) return
                else{
                    if(requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).text.isNotEmpty() && !validatePhone(requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).textEdit)) return
                    else{
                        when(requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).text.length){
                            0 -> requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).error(resources.getString(R.string.IHP_MOBILE_EMPTY))
                            else -> {
                                // Each tap starts a fresh request and registers a new observer.
                                // The fragment is the lifecycle owner, so states are delivered
                                // only while it is started.
                                forgotPasswordViewModel.forgetPasswordUser(requireView().findViewById<CustomEditText>(R.id.etIdentify).text,
                                    requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).text).observe(this, Observer { state->
                                    handleForgetPasswordState(state)
                                })
                            }
                        }

                    }
                }
            }
        }

    }
    /**
     * Returns true only for non-empty text that Validation.validationUN accepts. Empty input
     * returns false without setting the invalid-ID message, so a cleared field is not flagged
     * while typing. forgetPassword reports the empty case itself.
     */
    private fun validateID(inputText: String):Boolean{
        when{
            inputText.isEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etIdentify).looseError()
                return false
            }
            !Validation.validationUN(inputText) -> {
                requireView().findViewById<CustomEditText>(R.id.etIdentify).error(resources.getString(R.string.IHP_ID_NO_INVALID))
                return false
            }
            else -> {
                requireView().findViewById<CustomEditText>(R.id.etIdentify).looseError()
            }

        }


        return true
    }
    /**
     * Mirrors validateID for the phone field using Validation.validatePhone. Empty input returns
     * false but shows no invalid-number message.
     */
    private fun validatePhone(inputText: String):Boolean{
        when{
            inputText.isEmpty() ->{
                requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).looseError()
                return false
            }
            !Validation.validatePhone(inputText) -> {
                requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).error(resources.getString(R.string.IHP_INVALID_MOBILE_NO))
                return false
            }
            else -> {
                requireView().findViewById<CustomEditText>(R.id.etNumberOrEmailFP).looseError()
            }
        }

        return true
    }
    private fun handleForgetPasswordState(state: State) {
        when (state) {
            is State.Success -> {
                requireView().findViewById<TextView>(R.id.tvErrorForgotPassword).gone()
                // The response data is serialized to JSON under OTP_DATA, and GET_BACK_PW is set
                // to GETPASSWORD. Both keys are passed to the OTP screen as bundle arguments.
                val bundle = bundleOf(
                    "OTP_DATA" to JSON.encode(state.response.data),
                    "GET_BACK_PW" to "GETPASSWORD"
                )
                findNavController().navigate(R.id.action_forgotPasswordFragment_to_OTPFragmentVer2, bundle)
            }
            is State.Error -> {
                // Only the backend code FORGOT_4001 gets a specific message. Any other value,
                // including the empty string the view model produces for non-backend failures,
                // shows IHP_UNDEFINED_INFOR.
                val message = when (state.message.toString()) {
                    "FORGOT_4001" -> resources.getString(R.string.IHP_FORGOT_ACCOUNT_NO_EMAIL)
                    else -> resources.getString(R.string.IHP_UNDEFINED_INFOR)
                }
                requireView().findViewById<TextView>(R.id.tvErrorForgotPassword).text = message
                requireView().findViewById<TextView>(R.id.tvErrorForgotPassword).visible()

            }
            is State.Loading -> progressBar(state.boolean)
            else -> {}
        }
    }

}
