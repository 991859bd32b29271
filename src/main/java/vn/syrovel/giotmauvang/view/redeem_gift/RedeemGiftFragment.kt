/*
 * Lets the user type a blood bag id, validates it, and asks the view model to request a gift
 * exchange for it. The text watcher writes each edit into viewModel.bloodBagId, which validation
 * and the request then read. The continue button validates that id and, if it passes, observes the
 * request's LiveData. A success decodes a GiftExchange, stores it on the view model and navigates
 * on with it serialized in the arguments. An error shows a localized message, and loading states
 * toggle the progress bar.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.util.JSON

class RedeemGiftFragment : BaseFragment() {
    /**
     * The factory receives requireContext(), so the view model is only built once the fragment is
     * attached and first accesses it.
     */
    private val viewModel by viewModels<RedeemGiftViewModel>{ ViewModelFactory(requireContext()) }
    override fun initViewModel() {

    }

    override fun initView() {

    }

    override fun initIdLayoutFragment(): Int  = R.layout.fragment_redeem_gift

    override fun clickView() {
        // Validation runs again here because bloodBagId stays null until the first edit, so
        // pressing without typing shows the error and sends nothing.
        requireView().findViewById<Button>(R.id.btnContinuerRedeem).onClick {
            if (validateBloodBagId()) {
                requestGiftExchange()
            }
        }
        // CustomEditText wraps an inner EditText with id editText, and the watcher is attached to
        // that inner field.
        requireView().findViewById<CustomEditText>(R.id.etRedeemGift).findViewById<EditText>(R.id.editText)
            .addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // After each edit the id is stored and revalidated to show or clear the field
                // error, and any earlier server error is cleared and hidden.
                override fun afterTextChanged(p0: Editable?) {
                    viewModel.bloodBagId = p0.toString()
                    validateBloodBagId()
                    requireView().findViewById<TextView>(R.id.tvErrorResponse).text = ""
                    requireView().findViewById<TextView>(R.id.tvErrorResponse).gone()
                }
            })
        requireView().findViewById<SyrovelHeader>(R.id.redeemHeader).setBackClick {
            findNavController().popBackStack()
        }
    }

    /**
     * Fails for a null, empty or whitespace-only id, so "   " fails while " 12" passes; the field
     * error is set or cleared to match the result.
     */
    private fun validateBloodBagId() : Boolean {
        var isValidate : Boolean = true
        if (viewModel.bloodBagId.isNullOrBlank()) {
            isValidate = false
            requireView().findViewById<CustomEditText>(R.id.etRedeemGift).error(resources.getString(R.string.IHP_INVALID_BLOOD_ID))
        } else {
            requireView().findViewById<CustomEditText>(R.id.etRedeemGift).looseError()
        }
        return isValidate
    }
    private fun requestGiftExchange() {
        // Each click gets a fresh LiveData and observes it with the view's lifecycle, so the
        // observer goes away when the view is destroyed.
        viewModel.requestGiftExchange().observe(viewLifecycleOwner) {
            handleRequestGiftExchange(it)
        }
    }

    private fun handleRequestGiftExchange(state: State) {
        when (state) {
            is State.Success -> {
                // The gift is kept on the view model, and navigation happens only when decoding
                // yields a non-null value; otherwise nothing visible changes.
                viewModel.giftExchange =
                    JSON.decode(state.response.data(), GiftExchange::class.java)
                if (viewModel.giftExchange != null) {
                    val bundle =
                        bundleOf("GIFT_EXCHANGE" to JSON.encode(viewModel.giftExchange))
                    findNavController().navigate(R.id.action_redeemGiftFragment_to_receiveOrPassFragment, bundle)

                }
            }

            is State.Error -> {
                requireView().findViewById<TextView>(R.id.tvErrorResponse).visible()
                // The error text is mapped to a message in the current language, and the generic
                // error string is used when the mapping gives null.
                requireView().findViewById<TextView>(R.id.tvErrorResponse).text =
                    viewModel.mapErrorMessage(
                        state.message.toString(),
                        LocaleHelper.isVietnamese(requireContext())
                    ) ?: resources.getString(
                        R.string.IHP_ERROR_OCCUR
                    )
            }

            is State.Loading -> {
                // The view model emits Loading(true) before the call and Loading(false) after it,
                // so the progress bar shows only while the request runs.
                progressBar(state.boolean)
            }
            else -> {}
        }
    }
}
