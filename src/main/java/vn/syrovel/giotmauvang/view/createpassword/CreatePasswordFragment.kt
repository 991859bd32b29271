/*
 * Lets the user set a password and then signs them in with it. The reference key and username come
 * from the fragment arguments. The password field is checked on every text change and again on
 * submit, and a valid submission calls the view model's createPassword. When it succeeds, a
 * loading dialog appears and login runs with the same username and password; a successful login
 * sets the user type and navigates home. A failed creation shows a one-button dialog that goes
 * back, and a failed login shows a toast.
 */
package vn.syrovel.giotmauvang.view.createpassword

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_create_password.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.DialogView
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.CreatePassword
import vn.syrovel.giotmauvang.model.CreatePasswordError
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Validation

class CreatePasswordFragment : BaseFragment() {
    private val userViewModel: CreatePasswordViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    /**
     * This is decoded from the JSON string in the "REF_KEY" argument; if it or its refKey field is
     * null, submit sends nothing.
     */
    private val refKey: CreatePassword? by lazy {
        JSON.decode(
            arguments?.getString("REF_KEY"),
            CreatePassword::class.java
        )
    }

    /**
     * This may be null, in which case login sends an empty string as the username.
     */
    private val username: String? by lazy {
        arguments?.getString("USER_NAME")
    }

    private val smallDialog: SmallDialogView by lazy { SmallDialogView(requireContext()) }
    private val dialog: DialogView by lazy { DialogView(requireContext()) }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_create_password
    }

    override fun initViewModel() {}

    /**
     * The field is re-checked after every edit, so the error text appears or clears while the user
     * types.
     */
    override fun initView() {
        (etPassword as CustomEditText).doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                validatePW(etPassword.textEdit)
            }
        })
    }

    override fun clickView() {
        btnCreatPassword.onClick() {
            submit()
        }
        etPassword.setRightIconAction {
            etPassword.changeInputTypeWithPassword()
        }
    }
    /**
     * An empty field clears the error without counting as valid. Non-empty text is rejected when
     * Validation.validationPW returns true or the length is outside 8..12. For example, 8 or 12
     * characters pass the length check, while 7 or 13 characters fail it.
     */
    private fun validatePW(inputText: String): Boolean {

        return if (inputText.isEmpty()) {
            etPassword.looseError()
            false
        } else if (Validation.validationPW(inputText) || inputText.length !in 8..12) {
            etPassword.error(resources.getString(R.string.IHP_INVALID_PASSWORD_FORGET))
            false
        } else {
            true
        }
    }

    private fun submit() {
        etPassword.limitLength(20)
        // Non-empty invalid text stops here, and validatePW has already shown the error. Empty
        // text falls through to the next check, which shows a different message and focuses the
        // field.
        if (etPassword.text.isNotEmpty() && !validatePW(etPassword.textEdit)) return
        if (etPassword.text.isEmpty()) {
            etPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
            etPassword.requestFocus()
            return
        }
        // Each valid click adds a new observer with this fragment as lifecycle owner, so a
        // repeated click starts another request.
        refKey?.refKey?.let {
            userViewModel.createPassword(it,etPassword.text)
                .observe(this) {
                    handleCreatePassword(it)
                }
        }
    }

    private fun login() {
        userViewModel.login(username ?: "", etPassword.text).observe(this) {
            handleStateLogin(it)
        }
    }

    /**
     * On success the loading dialog is shown and login starts at once; handleStateLogin later
     * animates or dismisses that same dialog.
     */
    private fun handleCreatePassword(state: State) {
        when (state) {
            is State.Success -> {
                TypeDialog.DIALOG_LOADING.apply {
                    setTitle(resources.getString(R.string.IHP_HNOTE_CREATE_ACC_SUCCESS))
                    setMessage(resources.getString(R.string.IHP_NOTE_WAIT_PROCESSING))
                }.also {
                    dialog.showDialog(it)
                }
                login()
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                // The error message is mapped through CreatePasswordError.find. Only
                // CREATE_PASSWORD_TIMEOUT gets its own title, and every other message, including
                // an empty one, shows the system-busy title.
                when (CreatePasswordError.find(state.message)) {
                    CreatePasswordError.CREATE_PASSWORD_TIMEOUT -> showErrorDialog(resources.getString(R.string.IHP_HEADER_TIMEOUT_OTP))
                    else -> showErrorDialog(resources.getString(R.string.COMMON_SYSTEM_BUSY))
                }
            }
            else -> {}
        }
    }

    private fun handleStateLogin(state: State) {
        when (state) {
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Success -> {
                // The user type is set to 1 before the success animation and navigation.
                AuthService.setTypeUser(1)
                dialog.animationLoadingSuccess()
                // Navigation runs 200 ms later, posted to the looper of the thread that creates
                // this Handler.
                Handler().postDelayed({
                    findNavController().navigate(R.id.action_createPasswordFragment_to_homeFragment)
                }, 200)
            }
            is State.Error -> {
                // The loading dialog opened on creation success is closed here before the toast.
                dialog.dismiss()
                Toast.makeText(requireContext(), getString(R.string.COMMON_SYSTEM_BUSY), Toast.LENGTH_SHORT).show()
            }
            else -> {}
        }
    }

    /**
     * The dialog's single button pops this screen off the back stack. The title view of
     * smallDialog is recoloured before showDialog is called.
     */
    private fun showErrorDialog(notification: String) {
        TypeDialog.DIALOG_1_BUTTON.apply {
            setTitle(notification)
            setMessage(
                resources.getString(R.string.IHP_RETRY_CREATE_PASSWORD)
            )
            setResImage(R.drawable.ic_timeout_verify)
            setBtnMessage(resources.getString(R.string.IHP_BUTTON_ACCEPT))
            setAction {
                findNavController().popBackStack()
            }
        }.also {
            smallDialog.findViewById<TextView>(R.id.tvTitle)
                .setTextColor(resources.getColor(R.color.colorRefusedStatus))
            smallDialog.showDialog(it)

        }
    }

}
