/*
 * Lets a user enter a username, checks it as they type and again on login, then asks the view
 * model to log in with it. The State values from the returned LiveData drive a progress bar and
 * notification dialogs. Success shows a notice that leads to the login screen. Errors are mapped
 * through LoginError either to dialogs that lead to registration or to an OTP request. A
 * successful OTP request sends the encoded response data and the username to the OTP screen.
 */
package vn.syrovel.giotmauvang.view.login

import android.text.Editable
import android.text.TextWatcher

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import kotlinx.android.synthetic.main.fragment_login_with_username.view.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.DialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.dj.setup_retrofit.LoginError
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Validation

class LoginWithUsernameFragment : BaseFragment() {
    /**
     * Created lazily on first access through the factory, using the fragment's context, so it must
     * not be read before the fragment is attached or requireContext throws.
     */
    private val loginViewModel: LoginViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_login_with_username
    }

    override fun initViewModel() {}

    override fun initView() {
        // The watcher is attached to whatever doAfterText returns, and it revalidates after every
        // edit so the field's error state follows the text. The Boolean result of validateUsername
        // is ignored here.
        requireView().etUsername.doAfterText().apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    validateUsername(requireView().etUsername.getTextEdit())
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    override fun clickView() {
        requireView().btnLogin.onClick {
            loginUsername()
        }
        requireView().ivOutScreen.onClick {
            findNavController().popBackStack()
        }
    }

    /**
     * Returns true only for non-empty text that Validation.validationUN accepts. Empty text calls
     * looseError instead of showing the invalid-username message, so clearing the field does not
     * show that message.
     */
    private fun validateUsername(inputText: String): Boolean {
        return when {
            inputText.isEmpty() -> {
                requireView().etUsername.looseError()
                false
            }
            !Validation.validationUN(inputText) -> {
                requireView().etUsername.error(resources.getString(R.string.IHP_INVALID_USERNAME))
                false
            }
            else -> return true
        }
    }

    /**
     * The empty check reads getText, while validation reads getTextEdit. An empty field shows the
     * enter-username message and takes focus. A failed validation simply returns, because
     * validateUsername has already set the error.
     */
    private fun loginUsername() {
        when {
            requireView().etUsername.getText().isEmpty() -> {
                requireView().etUsername.error(resources.getString(R.string.IHP_ENTER_USERNAME))
                requireView().etUsername.requestFocus()
            }
            !validateUsername(requireView().etUsername.getTextEdit()) -> {
                return
            }
            else -> {
                // Each valid tap starts a new login request and adds another observer. Because the
                // owner is the fragment rather than its view lifecycle, these observers live as
                // long as the fragment.
                loginViewModel.loginWithUsername(requireView().etUsername.getText()).observe(this, {
                    handleStateLoginWithUsername(it)
                })
            }
        }
    }

    /**
     * Loading toggles the progress bar with the state's flag, errors go to handleErrorUserName,
     * and any other state is ignored.
     */
    private fun handleStateLoginWithUsername(state: State) {
        when (state) {
            is State.Success -> {
                // Every dialog in this class reuses the same DIALOG_NOTIFICATION value, so each
                // use sets the title, message, image and action before showing it.
                val typeDialog: TypeDialog = TypeDialog.DIALOG_NOTIFICATION
                typeDialog.setTitle(resources.getString(R.string.IHP_POPUP_ALREADY_HAVE_ACCOUNT))
                typeDialog.setMessage(getString(R.string.IHP_NOTE_SENDING_TO_OTHER_SITE))
                typeDialog.setResImage(R.drawable.image_information)
                typeDialog.setAction {
                    findNavController().navigate(R.id.action_loginWithUsernameFragment_to_loginFragment)
                }
                DialogView(requireContext()).showDialog(typeDialog)
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {
                handleErrorUserName(state)
            }
            else -> {}
        }
    }

    private fun handleErrorUserName(stateLoginWithUsername: State.Error) {
        // LoginError.find maps the error message text to a case. Anything that reaches the else
        // branch shows nothing to the user.
        val login = LoginError.find(stateLoginWithUsername.message)
        when (login) {
            LoginError.NOT_EXISTED -> {
                val typeDialog = TypeDialog.DIALOG_NOTIFICATION
                typeDialog.setTitle(resources.getString(R.string.IHP_POPUP_NO_ID_FOUND))
                typeDialog.setMessage(getString(R.string.IHP_NOTE_SENDING_TO_OTHER_SITE))
                typeDialog.setResImage(R.drawable.image_not_found_id)
                typeDialog.setAction {
                    findNavController().navigate(R.id.action_loginWithUsernameFragment_to_registerBloodDonationFragment)
                }
                DialogView(requireContext()).showDialog(typeDialog)
            }
            // When the account has no password, an OTP is requested for the same username, and its
            // result goes to handleStateOTP.
            LoginError.PASSWORD_NOT_EXISTED -> {
                loginViewModel.requiresOTP(requireView().etUsername.getText()).observe(this, { stateOTP ->
                    handleStateOTP(stateOTP)
                })
            }
            LoginError.USER_NOT_PHONE -> {
                val typeDialog = TypeDialog.DIALOG_NOTIFICATION
                typeDialog.setTitle(resources.getString(R.string.IHP_HNOTE_CANT_FIND_VERIFY_INFO))
                typeDialog.setMessage(getString(R.string.IHP_NOTE_SENDING_TO_OTHER_SITE))
                typeDialog.setResImage(R.drawable.image_not_found_phone)
                typeDialog.setAction {
                    findNavController().navigate(R.id.action_loginWithUsernameFragment_to_registerBloodDonationFragment)
                }
                DialogView(requireContext()).showDialog(typeDialog)
            }
            LoginError.ACCOUNT_NOT_ACTIVATED -> {
                val typeDialog = TypeDialog.DIALOG_NOTIFICATION
                typeDialog.setTitle(resources.getString(R.string.IHP_POPUP_INACTIVE_ACCOUNT))
                // Unlike the other branches, this one uses a literal message instead of a string
                // resource.
                typeDialog.setMessage("Vui l\u00f2ng t\u1ea1o t\u00e0i kho\u1ea3n")
                typeDialog.setResImage(R.drawable.image_not_found_phone)
                typeDialog.setAction {
                    findNavController().navigate(R.id.action_loginWithUsernameFragment_to_registerBloodDonationFragment)
                }
                DialogView(requireContext()).showDialog(typeDialog)
            }
            else -> {}
        }
    }

    /**
     * Only success navigates. An error is swallowed, so the user stays on this screen without
     * feedback, and Loading drives the progress bar.
     */
    private fun handleStateOTP(state: State) {
        when (state) {
            is State.Success -> {
                // The OTP response data is JSON-encoded into a string before it goes into the
                // bundle. The username is read again from the field at this point, so an edit made
                // after the request would be the value sent.
                val bundle = bundleOf(
                    "OTP_DATA" to JSON.encode(state.response.data),
                    "USER_NAME" to requireView().etUsername.getText(),
                    Constants.CREATE_ACCOUNT to "CREATE_ACCOUNT"
                )
                findNavController().navigate(R.id.action_loginWithUsernameFragment_to_OTPFragment, bundle)
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
            else -> {}
        }
    }
}
