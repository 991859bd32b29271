/*
 * Runs a two-mode account form: either full registration (ID, name, phone, email, password) or
 * setting only a password, depending on a string fragment argument. initView picks the mode, hides
 * or shows fields and attaches a per-field validator after every edit. clickView then checks the
 * fields again on the register button and hands valid input to RegisterViewModel. Both view-model
 * calls return observable State streams, which update a progress bar, show an error toast, or open
 * a success dialog that navigates to login.
 */
package vn.syrovel.giotmauvang.view.register

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import kotlinx.android.synthetic.main.fragment_register_ver2.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.Validation

class RegisterFragment : BaseFragment() {
  /**
   * Built lazily through ViewModelFactory with the fragment's context, so it is first touched only
   * once the fragment is attached.
   */
  private val registerViewModel: RegisterViewModel by viewModels { ViewModelFactory(requireContext()) }
  private val dialog by lazy { SmallDialogView(requireContext()) }
  private val USER_HAS_REGISTER = "true"
  /**
   * Null when the arguments bundle is missing or has no "USER_NAME" entry; it prefills the ID
   * field and is the username sent to the view model.
   */
  private val userName by lazy { arguments?.getString("USER_NAME") }
  /**
   * Reads the argument stored under the key "false"; password-only mode applies only when that
   * value equals "true".
   */
  private val registered by lazy { arguments?.getString("false") }

  override fun initView() {
    // Caps input lengths: ID 20, full name 60, phone 10, email 60, password 20 characters.
    etInputID.limitLength(20)
    etFullName.limitLength(60)
    etPhoneNumber.limitLength(10)
    etInputEmail.limitLength(60)
    etSetPassword.limitLength(20)
    // In password-only mode every field except the password is hidden; otherwise all five are
    // shown.
    if (registered == USER_HAS_REGISTER) {
      tvTitleInputInformation.text =
        resources.getString(R.string.IHP_SET_UP_YOUR_PASSWORD)
      tvRegisterPurpose.text = resources.getString(R.string.IHP_SET_PASSWORD_CONTENT)
      etInputID.gone()
      etFullName.gone()
      etPhoneNumber.gone()
      etInputEmail.gone()
      etSetPassword.visible()
    } else {
      tvTitleInputInformation.text =
        resources.getString(R.string.IHP_INPUT_INFOR)
      tvRegisterPurpose.text =
        resources.getString(R.string.IHP_INPUT_INFOR_TO_REGIS)
      etInputID.visible()
      etFullName.visible()
      etPhoneNumber.visible()
      etInputEmail.visible()
      etSetPassword.visible()
      userName?.let { etInputID.setText(it) }
      // The ID field is prefilled from userName and then disabled, so registration uses the
      // passed-in username rather than anything typed.
      etInputID.disableET()
    }

    // Each watcher reruns the matching validator after every edit, so the field's error shows or
    // clears as the user types.
    etFullName.doAfterText().addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        validateName(etFullName.text)
      }

      override fun beforeTextChanged(
        p0: CharSequence?,
        p1: Int,
        p2: Int,
        p3: Int
      ) {
      }

      override fun onTextChanged(
        p0: CharSequence?,
        p1: Int,
        p2: Int,
        p3: Int
      ) {
      }

    })

    etPhoneNumber.doAfterText().addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        validatePhoneNumber(etPhoneNumber.textEdit)
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }
    })

    etInputEmail.doAfterText().addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        validateEmail(etInputEmail.textEdit)
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
      }
    })

    etSetPassword.doAfterText().addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        validatePassword(etSetPassword.textEdit)
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

    })

    etInputID.doAfterText().addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(p0: Editable?) {
        validateUsername(etInputID.textEdit)
      }

      override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }

      override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

      }
    })


  }

  override fun initViewModel() {
  }

  override fun initIdLayoutFragment(): Int {
    return R.layout.fragment_register_ver2
  }

  override fun clickView() {
    btnRegisterAccount.onClick {
      // Same check as initView against the same "true" value; an empty password here gets the
      // enter-password error, while validatePassword on its own would only clear it.
      if (registered == "true") {
        if (etSetPassword.textEdit.isEmpty()) {
          etSetPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
        } else {
          createPassword()
        }
      } else {
        validationAll()
      }
    }
    ivBackRegister.onClick {
      findNavController().popBackStack()
    }
    // Tapping the password field's right icon calls changeInputTypeWithPassword on that field.
    etSetPassword.setRightIconAction {
      etSetPassword.changeInputTypeWithPassword()
    }
  }

  private fun validationAll() {
    val fullName = etFullName.textEdit
    // licence type derived from the length of the ID number
    val type = when (userName?.length) {
      // For example a 9-character userName gives type 1, 12 characters gives 2, and any other
      // length or a null userName gives 3.
      9 -> {
        1
      }
      12 -> {
        2
      }
      else -> {
        3
      }
    }
    val phoneNumber = etPhoneNumber.textEdit
    val password = etSetPassword.textEdit
    // Empty fields are checked in a fixed order (name, phone, password); only the first empty one
    // gets an error and focus.
    when {
      fullName.isEmpty() -> {
        etFullName.error(resources.getString(R.string.IHP_ENTER_FULL_NAME))
        etFullName.requestFocus()
      }
      phoneNumber.isEmpty() -> {
        etPhoneNumber.error(resources.getString(R.string.IHP_ENTER_MOBILE_NO))
        etPhoneNumber.requestFocus()
      }
      password.isEmpty() -> {
        etSetPassword.error(resources.getString(R.string.IHP_ENTER_PASSWORD))
        etSetPassword.requestFocus()
      }
      else -> {
        // Validators run in the order name, password, phone and stop at the first failure, so only
        // that field shows a format error. The account request is sent only when all three pass
        // and userName is not null.
        if (validateName(fullName)) {
          if (validatePassword(password)) {
            if (validatePhoneNumber(phoneNumber)) {
              if (userName != null) {
                registerAccount(userName!!, type, fullName, phoneNumber, password)
              }
            }
          }
        }
      }
    }
  }

  /**
   * Empty input clears the error and returns false, so typing nothing shows no format error; the
   * "enter" messages for empty fields come from the click handlers. The same pattern is used by
   * the other validators below.
   */
  private fun validatePassword(password: String): Boolean {
    if (password.isEmpty()) {
      etSetPassword.looseError()
      return false
    } else if (!Validation.validatePassword(password)) {
      etSetPassword.error(resources.getString(R.string.IHP_WRONG_VALID_PASSWORD))
      return false
    } else {
      etSetPassword.looseError()
    }
    return true
  }

  private fun validateEmail(email: String): Boolean {
    if (email.isEmpty()) {
      etInputEmail.looseError()
      return false
    } else if (!Validation.validationEmail(email)) {
      etInputEmail.error(resources.getString(R.string.IHP_INVALID_EMAIL))
      return false
    } else {
      etInputEmail.looseError()
    }
    return true
  }

  private fun validatePhoneNumber(phone: String): Boolean {
    if (phone.isEmpty()) {
      etPhoneNumber.looseError()
      return false
    } else if (!Validation.validatePhone(phone)) {
      etPhoneNumber.error(resources.getString(R.string.IHP_INVALID_MOBILE_NO))
      return false
    } else {
      etPhoneNumber.looseError()
    }

    return true
  }

  private fun validateName(name: String): Boolean {
    if (name.isEmpty()) {
      etFullName.looseError()
      return false
    } else if (!Validation.validationName(name)) {
      etFullName.error(resources.getString(R.string.IHP_INVALID_FULL_NAME))
      return false
    } else {
      etFullName.looseError()
    }
    return true
  }

  private fun registerAccount(
    username: String,
    licenseType: Int,
    name: String,
    phone: String,
    password: String
  ) {
    // The returned stream is observed with this fragment as lifecycle owner; each emitted State
    // goes through handleRegister, and only a Success opens the dialog.
    registerViewModel.createAccount(username, licenseType, name, phone, password)
      .observe(this, Observer { if (handleRegister(it)) showSuccessDialog() })
  }

  /**
   * Returns true only for Success; Loading passes its flag to progressBar, and Error shows a short
   * toast with the message after an "Error code :" prefix.
   */
  private fun handleRegister(it: State): Boolean {
    if (it is State.Success) return true
    else if (it is State.Loading) progressBar(it.boolean)
    else if (it is State.Error) Toast.makeText(
      requireContext(),
      "Error code :" + it.message,
      Toast.LENGTH_SHORT
    ).show()
    return false
  }


  private fun createPassword() {
    // The request is sent only when the password passes validation and userName is not null;
    // otherwise nothing happens apart from the validator's error display.
    if (validatePassword(etSetPassword.textEdit)) {
      userName?.let {
        registerViewModel.createPassword(it, etSetPassword.textEdit).observe(this, Observer {
          if (handleCreatePassword(it)) showSuccessDialog()
        })
      }
    }
  }

  /**
   * Handles states the same way as handleRegister, but for the password-only request.
   */
  private fun handleCreatePassword(state: State): Boolean {
    if (state is State.Success) return true
    else if (state is State.Loading) progressBar(state.boolean)
    else if (state is State.Error) Toast.makeText(
      requireContext(),
      "Error code :" + state.message,
      Toast.LENGTH_SHORT
    ).show()
    return false
  }

  private fun validateUsername(username: String): Boolean {
    if (username.isEmpty()) {
      etInputID.looseError()
      return false
    } else if (!Validation.validationUN(username)) {
      etInputID.error(resources.getString(R.string.IHP_INVALID_USERNAME))
      return false
    } else {
      etInputID.looseError()
    }
    return true
  }


  private fun showSuccessDialog() {
    // This local dialog is the TypeDialog value being configured; this.dialog below is the lazily
    // built SmallDialogView field that displays it.
    val dialog = TypeDialog.DIALOG_1_BUTTON
    dialog.message = context?.resources?.getString(R.string.IHP_REGISTER_SUCCESS_CONTENT)
    dialog.title = context?.resources?.getString(R.string.IHP_REGISTER_SUCCESS)
    dialog.resImage = R.drawable.ic_should_do
    // The single button's action navigates from this fragment to the login screen.
    dialog.action = {
      findNavController().navigate(R.id.action_registerFragment_to_loginFragmentVer2)
    }
    dialog.btnMessage = context?.resources?.getString(R.string.IHP_LOGIN)
    // Sets the title colour on the SmallDialogView's tvTitle before showDialog is given the
    // configured TypeDialog.
    this.dialog.findViewById<TextView>(R.id.tvTitle)
      .setTextColor(resources.getColor(R.color.colorButtonText))
    this.dialog.showDialog(dialog)
  }
}
