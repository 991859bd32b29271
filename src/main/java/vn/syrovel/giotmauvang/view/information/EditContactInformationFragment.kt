/*
 * Lets the signed-in user edit their contact details and save them through LoginViewModel: a city,
 * district and ward picked from server lists, a street, a mobile number, and an optional landline
 * and email. On start the stored user is read from DataAccess and its saved location codes are
 * restored by a chain. The city list result finds the city and fetches its districts, the district
 * result finds the district and fetches its wards, and the ward result fills the ward and street
 * and clears isInitData. After that, each new pick fetches the next level, and that level's
 * success handler resets the levels below it. TextWatchers validate fields as they change and
 * store the accepted values, which submitPublic checks again before editContactInformation writes
 * them into the user.
 */
package vn.syrovel.giotmauvang.view.information

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.limitLength
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogDistrictList
import vn.syrovel.giotmauvang.dialog.DialogLocationList
import vn.syrovel.giotmauvang.dialog.DialogWardList
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.dialog.TypeDialog
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Validation
import vn.syrovel.giotmauvang.view.login.LoginViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import java.util.Calendar

/**
 * Location state is kept twice: as text in the views and as the name and code fields below.
 * Submission reads the codes, and the full address text in tvEditFullAddress.
 */
class EditContactInformationFragment : BaseFragment() {
    private val locationViewModel: LocationViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    private val loginViewModel: LoginViewModel by viewModels {
        ViewModelFactory(requireContext())
    }
    private val dialog: SmallDialogView by lazy {
        SmallDialogView(requireContext())
    }
    /**
     * Cached results of the last successful city, district and ward requests. The click handlers
     * pass them to the picker dialogs.
     */
    private var listCity: List<City> = arrayListOf()
    private var listDistrict: List<District> = arrayListOf()
    private var listWard: List<Ward> = arrayListOf()
    /**
     * Display names are stored as "type name", for example "City C". validateAddress and the
     * dialogs join them into the full address text.
     */
    private var cityName: String = ""
    private var districtName: String = ""
    private lateinit var wardName: String
    /**
     * The district name without its type. dialogWard uses it to name the placeholder ward.
     */
    private var districtWithoutType: String = ""
    /**
     * Holds the street part. It starts as the street taken from the saved address, getWardName
     * puts it back into the street field, and validateAddress overwrites it on every change: the
     * accepted text, or "" when invalid.
     */
    private var validAddress: String = ""
    /**
     * Codes of the current selection. They are loaded from the user's cityName, districtName and
     * wardName fields in initViewModel and written back to those same fields on submit. The
     * wardCode default matches the placeholder ward's code.
     */
    private var cityCode: String = ""
    private var districtCode: String = ""
    private var wardCode: String = "00000"
    /**
     * Written only by validatePhone, validateLandLine and validateEmail. Each holds the last
     * accepted input, or "" after empty or rejected input.
     */
    private var mobilePhone: String = ""
    private var landLine: String = ""
    private var email: String = ""
    private var checkGender = false
    private var event: Events? = null
    /**
     * True while the saved address is being restored. The three success handlers use it to choose
     * between continuing the restore chain and resetting the lower levels. It is cleared only in
     * getWardName.
     */
    private var isInitData: Boolean = true
    private var c: Calendar? = null
    /**
     * Decoded once, on first access, from the "userInfo" entry. editContactInformation changes
     * this same object and sends it.
     */
    private val user: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }
    private val userJSON: String by lazy {
        DataAccess.get("userInfo").toString()
    }

    override fun initViewModel() {
        Log.d("checkdatajson", userJSON)

        // The city list drives the restore chain: handleStateGetCityList calls initContactAddress
        // while isInitData is true.
        locationViewModel.getCity().observe(this) {
            handleStateGetCityList(it)
        }
        // The user's name fields are read as codes here, the same way editContactInformation
        // stores them.
        cityCode = user?.cityName ?: ""
        districtCode = user?.districtName ?: ""
        wardCode = user?.wardName ?: ""
        validAddress = getStreet(user?.address ?: "")
        // With no stored city code there is nothing to restore, so the first city result only
        // fills listCity and no lookup chain starts.
        isInitData = cityCode.isNotEmpty()
    }

    override fun initView() {
        initData()
        initMaxLength()
        // District, ward and street start disabled. Each is enabled once the list it depends on
        // has loaded: districts in handleStateGetDistrict, wards in handleStateGetWard, and the
        // street when a ward is set.
        disableDefault()
        requireView().findViewById<TextView>(R.id.tvTitleEditAddress).setText(
            Strings.colorTextViewWithBracket(
                getString(R.string.IHP_USER_TEMP_ADD), "*"
            ),
            TextView.BufferType.SPANNABLE
        )
    }

    private fun disableDefault() {
        requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).disableTextView()
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).disableTextView()
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).disableEditText()
    }

    /**
     * The first link of the restore chain. It looks up the saved cityCode in the loaded cities and
     * fetches that city's districts.
     */
    private fun initContactAddress() {
        // Inside apply the unqualified cityName is the City's own, so type "City" and name "C"
        // store "City C" in the fragment field. If no city matches, the elvis branch sets cityName
        // to "" and no district request is made.
        listCity.firstOrNull { it.cityCode == cityCode }?.apply {
            this@EditContactInformationFragment.cityName = "$type $cityName"
            getApiDistrict(this)
        } ?: run { "" }.also {
            cityName = it
        }
        requireView().findViewById<SyrovelTextView>(R.id.etEditCity).setText(cityName)
    }

    private fun initData() {
        requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber)
            .setText(user?.phone.toString())
        requireView().findViewById<CustomInputField>(R.id.etEditLandLine)
            .setText(user?.landline ?: "")
        requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail)
            .setText(user?.email ?: "")
        // The saved full address is shown only when a stored city code exists.
        if (isInitData) {
            requireView().findViewById<TextView>(R.id.tvEditFullAddress).visible()
            requireView().findViewById<TextView>(R.id.tvEditFullAddress).text = user?.address
        }
    }

    override fun clickView() {
        requireView().findViewById<SyrovelHeader>(R.id.headerEditContact).setBackClick {
            backToHome()
        }
        // The system back button is routed through the same leave confirmation as the header back
        // arrow. The callback is bound to this fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            backToHome()
        }
        // Each location field clears its error state before opening its picker. submitPublic shows
        // that error state again if the field is still empty.
        requireView().findViewById<SyrovelTextView>(R.id.etEditCity).onClick {
            requireView().findViewById<TextView>(R.id.tvErrorEditCity).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etEditCity).validBackground()
            hideKeyBoard()
            dialogCity(listCity)
        }
        requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).onClick {
            requireView().findViewById<TextView>(R.id.tvErrorEditDistrict).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).validBackground()
            hideKeyBoard()
            dialogDistrict(listDistrict)
        }
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).onClick {
            requireView().findViewById<TextView>(R.id.tvErrorEditWard).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etEditWard).validBackground()
            hideKeyBoard()
            // The ward dialog gets a mutable copy, so the placeholder ward that dialogWard may add
            // never enters listWard.
            dialogWard(listWard.toMutableList())
        }
        requireView().findViewById<Button>(R.id.btnUpdateContact).onClick {
            submitPublic()
        }

        // Each edit of the street reruns validateAddress. This keeps validAddress and the full
        // address text in step with the typed street.
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    validateAddress(requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).text.toString())
                }
            })

        // Each change reruns validatePhone, which both shows or clears the error and stores
        // mobilePhone. The watcher is attached to what doAfterText() returns.
        requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    validatePhone(requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).text)
                }
            })

        // An emptied landline clears landLine and the error. submitPublic does not treat an empty
        // landline as a failure.
        requireView().findViewById<CustomInputField>(R.id.etEditLandLine).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    validateLandLine(requireView().findViewById<CustomInputField>(R.id.etEditLandLine).text)
                }
            })

        requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    validateEmail(requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).text)
                }
            })
    }

    /**
     * Leaving asks for confirmation first. Only the accept action pops the back stack, so unsaved
     * edits are dropped only after the user agrees.
     */
    private fun backToHome() {
        dialog2Button(
            R.drawable.ic_back_form,
            resources.getString(R.string.IHP_POPUP_CONFIRM_LEAVE),
            resources.getString(R.string.IHP_NOTE_LOST_INFO),
            resources.getString(R.string.IHP_BUTTON_ACCEPT)
        ) {
            findNavController().popBackStack()
        }
    }

    // Street part of a full address: everything before the last three comma-separated parts
    private fun getStreet(address : String?) : String {
        Log.d("streetcheck11",address.toString())
        var validAddress = ""
        if(!address.isNullOrEmpty()) {
            Log.d("streetcheck11","nonnull")
            // The split parts keep their spaces. For "5, Lane 2, Ward W, District D, City C" the
            // parts left after dropping three are "5" and " Lane 2", which rejoin as "5, Lane 2".
            // Fewer than four parts give "". This reverses the "street, ward, district, city"
            // format that validateAddress builds.
            address.split(",").dropLast(3).forEachIndexed { index, s ->
                validAddress = if (index == 0) s else validAddress + "," + s
            }
        }
        return validAddress
    }

    /**
     * Caps on input length: mobile 10, street 120, landline 11, email 60 characters.
     */
    private fun initMaxLength() {
        requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).limitLength(10)
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).limitLength(120)
        requireView().findViewById<CustomInputField>(R.id.etEditLandLine).limitLength(11)
        requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).limitLength(60)
    }

    /**
     * Loading toggles the progress bar. Errors and other states are ignored, so listCity stays as
     * it was.
     */
    private fun handleStateGetCityList(state: State) {
        when (state) {
            is State.Loading -> progressBar(state.boolean)
            is State.Success -> {
                listCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
                // The saved city is looked up only during the initial restore. Later city results
                // only refresh the list.
                if (isInitData) initContactAddress()
            }

            is State.Error -> {}
            else -> {}
        }
    }

    /**
     * Checks run in a fixed order: city, district, ward, street present, street valid, then
     * mobile. Landline and email are checked only when filled in. The first failure scrolls to its
     * field and stops, so editContactInformation runs only when every check passes.
     */
    private fun submitPublic() {
        if (requireView().findViewById<SyrovelTextView>(R.id.etEditCity).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<TextView>(R.id.tvTitleEditCity).x.toInt(),
                requireView().findViewById<TextView>(R.id.tvTitleEditCity).y.toInt()
            )
            requireView().findViewById<TextView>(R.id.tvErrorEditCity).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etEditCity).errorBackground()
            return
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<TextView>(R.id.tvTitleEditDistrict).x.toInt(),
                requireView().findViewById<TextView>(R.id.tvTitleEditDistrict).y.toInt()
            )
            requireView().findViewById<TextView>(R.id.tvErrorEditDistrict).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).errorBackground()
            return
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etEditWard).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<TextView>(R.id.tvTitleEditWard).x.toInt(),
                requireView().findViewById<TextView>(R.id.tvTitleEditWard).y.toInt()
            )
            requireView().findViewById<TextView>(R.id.tvErrorEditWard).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etEditWard).errorBackground()
            return
        } else if (requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).text.toString()
                .isEmpty()
        ) {
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<TextView>(R.id.tvTitleEditStreet).x.toInt(),
                requireView().findViewById<TextView>(R.id.tvTitleEditStreet).y.toInt()
            )
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).errorBackground()
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress).text =
                getString(R.string.IHP_ENTER_STREET)
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress).visible()
            return
        } else if (!validateAddress(
                requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).text.toString()
            )
        ) {
            // validateAddress has already shown the error, so this branch only scrolls.
            // smoothScrollTo returns Unit, and the also block returns from submitPublic.
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<TextView>(R.id.tvTitleEditStreet).x.toInt(),
                requireView().findViewById<TextView>(R.id.tvTitleEditStreet).y.toInt()
            ).also {
                return
            }
        } else if (!validatePhone(requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).text)) {
            requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).x.toInt(),
                requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).y.toInt()
            ).also {
                return
            }
        }
        // The non-empty guard is needed because validateLandLine returns false for empty input,
        // which would otherwise block saving with no landline.
        if (requireView().findViewById<CustomInputField>(R.id.etEditLandLine).text.isNotEmpty()) {
            if (!validateLandLine(requireView().findViewById<CustomInputField>(R.id.etEditLandLine).text)) {
                requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                    requireView().findViewById<CustomInputField>(R.id.etEditLandLine).x.toInt(),
                    requireView().findViewById<CustomInputField>(R.id.etEditLandLine).y.toInt()
                ).also {
                    return
                }
            }
        }
        // Same guard for email. This branch sets the field error again after validateEmail, then
        // stops.
        if (requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).text.isNotEmpty()) {
            if (!validateEmail(requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).text)) {
                requireView().findViewById<ScrollView>(R.id.svEditContact).smoothScrollTo(
                    requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).x.toInt(),
                    requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).y.toInt()
                )
                requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail)
                    .error(resources.getString(R.string.IHP_INVALID_EMAIL))
                return
            }
        }
        // Reached only when every check above passed. The validators have just stored mobilePhone,
        // and landLine and email when those fields are filled in.
        editContactInformation()
    }

    /**
     * Picking a city stores its display name and code, shows the name alone as the full address,
     * and requests its districts.
     */
    private fun dialogCity(listCity: List<City>) {
        DialogLocationList(
            requireContext(),
            Strings.sortCity(listCity),
            resources.getString(R.string.IHP_TITLE_ENTER_CITY)
        ).apply {
            setClickView { item: City, i: Int ->
                cityName = "${item.type} ${item.cityName}"
                cityCode = item.cityCode
                requireView().findViewById<SyrovelTextView>(R.id.etEditCity).setText(cityName)
                requireView().findViewById<TextView>(R.id.tvEditFullAddress).visible()
                requireView().findViewById<TextView>(R.id.tvEditFullAddress).text = cityName
                // The old district, ward and street stay visible until the district response
                // arrives. Only then does handleStateGetDistrict clear them, and only when
                // isInitData is false.
                getApiDistrict(item)
            }
            show()
        }
    }

    /**
     * Each call observes the LiveData that LocationViewModel returns for that city code, tied to
     * this fragment's lifecycle.
     */
    private fun getApiDistrict(item: City) {
        locationViewModel.getDistrict(item.cityCode).observe(this) {
            handleStateGetDistrict(it)
        }
    }

    private fun getApiWard(item: District) {
        locationViewModel.getWard(item.districtCode).observe(this) {
            handleStateGetWard(it)
        }
    }

    /**
     * After restore, a new district list first clears the district, ward and street views. During
     * restore it leaves them alone and continues with getDistrictName.
     */
    private fun handleStateGetDistrict(state: State) {
        when (state) {
            is State.Loading -> progressBar(state.boolean)
            is State.Success -> {
                if (!isInitData) resetListDistrict()
                listDistrict =
                    JSON.decodeToList(state.response.data(), Array<District>::class.java)
                requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).enableTextView()
                if (isInitData) {
                    getDistrictName()
                }
            }

            is State.Error -> {}
            else -> {}
        }
    }

    /**
     * The second link of the restore chain. For example, type "District" and name "D" set
     * districtName to "District D" and districtWithoutType to "D", then fetch that district's
     * wards. If no district matches districtCode, districtName becomes "" and no ward request is
     * made.
     */
    private fun getDistrictName() {
        listDistrict.firstOrNull { it.districtCode == districtCode }?.apply {
            this@EditContactInformationFragment.districtName = "$type $districtName"
            this@EditContactInformationFragment.districtWithoutType = districtName
            getApiWard(this)
            requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict)
                .setText(this@EditContactInformationFragment.districtName)
            requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).validBackground()
        } ?: run {
            ""
        }.also {
            districtName = it
        }
    }

    /**
     * The last link of the restore chain. It fills the ward and puts the saved street back into
     * the street field.
     */
    private fun getWardName() {
        listWard.firstOrNull { it.wardCode == wardCode }?.apply {
            // wardName must be assigned before the street text is set below. Setting the street
            // fires the street watcher, and validateAddress reads wardName, which is lateinit.
            this@EditContactInformationFragment.wardName = "$type $wardName"
            requireView().findViewById<SyrovelTextView>(R.id.etEditWard)
                .setText(this@EditContactInformationFragment.wardName)
            requireView().findViewById<SyrovelTextView>(R.id.etEditWard).validBackground()
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).setText(validAddress)
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).enableEditText()
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).validBackground()
        } ?: run {
            ""
        }.also {
            wardName = it
        }
        // This runs whether or not the ward matched, so later results take the reset path.
        isInitData = false
    }

    private fun handleStateGetWard(state: State) {
        when (state) {
            is State.Loading -> progressBar(state.boolean)
            is State.Success -> {
                // After restore, a new ward list clears the ward and street views first. During
                // restore it goes on to getWardName instead.
                if (!isInitData) resetListWard()
                listWard =
                    JSON.decodeToList(state.response.data(), Array<Ward>::class.java)
                requireView().findViewById<SyrovelTextView>(R.id.etEditWard).enableTextView()
                if (isInitData) {
                    getWardName()
                }
            }

            is State.Error -> {}
            else -> {}
        }
    }

    /**
     * Clears the cached district and ward lists and the district, ward and street views. It
     * disables ward and street until they are fed again. The name and code fields keep their old
     * values until a new pick replaces them.
     */
    private fun resetListDistrict() {
        listDistrict = listOf()
        listWard = listOf()
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).disableTextView()
        requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict).setText("")
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).setText("")
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).setText("")
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).disableEditText()
    }

    /**
     * resetListWard keeps the ward field enabled, because the new ward list is arriving. The
     * street stays disabled until a ward is picked.
     */
    private fun resetListWard() {
        listWard = listOf()
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).setText("")
        requireView().findViewById<SyrovelTextView>(R.id.etEditWard).enableTextView()
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).setText("")
        requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).disableEditText()
    }

    /**
     * Picking a district stores its names and code, shows "district , city" as the full address,
     * and requests its wards.
     */
    private fun dialogDistrict(listDistrict: List<District>) {
        DialogDistrictList(
            requireContext(),
            Strings.sortDistrict(listDistrict),
            resources.getString(R.string.IHP_TITLE_ENTER_DISTRICT)
        ).apply {
            setClickView { item: District, i: Int ->
                districtName = "${item.type} ${item.districtName}"
                districtCode = item.districtCode
                districtWithoutType = item.districtName
                requireView().findViewById<SyrovelTextView>(R.id.etEditDistrict)
                    .setText(districtName)
                requireView().findViewById<TextView>(R.id.tvEditFullAddress).text =
                    "$districtName , $cityName"
                getApiWard(item)
            }
            show()
        }
    }

    /**
     * Picking a ward stores its display name and code, shows "ward, district, city" as the full
     * address, and unlocks the street field.
     */
    private fun dialogWard(listWard: MutableList<Ward>) {
        // A district with no wards gets one placeholder ward. It is named after
        // districtWithoutType and uses code "00000", which matches the wardCode default.
        // districtWithoutType is set in dialogDistrict and when the district is restored in
        // getDistrictName.
        if (listWard.isEmpty()) {
            listWard.add(Ward(districtWithoutType, "00000", "Xa\u0303"))
        }
        DialogWardList(
            requireContext(),
            Strings.sortWard(listWard).toMutableList(),
            resources.getString(R.string.IHP_TITLE_ENTER_WARD)
        ).apply {
            setClickView { item: Ward, i: Int ->
                wardName = "${item.type} ${item.wardName}"
                wardCode = item.wardCode
                requireView().findViewById<SyrovelTextView>(R.id.etEditWard).setText(wardName)
                requireView().findViewById<TextView>(R.id.tvEditFullAddress).text =
                    "$wardName, $districtName, $cityName"
                requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).enableEditText()
            }
            show()
        }
    }

    /**
     * Empty input shows the "enter street" message but keeps the normal background. Input rejected
     * by Validation.validationPlaceOfIssue also gets the error background. Both cases clear
     * validAddress and return false.
     */
    private fun validateAddress(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            validAddress = ""
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress).visible()
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).validBackground()
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress)
                .text = resources.getString(R.string.IHP_ENTER_STREET)
            false
        } else if (!Validation.validationPlaceOfIssue(inputText)) {
            validAddress = ""
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress).visible()
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress)
                .text = resources.getString(R.string.IHP_INVALID_ADDRESS)
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).errorBackground()
            false
        } else {
            validAddress = inputText
            // For example, street "12 A St", ward "Ward W", district "District D" and city "City
            // C" give "12 A St, Ward W, District D, City C".
            val addressInfo =
                "$validAddress, $wardName, $districtName, $cityName"
            requireView().findViewById<TextView>(R.id.tvEditFullAddress).text =
                addressInfo
            requireView().findViewById<SyrovelEditText>(R.id.etEditStreet).validBackground()
            requireView().findViewById<TextView>(R.id.tvErrorPickAddress).gone()
            true
        }
    }

    /**
     * An empty number and a rejected number both show a field error, clear mobilePhone and return
     * false. Only accepted input is stored.
     */
    private fun validatePhone(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber)
                .error(resources.getString(R.string.IHP_MOBILE_EMPTY)).also {
                mobilePhone = ""
            }
            false
        } else if (!Validation.validatePhone(inputText)) {
            requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber)
                .error(
                    resources.getString(R.string.IHP_INVALID_MOBILE_NO)
                ).also { mobilePhone = "" }
            false
        } else {
            mobilePhone = inputText
            requireView().findViewById<CustomInputField>(R.id.etEditPhoneNumber).looseError()
            true
        }
    }

    /**
     * Empty input returns false without showing an error. Callers that allow an empty landline
     * must check emptiness first, as submitPublic does.
     */
    private fun validateLandLine(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            landLine = ""
            requireView().findViewById<CustomInputField>(R.id.etEditLandLine).looseError()
            false
        } else if (!Validation.validatePhoneContact(inputText)) {
            landLine = ""
            requireView().findViewById<CustomInputField>(R.id.etEditLandLine).error(
                resources.getString(R.string.IHP_INVALID_LANDLINE_NO)
            )
            false
        } else {
            landLine = inputText
            requireView().findViewById<CustomInputField>(R.id.etEditLandLine).looseError()
            true
        }
    }

    /**
     * Same pattern as validateLandLine: empty input clears email silently and returns false, and
     * an invalid address shows the error.
     */
    private fun validateEmail(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            email = ""
            requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).looseError()
            false
        } else if (!Validation.validationEmail(inputText)) {
            email = ""
            requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).error(
                resources.getString(R.string.IHP_INVALID_EMAIL)
            )
            false
        } else {
            email = inputText
            requireView().findViewById<CustomInputField>(R.id.etEditCustomEmail).looseError()
            true
        }
    }

    /**
     * The cached user object is changed in place and then sent. The location codes go into the
     * name fields, matching how initViewModel reads them back.
     */
    private fun editContactInformation() {
        user?.apply {
            // At this point the text was just rebuilt by validateAddress in submitPublic, so it
            // has the "street, ward, district, city" form that getStreet splits later.
            address = requireView().findViewById<TextView>(R.id.tvEditFullAddress).text.toString()
            phone = mobilePhone
            landline = landLine
            this.email = this@EditContactInformationFragment.email
            cityName = cityCode
            districtName = districtCode
            wardName = wardCode
            fullInfo = 0
        }.also { user->
            updateProfileUser(user!!)
        }
    }

    /**
     * Observes the update request. Loading, success and error states go to
     * handleStateUpdateUserProfile.
     */
    private fun updateProfileUser(user : User){
        loginViewModel.updateUserProfile(user).observe(this) {
            handleStateUpdateUserProfile(it)
        }
    }

    /**
     * Success closes the screen through the success dialog's action. An error only shows a message
     * and leaves the form as filled in.
     */
    private fun handleStateUpdateUserProfile(state: State) {
        when (state) {
            is State.Loading -> progressBar(state.boolean)
            is State.Success -> showSuccessDialog()
            is State.Error -> showErrorDialog()
            else -> {}
        }
    }

    private fun showSuccessDialog() {
        TypeDialog.DIALOG_1_BUTTON.apply {
            message = context?.resources?.getString(R.string.IHP_TOAST_INFO_UPDATE_SUCCESS)
            title = context?.resources?.getString(R.string.IHP_HEADER_NOTIFICATION)
            resImage = R.drawable.ic_should_do
            // Accepting the success dialog pops this screen off the back stack.
            action = {
                findNavController().popBackStack()
            }
            btnMessage = context?.resources?.getString(R.string.COMMON_BACK)
        }.also {
            (dialog as Dialog).findViewById<TextView>(R.id.tvTitle)
                .setTextColor(resources.getColor(R.color.colorButtonText))
            dialog.showDialog(it)
        }
    }
    /**
     * The message joins two strings with ". ". Its button only hides the dialog, so the user can
     * retry.
     */
    private fun showErrorDialog() {
        TypeDialog.DIALOG_1_BUTTON.apply {
            message = "${context?.resources?.getString(R.string.IHP_ERROR_SOMETHING)}. ${
                context?.resources?.getString(R.string.IHP_NOTE_CONNECTION_ERROR_2)
            }"
            title = context?.resources?.getString(R.string.IHP_HEADER_NOTIFICATION)
            resImage = R.drawable.ic_shouldnt_do
            action = {
                dialog.hide()
            }
            btnMessage =
                context?.resources?.getString(R.string.IHP_GOT_IT)
        }.also {
            (dialog as Dialog).findViewById<TextView>(R.id.tvTitle)
                .setTextColor(resources.getColor(R.color.colorButtonText))
            dialog.showDialog(it)
        }
    }
    /**
     * Supplies the layout that holds every view id looked up in this fragment.
     */
    override fun initIdLayoutFragment(): Int = R.layout.fragment_edit_personal_contact
}
