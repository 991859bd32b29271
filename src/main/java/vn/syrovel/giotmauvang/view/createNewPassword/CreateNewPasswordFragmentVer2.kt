/*
 * Shows a form for setting a new password and submits it for the reference key passed in the
 * "REF_KEY" argument. Each edit clears the field's error and re-validates, so an error shows only
 * for non-empty text that fails Validation.validatePassword. The continue button checks the text
 * again and, when it is valid and a key is present, observes the view model's request states.
 * Success shows a dialog that goes to login; failure shows one that pops the back stack. Both
 * dialogs use one lazily created dialog instance.
 */
package vn.syrovel.giotmauvang.view.createNewPassword

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_create_new_password_ver2.view.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.CreatePassword
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Validation

class CreateNewPasswordFragmentVer2 : BaseFragment() {
    private val newPasswordViewModel: NewPasswordViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * Decoded lazily on first use. If it or its refKey is null, createNewPassword skips the
     * request without any message.
     */
    private val refKey by lazy {
        JSON.decode(arguments?.getString("REF_KEY"), CreatePassword::class.java)
    }

    /**
     * Shared by the success and failure dialogs. Each show sets its own title colour before
     * display.
     */
    private val dialog by lazy {
        SmallDialogView(requireContext())
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_create_new_password_ver2
    }

    override fun initView() {
        requireView().etNewPassword.limitLength(
            20
        )

        // Clearing the error before re-validating keeps an empty field free of any error text.
        // validatePassword only sets or clears the error for non-empty text.
        requireView().etNewPassword.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                requireView().etNewPassword.looseError()
                validatePassword(requireView().etNewPassword.textEdit)

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                //no-op
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // no-op
            }

        })

    }

    override fun initViewModel() {
        //no-op

    }

    override fun clickView() {
        requireView().btnContinueNP.onClick {
            createNewPassword()
        }

        requireView().etNewPassword.setRightIconAction {
            requireView().etNewPassword.changeInputTypeWithPassword()
        }

        requireView().ivBackNP.onClick {
            findNavController().navigate(
                R.id.action_createNewPasswordFragment_to_loginFragmentVer2
            )
        }


    }


    /**
     * Returns true only for non-empty text that passes Validation.validatePassword. Empty text
     * returns false and leaves the error as it is, so callers must report emptiness themselves.
     */
    private fun validatePassword(inputText: String): Boolean {
        return when {
            inputText.isEmpty() -> {
                false
            }
            !Validation.validatePassword(inputText) -> {
                requireView().etNewPassword.error(resources.getString(R.string.IHP_WRONG_VALID_PASSWORD))
                false
            }
            else -> {
                requireView().etNewPassword.looseError()
                true

            }
        }
    }

    private fun createNewPassword() {
        // An empty field gets the "enter password" message and focus, not the format error from
        // validatePassword.
        if (requireView().etNewPassword.textEdit.isEmpty()) {
            requireView().etNewPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
            requireView().etNewPassword.requestFocus()
        } else {
            if (validatePassword(requireView().etNewPassword.textEdit)) {
                // Each valid tap starts a new request and observes its states with the fragment as
                // lifecycle owner.
                refKey?.refKey?.let {
                    newPasswordViewModel.createNewPassword(it, requireView().etNewPassword.text)
                        .observe(this) {
                            handleCreateNewPasswordState(it)
                        }
                }
            }
        }
    }

    /**
     * Loading states toggle the progress bar with state.boolean. Errors show the failure dialog
     * and log the message. Any other state is ignored.
     */
    private fun handleCreateNewPasswordState(state: State) {
        when (state) {
            is State.Success -> {
                showSuccessDialog()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                showFailedDialog()
                LogCat.d(state.message + " errorrrrrrr")
                Log.d("erorcreatepw", state.message.toString())
            }
            else -> {}
        }
    }

    private fun showSuccessDialog() {
        dialog.apply {
            // The success and failure paths configure the same DIALOG_1_BUTTON value with the same
            // setters. So each call sets the title, message, button text, image and action afresh.
            val typeDialog = TypeDialog.DIALOG_1_BUTTON.apply {
                setMessage(resources.getString(R.string.IHP_SET_PASSWORD_SUCCESS_CONTENT))
                setTitle(this@CreateNewPasswordFragmentVer2.context?.resources?.getString(R.string.IHP_SET_PASSWORD_SUCCESS))
                setResImage(R.drawable.ic_should_do)
                setAction {
                    findNavController().navigate(
                        R.id.action_createNewPasswordFragment_to_loginFragmentVer2
                    )

                }
                setBtnMessage(resources.getString(R.string.IHP_LOGIN))
            }

            // The title colour is set on the shared dialog view before showDialog, so it matches
            // the dialog being shown.
            findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorButtonText))

            showDialog(typeDialog)

        }
    }

    private fun showFailedDialog() {
        dialog.apply {
            val typeDialog = TypeDialog.DIALOG_1_BUTTON.apply {
                setTitle(resources.getString(R.string.IHP_ERROR))
                setMessage(resources.getString(R.string.IHP_ERROR_TIMEOUT_CONTENT))
                setBtnMessage(
                    resources.getString(R.string.IHP_GOT_IT)
                )
                setResImage(R.drawable.ic_shouldnt_do)
                // Failure returns to the previous screen. Success instead navigates to the login
                // screen.
                setAction {
                    findNavController().popBackStack()

                }
            }

            findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorRefusedStatus))

            showDialog(typeDialog)
        }

    }
}
