/*
 * Shows a QR code for a gift exchange received as JSON and follows it until it is redeemed or
 * expires. initViewModel fills the view model from the arguments, and then initView draws the QR
 * code and labels and starts with the done button disabled. A notification that the view model
 * counts as a successful exchange fades the QR code and enables the button. An expired QR code
 * instead shows red error text and a relabelled button. The raw exchange JSON is kept in shared
 * preferences while the screen is shown, and is cleared by saving an empty string.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import android.content.res.ColorStateList
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.util.SharedPreferencesManager
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.view.home.HomeFragment

class RedeemQRFragment : BaseFragment() {
    private val viewModel: RedeemQRViewModel by viewModels { ViewModelFactory(requireContext()) }
    /**
     * Raw JSON string from the arguments; null when the key or the arguments bundle is absent.
     */
    private val giftExchange: String? by lazy { arguments?.getString("GIFT_EXCHANGE") }
    /**
     * getBoolean gives false for a missing key, so this is null only when the arguments bundle
     * itself is null.
     */
    private val isExpired: Boolean? by lazy { arguments?.getBoolean("IS_EXPIRED") }
    override fun initViewModel() {
        // Decoding is skipped whenever shouldSetGiftExchange returns false, but isExpired is
        // copied on every call.
        if (viewModel.shouldSetGiftExchange()) {
            viewModel.giftExchange = JSON.decode(giftExchange, GiftExchange::class.java)
        }
        viewModel.isExpired = isExpired
    }

    /**
     * The order matters: the button is disabled before handleQRStatus may re-enable it for an
     * expired code, and the default QR text is set before the expired text can replace it.
     */
    override fun initView() {
        observeNotificationChange()
        disableButtonDone()
        genQRCode()
        initShowQRText()
        setTextQR()
        handleQRStatus()
    }

    private fun initShowQRText() {
        val tulShowQR = requireView().findViewById<TextView>(R.id.tvShowQR)
        tulShowQR.text = resources.getString(R.string.IHP_QR_CONTENT)
    }

    private fun observeNotificationChange() {
        AppConfig.instance.notification.observe(viewLifecycleOwner) {
            LogCat.d("notification ${JSON.encode(it.data)}")
            // Only notifications that the view model classifies as a successful exchange change
            // the screen; all others are just logged.
            if (viewModel.isExchangeSuccess(it)) {
                handleExchangeGiftSuccess()
            }
        }
    }

    private fun handleExchangeGiftSuccess() {
        showQRSuccess()
    }

    private fun handleQRStatus() {
        if (viewModel.isQRExpired()) showQRError()
    }

    /**
     * For the expired state, the done icon is hidden, the text turns red and the button is
     * relabelled and enabled so the user can leave.
     */
    private fun showQRError() {
        hideImageDone()
        changeTextErrorQR()
        changeTextButtonDone()
        enableButtonDone()
    }

    private fun disableButtonDone() {
        val btnComplete = requireView().findViewById<Button>(R.id.btnComplete)
        btnComplete.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorButtonDisable))
        btnComplete.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorButtonTransparent))
        // Taps are blocked by isClickable; the colours only signal the disabled look.
        btnComplete.isClickable = false
    }

    private fun showQRSuccess() {
        transparentQRImage()
        showImageDone()
        enableButtonDone()
    }

    private fun enableButtonDone() {
        val btnComplete = requireView().findViewById<Button>(R.id.btnComplete)
        btnComplete.backgroundTintList =
            ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimaryNew))
        btnComplete.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        btnComplete.isClickable = true
    }

    private fun changeTextButtonDone() {
        val btnComplete = requireView().findViewById<Button>(R.id.btnComplete)
        btnComplete.text = resources.getString(R.string.IHP_GOT_IT)
    }

    private fun changeTextErrorQR() {
        val tulShowQR = requireView().findViewById<TextView>(R.id.tvShowQR)
        tulShowQR.text = resources.getString(R.string.IHP_QR_EXPIRED)
        requireView().findViewById<TextView>(R.id.tvShowQR).setTextColor(
            ContextCompat.getColor(requireContext(), R.color.colorDelete)
        )
    }

    private fun hideImageDone() {
        val iconView = requireView().findViewById<ImageView>(R.id.imageViewDone)
        iconView.gone()
    }

    private fun showImageDone() {
        val iconView = requireView().findViewById<ImageView>(R.id.imageViewDone)
        iconView.visible()
    }

    private fun transparentQRImage() {
        val qrView = requireView().findViewById<ImageView>(R.id.imageViewQR)
        // The faded code stays visible behind the done icon shown next.
        qrView.alpha = 0.2F // 80% transparent
    }

    private fun handleGetHistoryDetail() {
        // If there is no exchange or its bloodContractId is null, nothing is requested and the tap
        // has no effect.
        viewModel.giftExchange?.bloodContractId?.let {
            viewModel.getBDHistoryDetail(it).observe(viewLifecycleOwner) {
                handleGetHistoryDetailResponse(it)
            }
        }
    }

    private fun handleGetHistoryDetailResponse(state: State) {
        when (state) {
            is State.Success -> {
                // A successful history load ends this exchange, so the stored JSON is overwritten
                // with an empty string.
                saveGiftExchange("")
                val historyDetails = JSON.decode(state.response.data(), DonationHistoryBlood::class.java)
                val bundle = bundleOf(
                        "DONATION_HISTORY" to JSON.encode(historyDetails),
                        "TO_FRAGMENT" to HomeFragment().javaClass.name
                )
                findNavController().navigate(R.id.action_redeemQRFragment_to_historyDetailFragment, bundle)
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                // Errors go to the base handler with an empty callback, so the user stays on this
                // screen.
                handleShowResponseError(state) {
                }
            }
            else -> {}
        }
    }

    private fun setTextQR() {
        // A bloodVol of 350 gives "350 ml"; a missing exchange or volume gives "- ml".
        val bloodVol = ("${viewModel.giftExchange?.bloodVol ?: "-"} ml")
        val bloodCode = ("${viewModel.giftExchange?.bloodBagId ?: "-"}")

        val bloodCodeStr = ("${resources.getString(R.string.IHP_BLOOD_ID)}: $bloodCode")
        val colorText = R.color.colorButtonText
        // The helper receives both the full label and the value part inside it, together with a
        // colour resource id.
        requireView().findViewById<TextView>(R.id.tvBloodCode).text = Strings.formatGiftExchangeInfo(
                bloodCodeStr, bloodCode, colorText, requireContext()
        )

        val detailBloodVol = resources.getString(R.string.IHP_GIFTS_FOR_DONORS, bloodVol)
        val colorText2 = R.color.colorPrimaryNew
        requireView().findViewById<TextView>(R.id.tvDetail).text = Strings.formatGiftExchangeInfo(
                detailBloodVol, bloodVol, colorText2, requireContext()
        )
    }

    private fun genQRCode() {
        val qrContent = getQRCodeContent()
        // The QR content is the view model's object encoded again, not the raw argument string.
        Images.qr(requireView().findViewById<ImageView>(R.id.imageViewQR), qrContent)
        // The raw argument string is saved only when the argument was present.
        giftExchange?.let {
            saveGiftExchange(it)
        }
    }

    private fun saveGiftExchange(value: String) {
        SharedPreferencesManager(requireContext()).saveGiftExchange(value)
    }

    private fun getQRCodeContent(): String {
        return JSON.encode(viewModel.giftExchange)
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.redeemQRHeader).setBackClick {
            clearExpiredQR()
            findNavController().popBackStack()
        }
        handleBackButton {
            clearExpiredQR()
            findNavController().popBackStack()
        }
        // The button becomes clickable only after a success notification or when the code has
        // expired.
        requireView().findViewById<Button>(R.id.btnComplete).onClick {
            if (viewModel.isQRExpired()) {
                clearExpiredQR()
                findNavController().popBackStack()
            } else {
                handleGetHistoryDetail()
            }
        }
    }

    /**
     * Only an expired code is cleared, so a still-valid code stays stored when the user goes back.
     */
    private fun clearExpiredQR() {
        if (viewModel.isQRExpired()) {
            saveGiftExchange("")
        }
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_redeem_qr
    }
}
