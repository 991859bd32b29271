/*
 * Shows the details of one blood test result, passed in as a JSON string under the
 * "DONATION_HISTORY" argument. The argument is decoded lazily and handed to
 * BloodResultDetailViewModel, which builds the list and the thank-you text that the view then
 * displays. The code needs initViewModel to run before initView, since showData reads the result
 * from the view model. The back button in the header pops the navigation back stack.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import eightbitlab.com.blurview.BlurView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Images
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Times

class BloodResultDetailFragment : BaseFragment() {

    private val viewModel: BloodResultDetailViewModel by viewModels { ViewModelFactory(requireContext()) }
    private lateinit var selectAdapter: BloodResultAdapter
    private lateinit var bioAdapter: BloodResultAdapter

    private val user by lazy { JSON.decode(DataAccess.get("userInfo").toString(), User::class.java) }

    /**
     * Decoded on first access only, so reading it before arguments are attached would fail.
     */
    private val donationHistoryDetail: DonationHistoryBlood by lazy {
        JSON.decode(arguments?.getString("DONATION_HISTORY"), DonationHistoryBlood::class.java)
    }
    override fun initViewModel() {
        initDonationHistoryBlood()
    }

    private fun initDonationHistoryBlood() {
        viewModel.donationHistoryBlood = donationHistoryDetail
    }

    override fun initView() {
        blurView()
        // This must run before showData, which submits to selectAdapter; otherwise the lateinit
        // field would throw on access.
        initSelectRecyclerView()
        showData()
    }

    private fun blurView() {
        // When the fragment has no activity, the blur is skipped.
        activity?.let {
            Images.blurView(it, requireView().findViewById(R.id.blurViewStatusBar), requireContext(), R.id.clParent, 8f)
        }
    }

    private fun initSelectRecyclerView() {
        selectAdapter = BloodResultAdapter { }
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter = selectAdapter
    }

    private fun initBioRecyclerView() {
        bioAdapter = BloodResultAdapter { }
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = bioAdapter
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerResult)
            .setBackClick { findNavController().popBackStack() }
    }

    private fun showData() {
        // The test date is converted only when testedAt is present.
        requireView().findViewById<TextView>(R.id.textViewDate).text =
            "${getString(R.string.IHP_IMPLEMENTED_DATE)} ${viewModel.donationHistoryBlood?.testedAt?.let { Times.convertTime(it) }}"

        viewModel.mapSelectList(requireContext())

        if (viewModel.shouldShowGoodStats()) {
            requireView().findViewById<BlurView>(R.id.blurViewStatusBar).visible()
        } else {
            requireView().findViewById<BlurView>(R.id.blurViewStatusBar).gone()
        }

        // The text view is looked up inside the layout_thank container, so only the
        // textViewContent under it is matched.
        requireView().findViewById<View>(R.id.layout_thank).findViewById<TextView>(R.id.textViewContent).text =
            viewModel.getThanksText(requireContext())

        selectAdapter.submitList(viewModel.listSelect)
    }

    override fun initIdLayoutFragment() = R.layout.fragment_blood_result_detail_fragment
}
