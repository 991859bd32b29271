/*
 * Lets the user pick an area from the city list loaded by LocationViewModel. initViewModel
 * observes the city state and stores the decoded cities in listCity. Tapping tvTypeArea opens a
 * dialog over a sorted copy with an extra entry at the top, and the chosen name is written back to
 * tvTypeArea. btnClose pops the back stack.
 */
package vn.syrovel.giotmauvang.view.searchtour

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import kotlinx.android.synthetic.main.fragment_search_tour.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.dialog.DialogLocationList
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel

class SearchTourFragment : BaseFragment() {

    /**
     * The list stays empty until a Success state arrives, so an earlier tap opens a dialog holding
     * only the added leading entry.
     */
    private var listCity: List<City> = mutableListOf()
    private var fullListArea: MutableList<City> = mutableListOf()

    private val locationViewModel: LocationViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_search_tour
    }

    override fun initView() {

    }

    override fun initViewModel() {
        locationViewModel.getCity().observe(this, {
            handleStateGetCityList(it)
        })
    }

    override fun clickView() {
        onClick(btnClose) {
            findNavController().popBackStack()
        }
        onClick(tvTypeArea){
            hideKeyBoard()
            dialogArea(listCity)
        }
    }

    private fun dialogArea(listCity: List<City>) {
        fullListArea = Strings.sortCity(listCity).toMutableList()
        // The entry is inserted after sorting so it stays first. Because the list is rebuilt on
        // every open, the entry is never added twice.
        fullListArea.add(0, City("9999", "Toàn quốc", ""))
        val dialogLocationList = DialogLocationList(requireContext(), fullListArea,"Chọn khu vực")
        dialogLocationList.setClickView { city, i ->
            tvTypeArea.text = city.cityName
        }
        dialogLocationList.show()
    }

    private fun handleStateGetCityList(state: State) {
        when (state) {
            is State.Success -> {
                // The decoded response replaces the whole list, while Error and other states leave
                // the previous list in place.
                listCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {

            }
            else -> {}
        }
    }
}
