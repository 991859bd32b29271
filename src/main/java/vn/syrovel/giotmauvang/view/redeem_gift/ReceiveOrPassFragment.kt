/*
 * Lets the user either receive a gift exchange or cede it, then routes to the matching screen. The
 * GiftExchange arrives as JSON under GIFT_EXCHANGE and is stored on the view model, which every
 * later step reads. Tapping a panel toggles viewModel.isReceive and its selected styling. Continue
 * either forwards the exchange to the QR redeem screen, or calls cedeGift and, on success, loads
 * the donation history detail by bloodContractId and opens it. Both requests report State values
 * that drive the progress bar and the error display.
 */
package vn.syrovel.giotmauvang.view.redeem_gift

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.view.home.HomeFragment

class ReceiveOrPassFragment : BaseFragment() {

    /**
     * Raw JSON string from the fragment arguments; lazy, so the arguments are read only on first
     * use.
     */
    private val giftExchange: String? by lazy {
        arguments?.getString("GIFT_EXCHANGE")
    }
    private val viewModel: ReceiveOrPassViewModel by viewModels { ViewModelFactory(requireContext()) }

    override fun initViewModel() {
        // The decode runs only when shouldSetGiftExchange returns true; otherwise the view model
        // keeps the giftExchange it already holds.
        if (viewModel.shouldSetGiftExchange()){
            viewModel.giftExchange = JSON.decode(giftExchange, GiftExchange::class.java)
        }
    }

    override fun initView() {
        // Receive is the selection each time the view is set up, so isReceive starts true.
        setReceive()
        setBloodVol()
    }

    private fun setBloodVol() {
        // The volume text, for example "450 ml", or "- ml" when the exchange or its bloodVol is
        // null, goes both into the content string and in as its own argument, with the lowercased
        // redeem and transfer labels.
        val txt = Strings.formatGiftExchange(
            resources.getString(R.string.IHP_GIFTS_CONTENT, "${viewModel.giftExchange?.bloodVol ?: "-" } ml" ),
            "${viewModel.giftExchange?.bloodVol ?: "-" } ml" ,
            resources.getString(R.string.IHP_REDEEM).lowercase(),
            resources.getString(R.string.IHP_TRANSFER).lowercase(),
            requireContext()
        )
        requireView().findViewById<TextView>(R.id.tvInputRedeemGift).text = txt
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.receiveOrPassHeader).setBackClick {
            findNavController().popBackStack()
        }
        requireView().findViewById<ConstraintLayout>(R.id.viewReceive).onClick {
            setReceive()
        }
        requireView().findViewById<ConstraintLayout>(R.id.viewPass).onClick {
            setPass()
        }
        requireView().findViewById<Button>(R.id.btnContinueFP).onClick {
            handleContinueClick()
        }
    }

    private fun handleContinueClick() {
        if (viewModel.isReceive) {
            // The exchange is re-encoded from the view model, not taken from the original argument
            // string.
            val bundle = bundleOf("GIFT_EXCHANGE" to JSON.encode(viewModel.giftExchange))
            findNavController().navigate(
                R.id.action_receiveOrPassFragment_to_redeemQRFragment,
                bundle
            )
        } else
            handleCedeGift()
    }

    private fun handleCedeGift() {
        // When the exchange or its refKey is null, nothing is sent and no feedback is shown.
        viewModel.giftExchange?.refKey?.let { refKey ->
            viewModel.cedeGift(refKey).observe(viewLifecycleOwner) {
                handleCedeGiftResponse(it)
            }
        }
    }

    private fun handleCedeGiftResponse(res: State) {
        when (res) {
            is State.Success -> {
                // The history request starts before the bar is hidden, and its own Loading states
                // then drive the bar.
                handleGetHistoryDetail()
                progressBar(false)
            }

            is State.Error -> {
                // The error is passed to the base class handler; the empty callback adds no action
                // of its own.
                handleShowResponseError(res) {

                }
            }

            is State.Loading -> {
                progressBar(res.boolean)
            }

            else -> {}
        }
    }

    private fun handleGetHistoryDetail() {
        // A null bloodContractId skips the request and leaves the user on this screen after a
        // successful cede.
        viewModel.giftExchange?.bloodContractId?.let { bloodContractId ->
            viewModel.getBDHistoryDetail(bloodContractId)
                .observe(viewLifecycleOwner) {
                    handleGetHistoryDetailResponse(it)
                }
        }
    }

    private fun handleGetHistoryDetailResponse(res: State) {
        when (res) {
            is State.Success -> {
                // The response data is decoded and re-encoded, so the detail screen receives it as
                // DONATION_HISTORY JSON, with TO_FRAGMENT naming HomeFragment's class.
                val donationHistory =
                    JSON.decode(res.response.data(), DonationHistoryBlood::class.java)
                val bundle = bundleOf(
                    "DONATION_HISTORY" to JSON.encode(donationHistory),
                    "TO_FRAGMENT" to HomeFragment().javaClass.name,
                )
                findNavController().navigate(
                    R.id.action_receiveOrPassFragment_to_historyDetailFragment,
                    bundle
                )
            }

            is State.Error -> {
                handleShowResponseError(res) {

                }
            }

            is State.Loading -> {
                progressBar(res.boolean)
            }

            else -> {}
        }
    }

    /**
     * This and setPass mirror each other: each sets isReceive and swaps the backgrounds and
     * check-mark visibility so that only one panel looks selected.
     */
    private fun setReceive() {
        viewModel.isReceive = true
        requireView().findViewById<ConstraintLayout>(R.id.viewReceive)
            .setBackgroundResource(R.drawable.bg_rounded_select_redeem)
        requireView().findViewById<ConstraintLayout>(R.id.viewPass)
            .setBackgroundResource(R.drawable.bg_rounded_unselect_redeem)
        requireView().findViewById<View>(R.id.viewCheckReceive).visible()
        requireView().findViewById<ImageView>(R.id.imageViewCheckReceive).visible()
        requireView().findViewById<View>(R.id.viewCheckPass).gone()
        requireView().findViewById<ImageView>(R.id.imageViewCheckPass).gone()
    }

    private fun setPass() {
        viewModel.isReceive = false
        requireView().findViewById<ConstraintLayout>(R.id.viewReceive)
            .setBackgroundResource(R.drawable.bg_rounded_unselect_redeem)
        requireView().findViewById<ConstraintLayout>(R.id.viewPass)
            .setBackgroundResource(R.drawable.bg_rounded_select_redeem)
        requireView().findViewById<View>(R.id.viewCheckReceive).gone()
        requireView().findViewById<ImageView>(R.id.imageViewCheckReceive).gone()
        requireView().findViewById<View>(R.id.viewCheckPass).visible()
        requireView().findViewById<ImageView>(R.id.imageViewCheckPass).visible()
    }

    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_receive_or_pass
    }
}
