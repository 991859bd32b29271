/*
 * Runs the username-and-password sign-in screen. Tapping the login button runs checkValidation,
 * which calls loginViewModel.login and sends each emitted State to handleLogin. On success, one
 * shared dialogView shows a loading dialog, and its show listener starts getProfileUser, whose
 * states go to handleStateGetProfile. That method stores the user id and sets a dismiss listener
 * that navigates home, passing on the TO_FRAGMENT and NOTIFICATION_ID arguments. Login errors go
 * to handleErrorLogin, which maps them either to the inline error label or to a notification
 * dialog.
 */
package vn.syrovel.giotmauvang.view.login

import android.graphics.Paint
import android.widget.Toast
import android.widget.TextView
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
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
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.SharedPreferencesManager
import vn.syrovel.giotmauvang.util.Validation

/**
 * The suppression covers the resources.getColor(int) call used to colour the account-not-activated
 * dialog title.
 */
@Suppress("DEPRECATION")
class LoginFragmentVer2: BaseFragment() {
    /**
     * The factory lambda runs only when the view model is first read, which happens in click
     * handlers, so requireContext() is called once the fragment is attached.
     */
    internal val loginViewModel by viewModels<LoginViewModel>{ViewModelFactory(requireContext())}
    private val dialogView by lazy {DialogView(requireContext())}
    /**
     * Read from the fragment arguments on first access and kept for the fragment's lifetime. It
     * may be null; it is only forwarded to home together with toFragment.
     */
    private val notificationId by lazy { arguments?.getString("NOTIFICATION_ID") }
    /**
     * Decides where a successful login goes. A null or blank value means plain navigation home;
     * any other value is sent on in the bundle.
     */
    private val toFragment by lazy { arguments?.getString("TO_FRAGMENT") }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_login_ver2
    }

    override fun initViewModel() {
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvRegister).apply {
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }

        // Both credential fields get the same limit of 20.
        requireView().findViewById<CustomEditText>(R.id.etUserName).limitLength(20)
        requireView().findViewById<CustomEditText>(R.id.etEnterPassword).limitLength(20)

    }

    override fun clickView() {
        requireView().findViewById<TextView>(R.id.tvForgotPassword).onClick {
            findNavController().navigate(R.id.action_loginFragment_to_forgotPasswordFragmentVer2)
        }
        requireView().findViewById<Button>(R.id.btnLogin).onClick {
            checkValidation()
        }

        requireView().findViewById<TextView>(R.id.tvRegister).onClick {
            findNavController().navigate(R.id.action_loginFragment_to_findIdentifyFragment)
        }
        // The right icon calls changeInputTypeWithPassword on the password field itself.
        requireView().findViewById<CustomEditText>(R.id.etEnterPassword).setRightIconAction {
            requireView().findViewById<CustomEditText>(R.id.etEnterPassword).changeInputTypeWithPassword()
        }
        requireView().findViewById<ImageView>(R.id.btnCloseLogin).onClick {
            findNavController().navigate(R.id.action_loginFragment_to_homeFragmentVer2)
        }
        requireView().findViewById<ImageView>(R.id.ivGoogle).onClick {
            Toast.makeText(requireContext(), "Future feature", Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<ImageView>(R.id.ivFacebook).onClick {
            Toast.makeText(requireContext(), "Future feature", Toast.LENGTH_SHORT).show()
        }
        requireView().findViewById<ImageView>(R.id.ivApple).onClick {
            Toast.makeText(requireContext(), "Future feature", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loginWithUserPassword() {
        // The texts are read at tap time. Every tap calls login again and observes the new
        // LiveData it returns.
        loginViewModel.login(requireView().findViewById<CustomEditText>(R.id.etUserName).text, requireView().findViewById<CustomEditText>(R.id.etEnterPassword).text)
            .observe(this) {
                handleLogin(it)
            }
    }

    private fun validateUsername(inputText: String): Boolean {
        requireView().findViewById<CustomEditText>(R.id.etUserName).apply {
            when {
                inputText.isEmpty() -> {
                    looseError()
                    return false

                }

                !Validation.validationUN(inputText) -> {
                    error(getString(R.string.IHP_INVALID_USERNAME))
                    return false
                }

                else -> {
                    looseError()
                    return true
                }
            }
        }
    }

    private fun validatePW(inputText: String): Boolean {
        requireView().findViewById<CustomEditText>(R.id.etEnterPassword).apply {
            when {
                inputText.isEmpty() -> {
                    looseError()
                    return false
                }
                !Validation.validationPW(inputText) && inputText.length in 6..20 -> {
                    looseError()
                    return true
                }
                else -> {
                    error(getString(R.string.IHP_INVALID_PASSWORD))
                    return false

                }
            }
        }
    }

    private fun handleLogin(state: State) {
        when (state) {
            is State.Success -> {
                // The title, image and message are set on the DIALOG_LOADING value before
                // showDialog, so the dialog opens with the login-processing text.
                dialogView.run {
                    val dialog = TypeDialog.DIALOG_LOADING
                    dialog.title = getString(R.string.HP_POPUP_LOGIN_PROCESSING)
                    dialog.resImage = R.drawable.ic_login_success
                    dialog.message = getString(R.string.IHP_NOTE_WAIT_PROCESSING)
                    // The profile request starts only once the dialog is on screen. Its result
                    // then drives the same dialogView, through the success animation or a dismiss.
                    setOnShowListener {
                        loginViewModel.getProfileUser().observe(viewLifecycleOwner) {
                            handleStateGetProfile(it)
                        }
                    }
                    showDialog(dialog)
                }
                // Clears an inline error left from an earlier failed attempt.
                requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).gone()
            }
            is State.Loading -> {
                // The Loading state's flag is passed straight to the base class progress bar.
                progressBar(state.boolean)
            }

            is State.Error -> {
                handleErrorLogin(state)
            }
            else -> {}
        }
    }

    internal fun handleStateGetProfile(state: State) {
        when (state) {
            is State.Success -> {
                AuthService.setTypeUser(1)
                // The profile data is read from DataAccess under the userInfo key, not from the
                // state. If decoding gives null, the safe call stores a null userId.
                val user = JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
                AppConfig.instance.userId = user?.userId
                SharedPreferencesManager(requireContext()).saveGiftExchange("")
                dialogView.run {
                    // Navigation happens on dismiss, not right away, so the success animation can
                    // play first. For example, with TO_FRAGMENT set to a non-blank value, home
                    // gets a bundle with that value and with NOTIFICATION_ID, which may be null.
                    setOnDismissListener {
                        if (toFragment.isNullOrBlank()) {
                            findNavController().navigate(R.id.action_loginFragment_to_homeFragmentVer2)
                        } else {
                            val bundle = bundleOf(
                                "TO_FRAGMENT" to toFragment,
                                "NOTIFICATION_ID" to notificationId
                            )
                            findNavController().navigate(
                                R.id.action_loginFragment_to_homeFragmentVer2,
                                bundle
                            )
                        }

                    }
                }
                // The dismiss listener is registered above, so it is already in place whenever
                // this dialog closes.
                dialogView.animationLoadingSuccess()
            }
            is State.Error -> {
                // This branch sets no dismiss listener and shows no message, so the user stays on
                // the login screen.
                dialogView.dismiss()
            }
            else -> {}
        }
    }

    private fun handleErrorLogin(state: State.Error) {
        // The error message text is mapped to a LoginError. Any result not listed below reaches
        // the empty else, and nothing is shown.
        when (LoginError.find(state.message)) {
            // A wrong username and a password mismatch give the same text and mark both fields, so
            // the user is not told which field was wrong.
            LoginError.WRONG_USERNAME -> {
                requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).visible()
                requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).text =
                    getString(R.string.DIC_LC_LOGIN_WRONG)
                requireView().findViewById<CustomEditText>(R.id.etUserName).errorLogin()
                requireView().findViewById<CustomEditText>(R.id.etEnterPassword).errorLogin()
            }

            LoginError.PASSWORD_NOT_MATCH -> {
                requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).visible()
                requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).text =
                    getString(R.string.DIC_LC_LOGIN_WRONG)
                requireView().findViewById<CustomEditText>(R.id.etUserName).errorLogin()
                requireView().findViewById<CustomEditText>(R.id.etEnterPassword).errorLogin()
            }

            // Uses a notification dialog instead of the inline label. Its action leads to the same
            // identify screen as the register link.
            LoginError.ACCOUNT_NOT_ACTIVATED -> {
                dialogView.run {
                    val dialog = TypeDialog.DIALOG_NOTIFICATION
                    dialog.title = getString(R.string.IHP_ACC_NOT_ACTIVATED)
                    dialog.message = getString(R.string.IHP_NOTE_SENDING_TO_OTHER_SITE)
                    dialog.resImage = R.drawable.ic_no_account
                    dialog.action = {
                        findNavController().navigate(R.id.action_loginFragment_to_findIdentifyFragment)
                    }
                    // The title colour is set through the dialog's own view before showDialog.
                    findViewById<TextView>(R.id.tvTitleDialog).setTextColor(resources.getColor(R.color.colorRefusedStatus))
                    showDialog(dialog)
                }
            }
            // Shows the locked-user text inline and leaves the input fields as they are.
            LoginError.LOGIN_ERROR -> {
                run {
                    requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).visible()
                    requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).text =
                        getString(R.string.IHP_NOTE_USER_LOCKED)
                }
            }
            else -> {

            }
        }
    }

    /**
     * Hides the keyboard and any earlier inline error before checking. Only emptiness is checked,
     * username first. With both fields empty, only the username gets the error and focus, and no
     * request is sent.
     */
    private fun checkValidation() {
        hideKeyBoard()
        requireView().findViewById<TextView>(R.id.tvErrorLoginInfo).gone()
        when {
            requireView().findViewById<CustomEditText>(R.id.etUserName).textEdit.length == 0 -> {
                requireView().findViewById<CustomEditText>(R.id.etUserName).error(getString(R.string.IHP_ID_NO_EMPTY))
                requireView().findViewById<CustomEditText>(R.id.etUserName).requestFocus()
            }
            requireView().findViewById<CustomEditText>(R.id.etEnterPassword).textEdit.length == 0 -> {
                requireView().findViewById<CustomEditText>(R.id.etEnterPassword).error(getString(R.string.IHP_ENTER_PASSWORD))
                requireView().findViewById<CustomEditText>(R.id.etEnterPassword).requestFocus()
            }
            else -> {
                loginWithUserPassword()
            }
        }
    }
}
