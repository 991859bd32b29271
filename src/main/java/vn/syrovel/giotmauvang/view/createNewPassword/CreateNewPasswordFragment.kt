/*
 * Lets a user set a new password using a reference key passed in the fragment arguments, checking
 * the input both while typing and on submit. Text from etPassword goes through validatePW.
 * createNewPassword then sends the decoded key and the password to NewPasswordViewModel and
 * observes the states it returns. handleCreateNewPasswordState maps those states to the progress
 * bar or to one of two dialogs, both shown through one lazily built SmallDialogView. The back
 * arrow and the success dialog lead to the login screen, while the failure dialog pops the back
 * stack.
 */
package vn.syrovel.giotmauvang.view.createNewPassword

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_create_new_password.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.CreatePassword
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.Validation

class CreateNewPasswordFragment : BaseFragment() {
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_create_new_password
    }

    /**
     * Built through ViewModelFactory with the fragment's context and scoped to this fragment by
     * viewModels.
     */
    private val newPasswordViewModel: NewPasswordViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    override fun initViewModel() {
    }

    override fun initView() {
        etPassword.doAfterText().addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Runs after every edit, so the error appears or clears while typing. An empty
                // field clears the error instead of reporting one.
                validatePW(etPassword.textEdit)
            }
        })
    }

    override fun clickView() {
        btnCreatePassword.onClick {
            createNewPassword()
        }
        etPassword.setRightIconAction {
            etPassword.changeInputTypeWithPassword()
        }
        ivBack.onClick {
            findNavController().navigate(R.id.action_createNewPasswordFragment_to_loginFragment)
        }
    }

    /**
     * Returns true only when Validation.validationPW returns false and the length is 8 to 12. For
     * example, a 3-character or 13-character input falls to the last branch and sets the
     * invalid-password error.
     */
    private fun validatePW(inputText: String): Boolean {
        if (inputText.isEmpty()) {
            etPassword.looseError()
            return false
        } else if (!Validation.validationPW(inputText) && 8 <= inputText.length && 12 >= inputText.length) {
            return true
        } else {
            etPassword.error(resources.getString(R.string.IHP_INVALID_PASSWORD_FORGET))
            return false
        }
    }

    private fun createNewPassword() {
        // Caps the field at 20 characters before it is checked.
        etPassword.limitLength(20)
        // A non-empty entry that fails validatePW stops here, with the error already set by
        // validatePW. An empty entry passes on to the next check, which asks for a password.
        if (etPassword.textEdit.isNotEmpty() && !validatePW(etPassword.textEdit)) return
        if (etPassword.textEdit.isEmpty()) {
            etPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
            etPassword.requestFocus()
            return
        }
        // Nothing is requested when the decoded argument or its refKey is null. Otherwise,
        // observing with the fragment as lifecycle owner sends each emitted State to
        // handleCreateNewPasswordState.
        refKey?.let {
            it.refKey?.let { it1 ->
                newPasswordViewModel.createNewPassword(
                    it1, etPassword.text
                ).observe(this, androidx.lifecycle.Observer {
                    handleCreateNewPasswordState(it)
                })
            }
        }
    }

    /**
     * Decoded once, on first use, from the JSON string stored under the "REF_KEY" argument.
     */
    private val refKey by lazy {
        JSON.decode(
            arguments?.getString("REF_KEY"),
            CreatePassword::class.java
        )
    }

    /**
     * One dialog instance serves both outcomes, so each show method sets the title colour again
     * before showing it.
     */
    private val dialog by lazy {
        SmallDialogView(requireContext())
    }

    /**
     * Loading toggles the progress bar with its flag, and Error also logs its message. Any other
     * State is ignored.
     */
    private fun handleCreateNewPasswordState(state: State) = when (state) {
        is State.Success -> {
            showSuccessDialog()
        }
        is State.Loading -> {
            progressBar(state.boolean)
        }
        is State.Error -> {
            showFailedDialog()
            LogCat.d("${state.message} errorrrrrrr")
        }
        else -> {}
    }

    /**
     * The dialog's button navigates to login through the same action as the back arrow.
     */
    private fun showSuccessDialog() {
        val dialogSuccess = TypeDialog.DIALOG_1_BUTTON
        dialogSuccess.setMessage(
            context?.resources?.getString(R.string.IHP_RELOGIN)
        )
        dialogSuccess.setTitle(context?.resources?.getString(R.string.IHP_HEADER_CREATED_NEW_PASSWORD))
        dialogSuccess.setResImage(R.drawable.image_create_password_success)
        dialogSuccess.setAction { findNavController().navigate(R.id.action_createNewPasswordFragment_to_loginFragment) }
        dialogSuccess.setBtnMessage(resources.getString(R.string.IHP_BUTTON_LOGIN))
        dialog.findViewById<TextView>(R.id.tvTitle)
            .setTextColor(resources.getColor(R.color.colorBlueBold))
        dialog.showDialog(dialogSuccess)
    }

    private fun showFailedDialog() {
        // Unlike the success dialog, its button pops the back stack rather than navigating to
        // login.
        val dialogSuccess = TypeDialog.DIALOG_1_BUTTON
        dialogSuccess.setTitle(resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP))
        dialogSuccess.setMessage(
            resources.getString(R.string.IHP_RETRY_CREATE_PASSWORD)
        )
        dialogSuccess.setBtnMessage(resources.getString(R.string.IHP_BUTTON_ACCEPT))
        dialogSuccess.setResImage(R.drawable.ic_create_password_fail)
        dialogSuccess.setAction { findNavController().popBackStack() }
        dialog.findViewById<TextView>(R.id.tvTitle)
            .setTextColor(resources.getColor(R.color.colorRefusedStatus))
        dialog.showDialog(dialogSuccess)
    }
}
