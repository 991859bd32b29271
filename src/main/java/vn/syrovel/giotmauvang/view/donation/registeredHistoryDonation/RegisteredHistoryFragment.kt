/*
 * Lists the donation records whose status is PREPARED or CANCEL in a vertical RecyclerView, and
 * shows an empty-state layout when none match. The list passed in is filtered once when the view
 * is built. A callback is then placed on a DonationFragment's notifyListEvent. Each later list
 * that fragment sends is filtered the same way and pushed into the same adapter, and the
 * empty-state visibility is switched to match.
 */
package vn.syrovel.giotmauvang.view.donation.registeredHistoryDonation

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.view.donation.DonationFragment
import vn.syrovel.giotmauvang.view.donation.historyDonation.DonationHistoryAdapter

class RegisteredHistoryFragment(
    private val listHistoryBlood: List<DonationHistoryBlood> = emptyList(),
    val notify: DonationFragment? = null
) : BaseFragment() {
    override fun initViewModel() {
    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_registered_history

    override fun initView() {
        initRecyclerview()
    }

    override fun clickView() {
    }

    /**
     * Holds only the list filtered at first setup. Later updates go straight to the adapter and
     * leave this field unchanged.
     */
    private var newListHistory: List<DonationHistoryBlood> = ArrayList()

    private fun initRecyclerview() {
        val filteredList = ArrayList<DonationHistoryBlood>()
        // Statuses are compared by their status values. For example, three records with statuses
        // PREPARED, another status and CANCEL give two rows.
        listHistoryBlood.forEach { blood ->
            if (blood.status == DonationStatus.PREPARED.status || blood.status == DonationStatus.CANCEL.status) {
                filteredList.add(blood)
            }
        }
        newListHistory = filteredList
        // With nothing to show, the empty-state layout is made visible. The adapter and the
        // update listener are set up in either case.
        val layoutNoDonation = requireView().findViewById<View>(R.id.layoutNoDonation)
        if (newListHistory.isEmpty()) {
            layoutNoDonation.visible()
        }
        run {
            // The callback captures this adapter and layoutNoDonation, so every later list reaches
            // the same instance. It also replaces any notifyListEvent set earlier. When notify is
            // null, the parent fragment must be a DonationFragment, or the cast throws.
            val adapter = DonationHistoryAdapter(newListHistory)
            (notify ?: parentFragment as DonationFragment).notifyListEvent = {
                val tempList = ArrayList<DonationHistoryBlood>()
                it.forEach { blood ->
                    if (blood.status == DonationStatus.PREPARED.status || blood.status == DonationStatus.CANCEL.status) {
                        tempList.add(blood)
                    }
                }
                layoutNoDonation.visibility = if (tempList.isEmpty()) View.VISIBLE else View.GONE
                adapter.updateList(tempList)
            }
            requireView().findViewById<RecyclerView>(R.id.rvRegisteredHistory).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rvRegisteredHistory).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // setHasFixedSize(true) tells RecyclerView that content changes do not alter its own
            // size.
            requireView().findViewById<RecyclerView>(R.id.rvRegisteredHistory).isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.rvRegisteredHistory)
                .setHasFixedSize(true)
        }
    }
}
