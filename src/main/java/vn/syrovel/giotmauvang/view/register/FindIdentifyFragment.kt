/*
 * Asks for an identity number, validates it as the user types and, on Continue, asks
 * RegisterViewModel through checkUsernameValid whether it can be used. handleCheckUsername reads
 * each emitted State: on Loading it drives the progress bar, and otherwise it decides whether to
 * move on. It allows moving on for a Success and for the error code CHECK_USERNAME_2003, and the
 * registered field records which of the two happened. The number and that flag then go to
 * RegisterFragmentVer2 in a bundle.
 */
package vn.syrovel.giotmauvang.view.register

import android.text.Editable
import android.text.TextWatcher
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import kotlinx.android.synthetic.main.fragment_find_identify.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.Validation

class FindIdentifyFragment : BaseFragment() {
    private val registerViewModel: RegisterViewModel by viewModels {
        ViewModelFactory(
            requireContext()
        )
    }
    private var inputInfoMode = false
    private var userName = ""
    /**
     * handleCheckUsername sets this just before navigation, so the bundle always carries the
     * result of the latest check.
     */
    private var registered = false


    override fun initIdLayoutFragment(): Int = R.layout.fragment_find_identify

    override fun initView() {
        // Caps input at 20 characters. Validation runs after every edit, so the error shown always
        // follows the current text.
        etInputIdentify.limitLength(20)
        etInputIdentify.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validateUsername(etInputIdentify.textEdit)
            }
        })
    }

    override fun initViewModel() {
    }

    override fun clickView() {
        btnContinueIdentify.onClick {
            // An empty field gets an explicit message here because validateUsername clears the
            // error for empty text instead of showing one.
            if (etInputIdentify.textEdit.isEmpty()) {
                etInputIdentify.error(resources.getString(R.string.IHP_ID_NO_EMPTY))
            } else {
                checkUserNameValid()
            }
        }

        ivBackIdentify.onClick {
            findNavController().popBackStack()
        }

    }
    private fun checkUserNameValid() {
        val userName = etInputIdentify.textEdit
        if (validateUsername(userName)) {
            // Navigation runs on an emission for which handleCheckUsername returns true. Loading
            // emissions return false, so they only toggle the progress bar.
            registerViewModel.checkUsernameValid(userName).observe(this, Observer {
                if (handleCheckUsername(it)) {
                    this.userName = userName
                    // The registered flag is stored as the text "true" or "false" under the key
                    // "false", next to the number under USER_NAME.
                    val bundle = bundleOf(Pair("USER_NAME", this.userName), Pair("false", registered.toString()))
                    findNavController().navigate(R.id.action_findIdentifyFragment_to_RegisterFragmentVer2, bundle)

                }
            })
        }
    }


    /**
     * Returns false with no message for empty text. Returns false with the invalid-format message
     * when Validation.validationUN rejects the text. Otherwise it clears any earlier error and
     * returns true.
     */
    private fun validateUsername(userName: String): Boolean {
        if (userName.isEmpty()) {
            etInputIdentify.looseError()
            return false
        }
        if (!Validation.validationUN(userName)) {
            etInputIdentify.error(resources.getString(R.string.IHP_ID_NO_INVALID))
            return false
        }
        etInputIdentify.looseError()
        return true
    }

    private fun handleCheckUsername(state: State) : Boolean {
        return when (state) {
            is State.Success -> {
                registered = false
                true
            }
            is State.Loading -> {
                progressBar(state.boolean)
                false
            }
            is State.Error -> {
                // Only this error code still counts as success, with registered set to true. Any
                // other error shows the IHP_ID_NO_EXISTED message and blocks navigation.
                if (state.message.toString() == "CHECK_USERNAME_2003") {
                    registered = true
                   true
                } else {
                    etInputIdentify.error(resources.getString(R.string.IHP_ID_NO_EXISTED))
                    false
                }
            }
            else -> false
        }

    }
}
