/*
 * Shows the finished part of a user's donation history as a vertical list. The list given at
 * construction is narrowed to DELAY, DONE and REFUSED entries and shown at once. Later lists
 * arrive through the notifyListEvent callback this fragment installs on its DonationFragment. Each
 * new list is narrowed the same way, pushed into the adapter, and used to toggle the empty-state
 * layout. Tapping an entry opens the donation details screen, passing the entry in the arguments.
 */
package vn.syrovel.giotmauvang.view.donation.historyDonation

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.view.donation.DonationFragment

class DonationHistoryFragment(
    private val listHistoryBlood: List<DonationHistoryBlood> = emptyList(),
    private val notify : DonationFragment? = null
) : BaseFragment() {

    private var newListHistory : List<DonationHistoryBlood> = ArrayList()
    override fun initViewModel() {
    }

    /**
     * initRecyclerview calls requireView, which throws if the fragment's view does not exist yet,
     * so this must run after the view is created.
     */
    override fun initView() {
        initRecyclerview()
        LogCat.d(listHistoryBlood.size.toString() + " size list history")

    }

    private fun initRecyclerview() {
        // For example, a list with one DONE entry and one entry of any status other than DELAY,
        // DONE or REFUSED leaves only the DONE entry.
        newListHistory = listHistoryBlood.filter {
            it.status == DonationStatus.DELAY.status ||
                    it.status == DonationStatus.DONE.status ||
                    it.status == DonationStatus.REFUSED.status
        }
        // With nothing to show, the empty state is shown. The adapter and update listener are
        // still set, so later lists from notify are received.
        if (newListHistory.isEmpty()) {
            // Không có mục nào thỏa mãn điều kiện.
            val layoutNoDonation = requireView().findViewById<View>(R.id.layoutNoDonation)
            layoutNoDonation.visible()
        }
        run {
            val adapter = DonationHistoryAdapter(newListHistory)
            // The tapped entry is passed as a JSON string under the DONATION_HISTORY key.
            adapter.onItemClicked = {
                val bundle =
                    bundleOf("DONATION_HISTORY" to JSON.encode(it))
                findNavController().navigate(
                    R.id.action_donationFragment_to_detailsDonationFragment,
                    bundle
                )
            }
            (notify ?: parentFragment as DonationFragment).notifyListEvent = {
                adapter.updateList(it.filter { item ->
                    item.status == DonationStatus.DELAY.status ||
                            item.status == DonationStatus.DONE.status ||
                            item.status == DonationStatus.REFUSED.status
                })
                view?.findViewById<View>(R.id.layoutNoDonation)?.visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
            val rvHistoryBloodDonation = requireView().findViewById<RecyclerView>(R.id.rvHistoryBloodDonation)
            rvHistoryBloodDonation.adapter = adapter
            rvHistoryBloodDonation.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvHistoryBloodDonation.isNestedScrollingEnabled = false
            rvHistoryBloodDonation.setHasFixedSize(true)
        }
    }

    override fun clickView() {
    }


    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_donation_history
    }

}
