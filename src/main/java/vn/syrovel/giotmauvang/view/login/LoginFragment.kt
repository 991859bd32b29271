/*
 * Drives the login screen: it checks the username and password fields as the user types, validates
 * them again when the login button is pressed, and only then asks the view model to log in. The
 * result arrives as a State through LiveData. On success, a loading dialog appears, and once it is
 * shown the user profile is requested. A loaded profile sets the user type and leads to the home
 * screen when the dialog closes. One lazily built DialogView is shared by the loading dialog and
 * the account-not-activated notice, so listeners set on it in one flow stay attached for later
 * ones.
 */
package vn.syrovel.giotmauvang.view.login

import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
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
import vn.syrovel.giotmauvang.dialog.DialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.LoginError
import vn.syrovel.giotmauvang.util.Validation

class LoginFragment : BaseFragment() {
    /**
     * Built through ViewModelFactory with requireContext(), so it may only be touched once the
     * fragment is attached.
     */
    internal val loginViewModel: LoginViewModel by viewModels { ViewModelFactory(requireContext()) }
    /**
     * Created on first use and reused for every dialog this fragment shows; show and dismiss
     * listeners set on it persist across calls.
     */
    private val dialogView: DialogView by lazy { DialogView(requireContext()) }

    /**
     * Nothing is observed up front; each observation starts inside login().
     */
    override fun initViewModel() {

    }

    /**
     * Underlines the forgot-password link and attaches watchers that revalidate a field after
     * every edit, so inline errors track the text as it is typed.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvGetPassword).paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        requireView().findViewById<CustomEditText>(R.id.etUsername).doAfterText()
            .addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Reads the field's textEdit again instead of using the Editable passed in.
                    validateUsername(requireView().findViewById<CustomEditText>(R.id.etUsername).textEdit)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        requireView().findViewById<CustomEditText>(R.id.etPassword).doAfterText()
            .addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    validatePW(requireView().findViewById<CustomEditText>(R.id.etPassword).textEdit)
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
    }

    override fun clickView() {
        // Only the login button starts validation and the network call; the text watchers never
        // log in.
        requireView().findViewById<Button>(R.id.btnLogin).onClick {
            checkValidation()
        }
        requireView().findViewById<TextView>(R.id.tvGetPassword).setOnClickListener {
            findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragment2)
        }
        // The right-hand icon of the password field switches its input type through
        // changeInputTypeWithPassword.
        requireView().findViewById<CustomEditText>(R.id.etPassword).setRightIconAction {
            requireView().findViewById<CustomEditText>(R.id.etPassword).changeInputTypeWithPassword()
        }
        requireView().findViewById<ImageView>(R.id.ivOutLogin).onClick {
            findNavController().popBackStack()
        }
    }

    /**
     * BaseFragment inflates this layout; every findViewById call in this class relies on these
     * ids.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_login
    }

    /**
     * An empty username clears any error and returns false, so an empty field stays quiet while
     * typing and checkValidation reports the emptiness itself. For example, "" gives no message
     * and false, while text that Validation.validationUN rejects shows IHP_INVALID_USERNAME and
     * also returns false.
     */
    private fun validateUsername(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etUsername).looseError()
                return false
            }
            !Validation.validationUN(inputText) -> {
                requireView().findViewById<CustomEditText>(R.id.etUsername)
                    .error(resources.getString(R.string.IHP_INVALID_USERNAME))
                return false
            }
            else -> {
                requireView().findViewById<CustomEditText>(R.id.etUsername).looseError()
                return true
            }
        }
    }

    /**
     * Empty input clears the error and returns false. Otherwise, true comes only from the middle
     * branch, which also requires a length from 8 to 12. A 13-character input therefore always
     * reaches the error branch and shows IHP_INVALID_PASSWORD.
     */
    private fun validatePW(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etPassword).looseError()
                return false
            }
            !Validation.validationPW(inputText) && inputText.count() in 8..12 -> {
                requireView().findViewById<CustomEditText>(R.id.etPassword).looseError()
                return true
            }
            else -> {
                requireView().findViewById<CustomEditText>(R.id.etPassword)
                    .error(resources.getString(R.string.IHP_INVALID_PASSWORD))
                return false
            }
        }
    }

    /**
     * The checks run in a fixed order: empty username, empty password, username format, then
     * password format. The first one that fails stops the rest, so at most one field is flagged
     * for emptiness and gets focus, and login runs only when all of them pass.
     */
    private fun checkValidation() {
        when {
            requireView().findViewById<CustomEditText>(R.id.etUsername).textEdit.isEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etUsername)
                    .error(resources.getString(R.string.IHP_ENTER_USERNAME))
                requireView().findViewById<CustomEditText>(R.id.etUsername).requestFocus()
            }
            requireView().findViewById<CustomEditText>(R.id.etPassword).textEdit.isEmpty() -> {
                requireView().findViewById<CustomEditText>(R.id.etPassword)
                    .error(resources.getString(R.string.IHP_ENTER_PASSWORD))
                requireView().findViewById<CustomEditText>(R.id.etPassword).requestFocus()
            }
            // Calling validateUsername here also refreshes the inline error on the field, not just
            // the boolean.
            !validateUsername(requireView().findViewById<CustomEditText>(R.id.etUsername).textEdit) -> {
                return
            }
            !validatePW(requireView().findViewById<CustomEditText>(R.id.etPassword).textEdit) -> {
                return
            }
            else -> {
                login(
                    requireView().findViewById<CustomEditText>(R.id.etUsername).textEdit,
                    requireView().findViewById<CustomEditText>(R.id.etPassword).textEdit
                )
            }
        }
    }

    /**
     * The observer is tied to this fragment's lifecycle. Each emitted value is cast to State
     * before it is handled.
     */
    private fun login(username: String, password: String) {
        loginViewModel.login(username, password).observe(this, Observer { initialLoginResult ->
            handleStateLoginExisted(initialLoginResult as State)
        })
    }

    /**
     * Success opens the loading dialog, Error is passed on for message mapping, and Loading
     * toggles BaseFragment's progress bar. Any other state is ignored.
     */
    private fun handleStateLoginExisted(state: State) {
        when (state) {
            is State.Success -> {
                val dialog = TypeDialog.DIALOG_LOADING
                dialog.setTitle(resources.getString(R.string.HP_POPUP_LOGIN_PROCESSING))
                dialog.setResImage(R.drawable.ic_login_success)
                dialog.setMessage(resources.getString(R.string.IHP_NOTE_WAIT_PROCESSING))
                // Registered before showDialog, so the profile request is tied to the dialog
                // appearing rather than made directly in this branch.
                dialogView.setOnShowListener {
                    loginViewModel.getProfileUser()
                        .observe(this, Observer { stateProfileUserResult ->
                            handleStateGetProfile(stateProfileUserResult as State)
                        })
                }
                dialogView.showDialog(dialog)
                // Hides any error line left over from an earlier failed attempt.
                requireView().findViewById<TextView>(R.id.tvErrorLogin).gone()
            }
            is State.Error -> {
                handleErrorLogin(state)
            }
            is State.Loading -> progressBar(state.boolean)
            else -> {}
        }
    }


    /**
     * LoginError.find maps the server message to a known case, and a message with no matching case
     * changes nothing on screen. Wrong password and wrong username also mark the matching field
     * with errorLogin, while a locked account only shows text.
     */
    private fun handleErrorLogin(state: State.Error) {
        when (LoginError.find(state.message)) {
            LoginError.PASSWORD_NOT_MATCH -> {
                requireView().findViewById<TextView>(R.id.tvErrorLogin).visible()
                requireView().findViewById<TextView>(R.id.tvErrorLogin).text =
                    resources.getString(R.string.IHP_WRONG_PASSWORD)
                requireView().findViewById<CustomEditText>(R.id.etPassword).errorLogin()
            }
            LoginError.WRONG_USERNAME -> {
                requireView().findViewById<TextView>(R.id.tvErrorLogin).visible()
                requireView().findViewById<TextView>(R.id.tvErrorLogin).text =
                    resources.getString(R.string.IHP_USERNAME_NOT_EXITS)
                requireView().findViewById<CustomEditText>(R.id.etUsername).errorLogin()
            }
            LoginError.LOGIN_ERROR -> {
                requireView().findViewById<TextView>(R.id.tvErrorLogin).visible()
                requireView().findViewById<TextView>(R.id.tvErrorLogin).text =
                    resources.getString(R.string.IHP_NOTE_USER_LOCKED)
            }
            LoginError.ACCOUNT_NOT_ACTIVATED -> {
                // This local name shadows the field, so in this branch dialogView means the dialog
                // type, and this.dialogView means the shared DialogView.
                val dialogView = TypeDialog.DIALOG_NOTIFICATION
                dialogView.setTitle(resources.getString(R.string.IHP_ACC_NOT_ACTIVATED))
                dialogView.setMessage(resources.getString(R.string.IHP_NOTE_SENDING_TO_OTHER_SITE))
                dialogView.setResImage(R.drawable.ic_no_account)
                // Confirming the notice moves to the username-login screen.
                dialogView.setAction {
                    findNavController().navigate(R.id.action_loginFragment_to_loginWithUsernameFragment)
                }
                // Colours the title of the shared dialog before it is shown with the notification
                // content.
                this.dialogView.findViewById<TextView>(R.id.tvTitleDialog)
                    .setTextColor(resources.getColor(R.color.colorRefusedStatus))
                this.dialogView.showDialog(dialogView)
            }
            else -> {}
        }
    }

    /**
     * Handles the profile request that starts once the loading dialog is shown.
     */
    private fun handleStateGetProfile(state: State) {
        when (state) {
            /**
             *  Profile loaded: mark the user with type 1
             */
            is State.Success -> {
                AuthService.setTypeUser(role = 1)
                // Navigation to home waits for the dialog to be dismissed and is not done directly
                // here.
                dialogView.setOnDismissListener {
                    findNavController().navigate(R.id.action_loginFragment_to_homeFragment)
                }
                dialogView.animationLoadingSuccess()
            }
            is State.Error -> {
                // When the profile fails to load, the loading dialog is closed and no message is
                // shown.
                dialogView.dismiss()
            }
            else -> {}
        }
    }

}
