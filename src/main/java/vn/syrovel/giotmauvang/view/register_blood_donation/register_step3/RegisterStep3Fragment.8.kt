package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import kotlinx.android.synthetic.main.fragment_register_step3.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogDistrictList
import vn.syrovel.giotmauvang.dialog.DialogLocationList
import vn.syrovel.giotmauvang.dialog.DialogWardList
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.Strings

@SuppressLint("DefaultLocale")
class RegisterStep3Fragment : BaseFragment() {

    private var listCity: List<City>? = null
    private var listDistrict: List<District>? = null
    private var listWard: List<Ward>? = null
    private var cityName: String? = null
    private var districtName: String? = null
    private var wardName: String? = null
    private var cityPermanentName: String? = null
    private var districtPermanentName: String? = null
    private var wardPermanentName: String? = null
    private lateinit var districtWithoutType: String
    private lateinit var perDistrictWithoutType: String
    private var fullAddress: String? = null
    private var fullPermanentAddress: String? = null
    private var cityCode: String? = null
    private var districtCode: String? = null
    private var wardCode: String? = null
    private var perCityCode: String? = null
    private var perDistrictCode: String? = null
    private var perWardCode: String? = null

    // region Set-Up Listener
    private fun setUpAddress() {
        etAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                tvAddressFull.text =
                    "${etAddress.text.toString()}, $wardName, $districtName, $cityName"
                fullAddress = tvAddressFull.text.toString()

                // Copying into the permanent field fires its own watcher, so the permanent full
                // address is rebuilt on every contact edit. A separate permanent edit lasts only
                // until the contact field changes again.
                etPermanentAddress.setText(etAddress.text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setUpPermanentAddress() {
        etPermanentAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                tvPermanentAddressFull.text = "${etPermanentAddress.text.toString()}, $wardPermanentName, $districtPermanentName, $cityPermanentName"
                fullPermanentAddress = tvPermanentAddressFull.text.toString()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    // typeEditText: 1 = contact address fields, 2 = permanent address fields
    private fun dialogWard(listWard: MutableList<Ward>, typeEditText: Int): DialogWardList {
        when (typeEditText) {
            1 -> {
                if (listWard.isEmpty()) {
                    // An empty ward list gets one placeholder entry named after the chosen
                    // district, so the dialog always offers a choice. This adds to the caller's
                    // list in place.
                    listWard.add(Ward(districtWithoutType, "00000", "Xa\u0303"))
                }
            }
            2 -> {
                if (listWard.isEmpty()) {
                    // This reads perDistrictWithoutType, which is lateinit and only set by a
                    // permanent district pick. Reaching this line before that pick throws
                    // UninitializedPropertyAccessException.
                    listWard.add(Ward(perDistrictWithoutType, "00000", "Xa\u0303"))
                }
            }
        }
        val dialogWardList = DialogWardList(requireContext(), Strings.sortWard(listWard).toMutableList(), resources.getString(R.string.IHP_TITLE_ENTER_WARD))
        dialogWardList.setClickView { it, _ ->
            when (typeEditText) {
                1 -> {
                    wardName = "${it.type} ${it.wardName}"
                    wardCode = it.wardCode
                    etWardContact.text = wardName
                    // This updates only the permanent label. wardPermanentName and perWardCode
                    // stay unchanged until a type-2 pick.
                    etWardPermanent.text = wardName
                    // Picking a ward rewrites the summary without the street text. The street
                    // returns on the next edit of etAddress.
                    tvAddressFull.text = "$wardName, $districtName, $cityName"
                    // The street field is enabled only after a ward is chosen, so the city,
                    // district, ward, street order holds.
                    etAddress.enableEditText()
                    // Only contact-side picks rerun validation. Permanent picks never call it.
                    validationInformation()
                }
                2 -> {
                    wardPermanentName = "${it.type} ${it.wardName}"
                    perWardCode = it.wardCode
                    etWardPermanent.text = wardPermanentName
                    tvPermanentAddressFull.text = "$wardPermanentName, $districtPermanentName, $cityPermanentName"
                    etPermanentAddress.enableEditText()
                }
            }
        }
        return dialogWardList
    }

    @SuppressLint("SetTextI18n")
    private fun dialogDistrict(listDistrict: MutableList<District>, typeEditText: Int): DialogDistrictList {
        when (typeEditText) {
            1 -> {
                val dialogDistrictList =
                    DialogDistrictList(requireContext(), Strings.sortDistrict(listDistrict), resources.getString(R.string.IHP_TITLE_ENTER_DISTRICT))
                dialogDistrictList.setClickView { it, _ ->
                    districtName = "${it.type} ${it.districtName}"
                    districtCode = it.districtCode
                    // The bare district name feeds the placeholder ward used when the ward list
                    // comes back empty.
                    districtWithoutType = it.districtName
                    etDistrictContact.text = districtName
                    etDistrictPermanent.text = districtName
                    tvAddressFull.text = "$districtName , $cityName"
                    getApiWard(it)
                    validationInformation()
                }
                return dialogDistrictList
            }
            2 -> {
                val dialogDistrictList =
                    DialogDistrictList(requireContext(), Strings.sortDistrict(listDistrict), resources.getString(R.string.IHP_PLCHDER_ENTER_DISTRICT))
                dialogDistrictList.setClickView { it, _ ->
                    districtPermanentName = "${it.type} ${it.districtName}"
                    perDistrictCode = it.districtCode
                    perDistrictWithoutType = it.districtName
                    etDistrictPermanent.text = districtPermanentName
                    tvPermanentAddressFull.text = "$districtPermanentName , $cityPermanentName"
                    getApiWardPermanent(it)
                }
                return dialogDistrictList
            }
        }
        // For any typeEditText other than 1 or 2, this dialog is unsorted, has an empty title and
        // no click handler.
        return DialogDistrictList(requireContext(), listDistrict, "")
    }

    private fun dialogCity(listCity: List<City>, typeEditText: Int) {
        val dialogLocationList = DialogLocationList(requireContext(), Strings.sortCity(listCity), resources.getString(R.string.IHP_TITLE_ENTER_CITY))
        dialogLocationList.setClickView { it, _ ->
            when (typeEditText) {
                1 -> {
                    // Display names join type and name with one space, so type "A" and name "B"
                    // give "A B".
                    cityName = "${it.type} ${it.cityName}"
                    cityCode = it.cityCode
                    etCityContact.text = cityName
                    etCityPermanent.text = cityName
                    // The summary view is shown here only after the first city pick.
                    tvAddressFull.visible()
                    tvAddressFull.text = cityName
                    // The district lookup is keyed on the picked city. Its result later feeds
                    // dialogDistrict with typeEditText 1.
                    getApiDistrict(it)
                    validationInformation()
                }
                2 -> {
                    cityPermanentName = "${it.type} ${it.cityName}"
                    perCityCode = it.cityCode
                    etCityPermanent.text = cityPermanentName
                    tvPermanentAddressFull.visible()
                    tvPermanentAddressFull.text = cityPermanentName
                    getApiDistrictPermanent(it)
                }
            }
        }
        dialogLocationList.show()
    }

}
