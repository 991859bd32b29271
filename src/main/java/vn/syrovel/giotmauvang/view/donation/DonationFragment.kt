/*
 * Shows the user's blood donation history in two tabbed pages. initViewModel asks the view model
 * for the full history using the default filter values and observes the resulting state. On
 * success, handleBloodDonationState decodes the list, builds a ViewPager with a registered-history
 * page and a donation-history page, and passes the list to notifyListEvent. Both pages get the
 * same list and a reference to this fragment. The same request runs again whenever the current
 * back stack entry's REF_KEY saved-state value turns true.
 */
package vn.syrovel.giotmauvang.view.donation

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import kotlin.random.Random

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.HistoryFilterDefault
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.view.donation.historyDonation.DonationHistoryBloodViewModel
import vn.syrovel.giotmauvang.view.donation.historyDonation.DonationHistoryFragment
import vn.syrovel.giotmauvang.view.donation.registeredHistoryDonation.RegisteredHistoryFragment

class DonationFragment : BaseFragment() {
    /**
     * Starts empty, so initView skips initViewPager; the pager is first built when a Success state
     * replaces this list.
     */
    private var listHistoryBlood: List<DonationHistoryBlood> = mutableListOf()
    /**
     * Scoped to this fragment and created through ViewModelFactory. Because requireContext is
     * used, the first access must happen while the fragment is attached.
     */
    private val bloodDonationViewModel: DonationHistoryBloodViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    /**
     * Called with each newly decoded list right after the pager is rebuilt; by default it does
     * nothing.
     */
    var notifyListEvent: (List<DonationHistoryBlood>) -> Unit = {}
    /**
     * These five values go to HistoryFilterDefault in this order, both in the first request and in
     * each REF_KEY reload, so every request uses the same filter.
     */
    val defaultWhat = "history"
    val defaultFrom = 0
    val defaultLimit = 0
    val defaultOrder = "donateDate"
    val defaultBy = "desc"

    private var filter: String = "status"
    private var filterValue: Int = 10

    /**
     * api call
     */
    override fun initViewModel() {
        // Registers the REF_KEY observer before the first request, so later reloads use the same
        // state handler.
        getDataFormBeforeFragment()
        bloodDonationViewModel
            .getAllHistoryBloodDonationUser(
                HistoryFilterDefault(
                    defaultWhat,
                    defaultFrom,
                    defaultLimit,
                    defaultOrder,
                    defaultBy
                )
            ).observe(this) {
                handleBloodDonationState(it)
            }
    }

    override fun initView() {
        setUpViewPager()
        if (listHistoryBlood.isNotEmpty()) {
            initViewPager()
        }

    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.header).setBackClick {
            findNavController().popBackStack()
        }
    }

    /**
     * set up view pager
     * set adapter for viewpager
     * */
    private fun initViewPager() {
        requireView().findViewById<ViewPager>(R.id.vpDonation).apply {
            adapter = MainViewPagerAdapter(childFragmentManager).apply {
                addFragment(
                    RegisteredHistoryFragment(listHistoryBlood, this@DonationFragment),
                    resources.getString(R.string.IHP_TAB_REGISTER_HISTORY),
                    0
                )
                addFragment(
                    DonationHistoryFragment(listHistoryBlood, this@DonationFragment),
                    resources.getString(R.string.IHP_TAB_DONATE_HISTORY),
                    1
                )
            }
        }
        // With only two pages, a limit of 1 keeps both child fragments created while either page
        // is visible.
        requireView().findViewById<ViewPager>(R.id.vpDonation).offscreenPageLimit = 1
        // setupWithViewPager fills the TabLayout from the adapter's page titles, replacing the
        // tabs that setUpViewPager added.
        requireView().findViewById<TabLayout>(R.id.tlDonation).setupWithViewPager(
            requireView().findViewById<ViewPager>(
                R.id.vpDonation
            )
        )
    }

    //handle api calling
    internal fun handleBloodDonationState(it: State) {
        when (it) {
            is State.Success -> {
                // Decodes the response data as an array of DonationHistoryBlood and stores it as a
                // list. The order is whatever the server returns, requested as donateDate
                // descending.
                listHistoryBlood = JSON.decodeToList(
                    it.response.data(),
                    Array<DonationHistoryBlood>::class.java
                )
                // Every success builds a new adapter and new child fragments, so a reload replaces
                // both pages instead of updating them.
                initViewPager()
                notifyListEvent(listHistoryBlood)
            }
            is State.Loading -> {
                // The Loading state's flag is passed straight through, so the same state type both
                // shows and hides the progress indicator.
                progressBar(it.boolean)
            }
            is State.Error -> {}
            else -> {}
        }
    }

    /**
     * add data testing
     * */
    private fun addTestingData() {
        val listClinic = listOf(
            "Bệnh viện Truyền máu Huyết học",
            "Bệnh viện Chợ Rẫy",
            "Điểm hiến máu cố định khu vực Bình Tân"
        )
        val list = listHistoryBlood.toMutableList()
        for (i in 1..100) {
            val random6Number = Random.nextInt(100000000, 999999999)
            val id = random6Number.toString()
            val donationDate = Random.nextInt(1, 11)
            val donationType = Random.nextInt(0, 6)
            val createdAt = System.currentTimeMillis()
            val clinicName = listClinic[Random.nextInt(0, listClinic.size)]
        }
        listHistoryBlood = list
    }

    private fun setUpViewPager() {
        requireView().findViewById<TabLayout>(R.id.tlDonation).apply {
            // Position 0 is added as the selected tab, so registered history shows first until the
            // pager takes over the tabs.
            addTab(
                requireView().findViewById<TabLayout>(R.id.tlDonation)
                    .newTab()
                    .setText(resources.getString(R.string.IHP_TAB_REGISTER_HISTORY)),
                0,
                true
            )
            addTab(
                requireView().findViewById<TabLayout>(R.id.tlDonation)
                    .newTab()
                    .setText(resources.getString(R.string.IHP_TAB_DONATE_HISTORY)),
                1,
                false
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogCat.d("On destroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogCat.d("On destroy view")
    }

    /**
     * get data from before fragment
     * */
    private fun getDataFormBeforeFragment() {
        // reload the history when REF_KEY is set to true
        findNavController()
            .currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Boolean>("REF_KEY")
            ?.observe(this@DonationFragment) {
                LogCat.d("savedStateHandle StartRecord listener $it")
                // A false value only gets logged. Each true value starts a new request and adds a
                // new observer, both routed through handleBloodDonationState.
                if (it) {
                    bloodDonationViewModel
                        .getAllHistoryBloodDonationUser(
                            HistoryFilterDefault(
                                defaultWhat,
                                defaultFrom,
                                defaultLimit,
                                defaultOrder,
                                defaultBy
                            )
                        ).observe(this) {
                            handleBloodDonationState(it)
                        }
                }
            }
    }


    /**
     * Layout id of fragment_donation
     * */

    override fun initIdLayoutFragment(): Int = R.layout.fragment_donation
}
