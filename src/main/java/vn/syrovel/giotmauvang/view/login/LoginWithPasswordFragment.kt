/*
 * Runs the password step of login: the username arrives through navigation arguments, the password
 * is checked as it is typed and again on the login button. A valid login opens a loading dialog
 * whose show listener starts the login request. A successful login then triggers a profile
 * request. Profile success plays the dialog's success animation and navigates home once the dialog
 * is dismissed, while errors dismiss the dialog.
 */
package vn.syrovel.giotmauvang.view.login

import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_login_password.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.DialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.Validation

class LoginWithPasswordFragment : BaseFragment() {

    /**
     * Read lazily from the arguments and null when absent, in which case login sends an empty
     * username.
     */
    private val username by lazy { arguments?.getString("username") }

    /**
     * One dialog is shared by the whole flow: login shows it, and both state handlers either
     * dismiss it or attach the dismiss listener that navigates.
     */
    private val dialog by lazy { DialogView(requireContext()) }

    /**
     * Scoped to this fragment, so the login and profile requests share one view model.
     */
    private val loginViewModel: LoginViewModel by viewModels { ViewModelFactory(requireContext()) }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_login_password

    override fun initViewModel() {
    }

    override fun initView() {
        // Revalidates after every edit, so the error appears or clears while the user types.
        this.etPassword.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                validatePW(this@LoginWithPasswordFragment.etPassword.textEdit)
            }
        })
    }

    override fun clickView() {
        btnLogin.onClick {
            // Passes the raw field text; validation happens inside login before any request is
            // made.
            login(username ?: "", etPassword.text)
        }
        this.etPassword.setRightIconAction {
            this.etPassword.changeInputTypeWithPassword()
        }
    }


    private fun login(
            username: String,
            password: String
    ) {

        // An empty password skips validatePW, which clears the error on empty input, and gets
        // its message from the next check.
        if (this.etPassword.text.isNotEmpty() && !validatePW(this.etPassword.textEdit)) return

        if (this.etPassword.text.isEmpty()) {
            this.etPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
            this.etPassword.requestFocus()
            return
        }

        val loading = TypeDialog.DIALOG_LOADING
        loading.setTitle(resources.getString(R.string.IHP_HNOTE_CREATE_ACC_SUCCESS))
        loading.setMessage(resources.getString(R.string.IHP_NOTE_WAIT_PROCESSING))

        // The login request starts once the loading dialog is visible
        dialog.setOnShowListener {
            loginViewModel.login(username, password).observe(this,
                Observer {
                    handleStateLoginExisted(it)
                }
            )
        }

        // Showing the dialog fires the show listener above, which is what actually sends the login
        // request.
        dialog.showDialog(loading)
    }

    /**
     * Returns true only for non-empty text that passes Validation.validationUN; empty text clears
     * the error and returns false, while failing text sets the invalid-password error.
     */
    private fun validatePW(inputText: String): Boolean {
        return when {
            inputText.isEmpty() -> {
                this.etPassword.looseError()
                false
            }
            !Validation.validationUN(inputText) -> {
                this.etPassword.error(resources.getString(R.string.IHP_INVALID_PASSWORD))
                false
            }
            else -> true
        }

    }

    /**
     * A successful login chains straight into the profile request. Loading only toggles the
     * progress bar. An error closes the dialog and marks the password invalid. Any other state is
     * ignored.
     */
    internal fun handleStateLoginExisted(state: State) {
        when (state) {
            is State.Success -> {
                loginViewModel.getProfileUser().observe(this, Observer {
                    handleStateGetProfile(it)
                })
            }


            is State.Loading -> {
                progressBar(state.boolean)
            }

            is State.Error -> {
                dialog.dismiss()
                this.etPassword.error(resources.getString(R.string.IHP_INVALID_PASSWORD))

            }
            else -> {}
        }
    }

    private fun handleStateGetProfile(state: State) {
        when (state) {
            is State.Success -> {
                // Navigation to home runs only when the dialog is dismissed, not at the moment the
                // profile succeeds.
                dialog.setOnDismissListener {
                    findNavController().navigate(R.id.action_loginWithPasswordFragment_to_homeFragment2)
                }
                dialog.animationLoadingSuccess()
            }

            is State.Loading -> {

            }

            is State.Error -> {
                // A profile error closes the dialog with no message and no navigation, leaving the
                // user on this screen.
                dialog.dismiss()

            }
            else -> {}
        }
    }

}
