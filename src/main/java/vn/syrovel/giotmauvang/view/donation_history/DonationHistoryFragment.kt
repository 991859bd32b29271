/*
 * Shows a list of blood donation history records with four filter tabs, loaded through
 * DonationHistoryBloodViewModel and drawn in a RecyclerView. initView requests the full list and
 * highlights the All tab. Each tab click highlights that tab and starts a new request, and
 * observeHistory swaps in that request's LiveData so only the latest one updates the screen. The
 * unfiltered request is handled by handleBloodDonationState and the status-filtered ones by
 * handleGetHistoryBloodDonationUser. Both store the decoded list in listHistoryBlood before
 * setUpBloodDonationHistoryAdapter reads it. Item clicks and the booking button navigate away with
 * a JSON-encoded model in the argument bundle.
 */
package vn.syrovel.giotmauvang.view.donation_history

import android.util.Log
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.DonationStatus
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.HistoryFilter
import vn.syrovel.giotmauvang.model.HistoryFilterDefault
import vn.syrovel.giotmauvang.model.ListDonationHistoryBlood
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.donation.historyDonation.DonationHistoryBloodViewModel

class DonationHistoryFragment : BaseFragment() {
    private val bloodDonationViewModel: DonationHistoryBloodViewModel by viewModels { ViewModelFactory(requireContext()) }
    /**
     * Holds the last decoded result. It is replaced on each successful decode and read by
     * setUpBloodDonationHistoryAdapter, so it must be assigned before the adapter is built.
     */
    private var listHistoryBlood : List<DonationHistoryBlood> = arrayListOf()
    /**
     * Holds the request currently observed, so observeHistory can detach it before attaching the
     * next one. It is null until the first load.
     */
    private var historyLiveData : LiveData<*>? = null

    // transfer variable
    private val defaultWhat : String = "history"
    /**
     * These sort settings go with every request, asking for records ordered by donateDate in
     * descending direction.
     */
    private val defaultOrder : String = "donateDate"
    private val defaultBy : String = "desc"
    /**
     * These paging values are sent unchanged with every request, and nothing in this class moves
     * them off 0.
     */
    private var defaultFrom : Int = 0
    private var defaultLimit : Int = 0
    /**
     * This is sent as the filter key in each status-filtered HistoryFilter; the unfiltered
     * HistoryFilterDefault carries no such field.
     */
    private var filter : String = "status"
    private var filterValue : Int = 10

    override fun initIdLayoutFragment(): Int = R.layout.fragment_blood_donation_history

    override fun initViewModel() {
        /* Do Nothing*/
    }

    override fun initView() {
        // The screen opens on the unfiltered list, so the All tab is the one marked as selected to
        // match it.
        getAllDonationHistory()

        setDefaultFilterSelection()
    }

    private fun setDefaultFilterSelection() {
        val targetFilterAll = requireView().findViewById<TextView>(R.id.tvFilterAll)
        setHighlightFilterClicked(targetFilterAll)
    }

    /**
     * Resets all four tabs to gray text on the white stroked background, then paints only the
     * target white on blue. This way exactly one tab looks selected, whichever one was active
     * before.
     */
    private fun setHighlightFilterClicked(targetView: TextView) {
        requireView().findViewById<TextView>(R.id.tvFilterAll).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))
        requireView().findViewById<TextView>(R.id.tvFilterAll).setBackgroundResource(R.drawable.bg_border_white_stroke_1dp)
        requireView().findViewById<TextView>(R.id.tvFilterDonated).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))
        requireView().findViewById<TextView>(R.id.tvFilterDonated).setBackgroundResource(R.drawable.bg_border_white_stroke_1dp)
        requireView().findViewById<TextView>(R.id.tvFilterPostponed).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))
        requireView().findViewById<TextView>(R.id.tvFilterPostponed).setBackgroundResource(R.drawable.bg_border_white_stroke_1dp)
        requireView().findViewById<TextView>(R.id.tvFilterBooked).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorGray))
        requireView().findViewById<TextView>(R.id.tvFilterBooked).setBackgroundResource(R.drawable.bg_border_white_stroke_1dp)

        targetView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
        targetView.setBackgroundResource(R.drawable.bg_border_blue_primary)
    }

    private fun getAllDonationHistory() {
        val historyFilterDefault = HistoryFilterDefault(
            what = defaultWhat,
            from = defaultFrom,
            limit = defaultLimit,
            order = defaultOrder,
            by = defaultBy
        )
        // Results go to handleBloodDonationState, which also drives the empty-state layout.
        observeHistory(bloodDonationViewModel.getAllHistoryBloodDonationUser(historyFilterDefault), ::handleBloodDonationState)
    }

    /**
     * Observed with the view as lifecycle owner, replacing any earlier history request, so updates
     * stop once the view is destroyed.
     */
    private fun observeHistory(history: LiveData<State>, handle: (State) -> Unit) {
        historyLiveData?.removeObservers(viewLifecycleOwner)
        historyLiveData = history.apply { observe(viewLifecycleOwner, Observer(handle)) }
    }

    /**
     * Wires the listeners once the view exists. Every filter tab both highlights itself and starts
     * a fresh request.
     */
    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerBloodDonationHistory).setBackClick {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tvFilterAll).onClick {
            handleClickingFilterAll()
        }

        requireView().findViewById<TextView>(R.id.tvFilterDonated).onClick {
            handleClickingFilterDonated()
        }

        requireView().findViewById<TextView>(R.id.tvFilterPostponed).onClick {
            handleClickingFilterPostponed()
        }

        requireView().findViewById<TextView>(R.id.tvFilterBooked).onClick {
            handleClickingFilterBooked()
        }

        requireView().findViewById<Button>(R.id.btnBookAppointment).onClick {
            navigateToBookAppointment()
        }
    }

    private fun navigateToBookAppointment() {
        // A default-constructed Events is JSON-encoded under EVENT_INFOR, so the booking
        // destination receives that argument without any event being picked on this screen.
        val jsonStringModel = Events()
        val pathName = "EVENT_INFOR"
        val bundle = bundleOf(pathName to JSON.encode(jsonStringModel))
        findNavController().navigate(
            R.id.action_donationHistoryFragment_to_bloodDonation, bundle)
    }

    private fun handleClickingFilterAll() {
        val targetFilterAll = requireView().findViewById<TextView>(R.id.tvFilterAll)
        setHighlightFilterClicked(targetFilterAll)
        getAllDonationHistory()
    }

    private fun handleClickingFilterDonated() {
        val targetFilterDonated = requireView().findViewById<TextView>(R.id.tvFilterDonated)
        setHighlightFilterClicked(targetFilterDonated)
        getDonatedHistory()
    }

    private fun handleClickingFilterPostponed() {
        val targetFilterPostponed = requireView().findViewById<TextView>(R.id.tvFilterPostponed)
        setHighlightFilterClicked(targetFilterPostponed)
        getPostponedHistory()
    }

    private fun handleClickingFilterBooked() {
        val targetFilterBooked = requireView().findViewById<TextView>(R.id.tvFilterBooked)
        setHighlightFilterClicked(targetFilterBooked)
        getBookedHistory()
    }

    private fun getDonatedHistory() {
        // Donated matches two statuses, DONE and DONE_BY_SYSTEM, while postponed and booked each
        // match a single status.
        val arrStatus = arrayOf(DonationStatus.DONE.status, DonationStatus.DONE_BY_SYSTEM.status)
        val historyFilter = HistoryFilter(
            what = defaultWhat,
            from = defaultFrom,
            limit = defaultLimit,
            order = defaultOrder,
            by = defaultBy,
            filter = filter,
            filterStatus = arrStatus
        )
        // Filtered results go to handleGetHistoryBloodDonationUser rather than to the unfiltered
        // handler.
        observeHistory(bloodDonationViewModel.getHistoryBloodDonationUser(historyFilter), ::handleGetHistoryBloodDonationUser)
    }

    private fun getPostponedHistory() {
        val arrStatus = arrayOf(DonationStatus.DELAY.status)
        val historyFilter = HistoryFilter(
            what = defaultWhat,
            from = defaultFrom,
            limit = defaultLimit,
            order = defaultOrder,
            by = defaultBy,
            filter = filter,
            filterStatus = arrStatus
        )
        observeHistory(bloodDonationViewModel.getHistoryBloodDonationUser(historyFilter), ::handleGetHistoryBloodDonationUser)
    }

    private fun getBookedHistory() {
        val arrStatus = arrayOf(DonationStatus.PREPARED.status)
        val historyFilter = HistoryFilter(
            what = defaultWhat,
            from = defaultFrom,
            limit = defaultLimit,
            order = defaultOrder,
            by = defaultBy,
            filter = filter,
            filterStatus = arrStatus
        )
        observeHistory(bloodDonationViewModel.getHistoryBloodDonationUser(historyFilter), ::handleGetHistoryBloodDonationUser)
    }

    /**
     * Handles the status-filtered requests. A decoded list, even an empty one, goes to
     * handleShowFilteredBloodDonationHistory. A failed decode or an error shows the empty layout
     * but makes the filter bar visible again, so another tab can still be picked. Other State
     * subtypes are ignored.
     */
    private fun handleGetHistoryBloodDonationUser(state: State) {
        when(state) {
            is State.Success -> {
                Log.d("statene132132", state.response.data().toString())
                val response = JSON.decode(state.response.data(), ListDonationHistoryBlood::class.java)
                if(response != null) {
                    listHistoryBlood = response.list
                    handleShowFilteredBloodDonationHistory()
                    Log.d("statene132132", listHistoryBlood.size.toString())
                }
                else {
                    showNoHistoryLayout()
                    requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).visible()
                }
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {
                Log.d("statene132132", state.message.toString())
                showNoHistoryLayout()
                requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).visible()
            }
            else -> {}
        }
    }

    private fun handleShowFilteredBloodDonationHistory() {
        // An empty filtered list leaves visibility as the previous state set it and only installs
        // an empty adapter. For example, after a non-empty All load, an empty Booked result shows
        // an empty list, not the no-history layout.
        if (listHistoryBlood.isNotEmpty()) hideNoHistoryLayout()
        setUpBloodDonationHistoryAdapter()
    }

    /**
     * This also hides the filter bar. The filtered paths show it again right after, and
     * hideNoHistoryLayout shows it after a non-empty load.
     */
    private fun showNoHistoryLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.clNoDonationHistory).visible()
        requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).gone()
        requireView().findViewById<RecyclerView>(R.id.rvDonationHistory).gone()
    }

    private fun hideNoHistoryLayout() {
        requireView().findViewById<ConstraintLayout>(R.id.clNoDonationHistory).gone()
        requireView().findViewById<HorizontalScrollView>(R.id.horizontalScrollView).visible()
        requireView().findViewById<RecyclerView>(R.id.rvDonationHistory).visible()
    }

    /**
     * Handles the unfiltered request. Unlike the filtered handler, here an empty list, a failed
     * decode and an error all show the no-history layout with the filter bar hidden, and this path
     * never shows the bar again on its own.
     */
    private fun handleBloodDonationState(state: State) {
        when(state) {
            is State.Success -> {
                val request = JSON.decode(state.response.data(), ListDonationHistoryBlood::class.java)
                if (request != null) {
                    listHistoryBlood = request.list
                    if(listHistoryBlood.isEmpty()) {
                        showNoHistoryLayout()
                    } else {
                        // The list is known to be non-empty here, so handleBloodDonationHistory's
                        // own emptiness check takes its else branch: it hides the empty layout and
                        // builds the adapter.
                        handleBloodDonationHistory()
                    }
                } else {
                    showNoHistoryLayout()
                }
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {
                showNoHistoryLayout()
            }
            else -> {}
        }
    }

    private fun handleBloodDonationHistory() {
        if(listHistoryBlood.isEmpty()) {
            showNoHistoryLayout()
        } else {
            hideNoHistoryLayout()
            setUpBloodDonationHistoryAdapter()
        }
    }

    private fun setUpBloodDonationHistoryAdapter() {
        // A new adapter is built on every load from the current listHistoryBlood, with item clicks
        // opening the detail screen. The vertical layout manager is also replaced each time.
        requireView().findViewById<RecyclerView>(R.id.rvDonationHistory).adapter = DonationHistoryAdapter(requireContext(), listHistoryBlood).apply {
            onItemClicked = {
                viewHistoryDetail(it)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvDonationHistory).layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
    }

    private fun viewHistoryDetail(donationHistoryBlood: DonationHistoryBlood) {
        // The whole record is JSON-encoded under DONATION_HISTORY for the detail screen to read.
        val jsonStringModel = donationHistoryBlood
        val pathName = "DONATION_HISTORY"
        val bundle = bundleOf(pathName to JSON.encode(jsonStringModel))
        findNavController().navigate(
            R.id.action_donationHistoryFragment_to_donationHistoryDetailFragment, bundle)
    }
}
