/*
 * Collects the donor's contact details (temporary address picked as city, district and ward, then
 * street, mobile phone, optional landline and email) and submits the whole registration. The
 * address fields unlock in order: a city pick loads its districts, a district pick loads its
 * wards, and only a ward pick enables the street field. Each field is checked as it is typed and
 * again on Continue, where the first failing field is scrolled to and the submit stops. A passing
 * form is merged with data read from the other registration pages, posted through
 * RegisterBloodDonationViewModel, and a success navigates to the donation form screen. Failures of
 * any network call show one shared error dialog.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part3

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.fragment_contact_information.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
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
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Validation
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.RegisterStep1Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step2.RegisterStep2Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part2.PersonalInformationFragment

class ContactInformationFragment : BaseFragment() {

    /**
     * Replaced wholesale in getDataToSubmit by the object decoded from the personal-information
     * page, then filled in further before submission.
     */
    private var userSubmitPublic: UserSubmitPublic = UserSubmitPublic()
    /**
     * Set in getDataToSubmit before any submit call, so handleStateSubmit can read its start and
     * end times on success.
     */
    private lateinit var event: Events
    private val locationViewModel: LocationViewModel by viewModels { ViewModelFactory(requireContext()) }
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    private var listCity: List<City> = ArrayList()
    private var listDistrict: List<District> = ArrayList()
    private var listDistrictPermanent: List<District> = ArrayList()
    private var listWard: List<Ward> = ArrayList()
    private var listWardPermanent: List<Ward> = ArrayList()
    /**
     * cityName, districtName and wardName each hold "type name" from the chosen dialog item, for
     * example type "A" and name "B" give "A B"; they are read when building the full address text.
     */
    private lateinit var cityName: String
    private lateinit var districtName: String
    private lateinit var wardName: String
    private lateinit var fullAddress: String
    /**
     * Holds the last street text that passed validateAddress, or "" after a failed check.
     */
    private var validAddress = ""
    /**
     * The codes, not the display names, are what setInformationPublic copies into the submitted
     * object.
     */
    private var cityCode: String = ""
    private var districtCode: String = ""
    /**
     * Starts at the same code that dialogWard assigns to the entry it adds when a district has no
     * wards.
     */
    private var wardCode: String = "00000"
    private var perCityCode: String = ""
    private var perDistrictCode: String = ""
    private var perWardCode: String = "00000"
    private lateinit var districtWithoutType: String
    private lateinit var perDistrictWithoutType: String
    private var mobilePhone: String = ""
    private var landLine: String = ""
    private var email: String = ""
    private val dialog by lazy { SmallDialogView(requireContext()) }
    private lateinit var c: Calendar
    private var checkGender = false
    /**
     * Read once in initView; decides whether the English or the local donation place is submitted.
     */
    private var isVietnamese = true
    /**
     * These values are passed as the check argument of seeIfKilledApi by handleStateSubmit.
     */
    private val TYPE_ONLY_ONE_FORM = 1;
    private val TYPE_ERROR_FULL_DONOR = 2
    private var TYPE_ERROR_MISSING_INFO = 0


    /**
     * The city list is requested once, when view models are initialised; the fragment is the
     * lifecycle owner, so updates stop after it is destroyed.
     */
    override fun initViewModel() {
        locationViewModel.getCity().observe(this) { state ->
            handleStateGetCityList(state)
        }
    }

    override fun initView() {
        //if Vietnamese
        isVietnamese = LocaleHelper.isVietnamese(requireContext())
        // Caps apply per field: 10 for the mobile number, 120 for the street, 11 for the landline
        // and 60 for the email.
        initMaxLength()
        // The district, ward and street inputs start disabled and are enabled step by step as each
        // parent level is chosen.
        disableDefault()
        // SPANNABLE is needed so that the styling applied around the "*" marker by
        // colorTextViewWithBracket survives in the TextView.
        tvTitlePickAddress.setText(
            Strings.colorTextViewWithBracket(getString(R.string.IHP_USER_TEMP_ADD), "*"),
            TextView.BufferType.SPANNABLE
        )
    }

    private fun disableDefault() {
        etSelectDistrict.disableTextView()
        etSelectWard.disableTextView()
        etStreet.disableEditText()
    }

    override fun clickView() {
        // Each picker clears its own error state before opening, so a previously failed submit
        // does not leave the message showing after a new choice.
        etSelectCity.onClick {
            tvErrorSelectCity.gone()
            etSelectCity.validBackground()
            hideKeyBoard()
            dialogCity(listCity)
        }
        etSelectDistrict.onClick {
            tvErrorSelectDistrict.gone()
            etSelectDistrict.validBackground()
            hideKeyBoard()
            dialogDistrict(listDistrict)
        }
        etSelectWard.onClick {
            tvErrorSelectWard.gone()
            etSelectWard.validBackground()
            hideKeyBoard()
            // A copy is passed because dialogWard may add an entry to the list; listWard itself
            // stays unchanged.
            dialogWard(listWard.toMutableList())
        }

        btnContinue.onClick {
                submitPublic()
        }

        // Revalidates on every edit, which also keeps the full-address preview in sync with the
        // street text.
        etStreet.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                validateAddress(etStreet.text.toString())


            }
        })
        // The watcher is attached to the object returned by doAfterText, and the current field
        // text is rechecked after each change.
        etPhoneNumber.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                validatePhone(etPhoneNumber.text)
            }
        })
        etLandLine.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                validateLandLine(etLandLine.text)
            }
        })
        etCustomEmail.doAfterText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                validateEmail(etCustomEmail.text)
            }
        })
    }

    /**
     * Checks run in screen order and stop at the first failure: city, district, ward, street
     * empty, street format, phone empty, phone format, then landline and email. The optional
     * fields are only checked when non-empty, because their validators return false for empty
     * input.
     */
    private fun submitPublic() {
        if (etSelectCity.text.toString().isEmpty()) {
            svContactForm.smoothScrollTo(tvTitleCity.x.toInt(), tvTitleCity.y.toInt())
            tvErrorSelectCity.visible()
            etSelectCity.errorBackground()
            return
        }
        if (etSelectDistrict.text.toString().isEmpty()) {

            svContactForm.smoothScrollTo(tvTitleDistrict.x.toInt(), tvTitleDistrict.y.toInt())
            tvErrorSelectDistrict.visible()
            etSelectDistrict.errorBackground()
            return
        }
        if (etSelectWard.text.toString().isEmpty()) {

            svContactForm.smoothScrollTo(tvTitleWard.x.toInt(), tvTitleWard.y.toInt())
            tvErrorSelectWard.visible()
            etSelectWard.errorBackground()
            return
        }
        if (etStreet.text.toString().isEmpty()) {
            svContactForm.smoothScrollTo(tvTitleStreet.x.toInt(), tvTitleStreet.y.toInt())
            etStreet.errorBackground()
            // The empty-street message is set here because validateAddress is not reached for
            // empty text on this path.
            tvErrorPickAddress.text = getString(R.string.IHP_ENTER_STREET)
            tvErrorPickAddress.visible()
            return
        }
        if (!validateAddress(etStreet.text.toString())) {
            svContactForm.smoothScrollTo(tvTitleStreet.x.toInt(), tvTitleStreet.y.toInt())
            return
        }
        if (etPhoneNumber.text.isEmpty()) {
            svContactForm.smoothScrollTo(etPhoneNumber.x.toInt(), etPhoneNumber.y.toInt())
            etPhoneNumber.error(resources.getString(R.string.IHP_MOBILE_EMPTY))
            return
        }
        if (!validatePhone(etPhoneNumber.text)) {
            svContactForm.smoothScrollTo(etPhoneNumber.x.toInt(), etPhoneNumber.y.toInt())
            etPhoneNumber.error(resources.getString(R.string.IHP_ENTER_MOBILE_NO))
            return
        }
        if (etLandLine.text.isNotEmpty() && !validateLandLine(etLandLine.text)) {
            svContactForm.smoothScrollTo(etLandLine.x.toInt(), etLandLine.y.toInt())
            etLandLine.error(resources.getString(R.string.IHP_INVALID_LANDLINE_NO))
            return
        }
        if (etCustomEmail.text.isNotEmpty()) {
            if (!validateEmail(etCustomEmail.text)) {
                svContactForm.smoothScrollTo(etCustomEmail.x.toInt(), etCustomEmail.y.toInt())
                etCustomEmail.error(resources.getString(R.string.IHP_INVALID_EMAIL))
                return
            }
        }

        getDataToSubmit()

    }

    /**
     * Reads the earlier registration pages from the ViewPager adapter by index: 0 gives the event
     * and time, 1 gives the answers, and 3 gives the personal-information JSON. The casts assume
     * that exact page order.
     */
    private fun getDataToSubmit() {
        val mainViewPagerAdapter =
            (activity?.findViewById<ViewPager>(R.id.vpAll)?.adapter as MainViewPagerAdapter)
        val step1Fragment = mainViewPagerAdapter.getFragmentAt(0) as RegisterStep1Fragment
        val step2Fragment = mainViewPagerAdapter.getFragmentAt(1) as RegisterStep2Fragment
        val step3Fragment = mainViewPagerAdapter.getFragmentAt(2)
        val step4Fragment = mainViewPagerAdapter.getFragmentAt(3) as PersonalInformationFragment
        // The decoded object replaces any previous userSubmitPublic, so every value set below must
        // be applied after this step.
        userSubmitPublic =
            JSON.decode(
                step4Fragment.getUserSubmitPublic(),
                UserSubmitPublic::class.java
            )!!
        userSubmitPublic.userAnswer = step2Fragment.getAnswerFromList()
        event = step1Fragment.getUserEvent()
        val userTime = step1Fragment.getUserTime()
        userSubmitPublic.donateDate = event.donateDate
        // The English place is used only when the locale check in initView found a non-Vietnamese
        // locale.
        userSubmitPublic.donatePlace = if (isVietnamese) event.donatePlace else event.donatePlace_EN
        userSubmitPublic.tour = event.donateId
        userSubmitPublic.donateTime = userTime

        setInformationPublic()
    }

    /**
     * Each call registers a new observer on a fresh LiveData, so every tap on Continue that passes
     * validation starts a separate request.
     */
    private fun submitInformation(userSubmitPublic: UserSubmitPublic) {
        Log.d("userObject", JSON.encode(userSubmitPublic).toString())
        registerBloodDonationViewModel.createPublicDonation(userSubmitPublic).observe(this) { state ->
            handleStateSubmit(state)
        }
    }


    override fun initIdLayoutFragment() = R.layout.fragment_contact_information
    private fun initMaxLength() {
        etPhoneNumber.limitLength(10)
        etStreet.limitLength(120)
        etLandLine.limitLength(11)
        etCustomEmail.limitLength(60)

    }

    /**
     * Choosing a city sets its name and code, starts the full-address preview with just the city,
     * and requests that city's districts. The earlier district and ward text is cleared only when
     * the district response succeeds.
     */
    private fun dialogCity(listCity: List<City>) {
        val dialog = DialogLocationList(
            requireContext(),
            Strings.sortCity(listCity), resources.getString(R.string.IHP_TITLE_ENTER_CITY)
        )
        dialog.setClickView { itemSelected, _ ->
            Log.d("checkitemcity", itemSelected.toString())
            cityName = itemSelected.type + " " + itemSelected.cityName
            cityCode = itemSelected.cityCode
            etSelectCity.text = cityName
            tvFullAddress.visible()
            tvFullAddress.text = cityName

            getApiDistrict(itemSelected)
        }
        dialog.show()
    }

    /**
     * A success only stores the list. If the user opens the city picker before it arrives, the
     * dialog is given the empty initial list.
     */
    private fun handleStateGetCityList(state: State) {
        val mState = when (state) {
            is State.Success -> {
                listCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
            }
            is State.Loading -> {
                progressBar(state.boolean)

            }
            is State.Error -> {
                seeIfKilledApi(resources.getString(R.string.COMMON_SYSTEM_BUSY), -1)
            }
            else -> {}
        }
    }


    private fun getApiDistrict(itemCity: City) {

            locationViewModel.getDistrict(itemCity.cityCode).observe(this) { state ->
                handleStateGetDistrict(state)
            }

    }

    private fun getApiWard(itemDistrict: District){
            locationViewModel.getWard(itemDistrict.districtCode).observe(this){state->
                handleStateGetWard(state)
            }
    }

    /**
     * On success resetListDistrict empties both lists, disables the ward and street inputs and
     * blanks their text before the new districts are stored. The district input is then enabled
     * for picking.
     */
    private fun handleStateGetDistrict(state: State) {
        val mState = when (state) {
            is State.Success -> {
                resetListDistrict(1)
                listDistrict = JSON.decodeToList(state.response.data(), Array<District>::class.java)
                etSelectDistrict.enableTextView()
            }

            is State.Loading -> {
                progressBar(state.boolean)

            }
            is State.Error -> {
                seeIfKilledApi(resources.getString(R.string.COMMON_SYSTEM_BUSY), -1)
            }
            else -> {}
        }

    }

    /**
     * On success the ward list is cleared and replaced. The street stays disabled until a ward is
     * actually chosen in dialogWard.
     */
    private fun handleStateGetWard(state: State) {
        val mState = when (state) {
            is State.Success -> {
                resetListWard()
                listWard = JSON.decodeToList(state.response.data(), Array<Ward>::class.java)
                etSelectWard.enableTextView()
            }
            is State.Loading -> {
                progressBar(state.boolean)

            }
            is State.Error -> {
                seeIfKilledApi(resources.getString(R.string.COMMON_SYSTEM_BUSY), -1)
            }
            else -> {}
        }
    }
    /**
     * Used when a new city's districts arrive. Every choice below the city becomes stale, so the
     * ward and street inputs are locked again.
     */
    private fun resetListDistrict(state: Int) {
        listDistrict = listOf()
        listWard = listOf()
        etSelectWard.disableTextView()
        etStreet.disableEditText()
        etSelectDistrict.text = ""
        etSelectWard.text = ""
    }
    /**
     * Unlike resetListDistrict, this leaves the ward input enabled, because a new district's wards
     * are about to be shown.
     */
    private fun resetListWard() {
        listWard = listOf()
        etSelectWard.text = ""
        etSelectWard.enableTextView()
        etStreet.disableEditText()
    }

    /**
     * The list is sorted by Strings.sortDistrict before display. districtWithoutType keeps the
     * bare name, which dialogWard uses for its fallback entry.
     */
    private fun dialogDistrict(list: List<District>) {

        val dialog = DialogDistrictList(
            requireContext(),
            Strings.sortDistrict(
                list
            ),
            resources.getString(R.string.IHP_TITLE_ENTER_DISTRICT)
        )
        dialog.setClickView { itemSelected, _ ->
                districtName = itemSelected.type + " " + itemSelected.districtName
                districtCode = itemSelected.districtCode
                districtWithoutType = itemSelected.districtName

                etSelectDistrict.text = districtName
                // The preview shows "district , city" until a ward is picked.
                tvFullAddress.text = "$districtName , $cityName"

            getApiWard(itemSelected)
        }
        dialog.show()


    }

    /**
     * A ward pick is the last step that enables the street field. The preview becomes "ward,
     * district, city" until validateAddress appends the street in front.
     */
    private fun dialogWard(list: MutableList<Ward>) {
        // With no wards loaded, offer the district itself as the only choice
        if(list.isEmpty()){
            list.add(Ward(districtWithoutType,"00000","Xa\u0303"))
        }
        val dialog = DialogWardList(
            requireContext(),
            Strings.sortWard(
                list
            ).toMutableList(),
            resources.getString(R.string.IHP_TITLE_ENTER_WARD)
        )
        dialog.setClickView { itemSelected, _ ->
                wardName = itemSelected.type + " " + itemSelected.wardName
                wardCode = itemSelected.wardCode
                etSelectWard.text = wardName
            tvFullAddress.text = wardName + ", " + districtName + ", " + cityName

            etStreet.enableEditText()
        }
        dialog.show()

    }


    /**
     * Called from the street watcher and from submitPublic. Empty text shows the "enter street"
     * message but keeps the normal background. Text rejected by validationPlaceOfIssue gets the
     * error background. Valid text rebuilds the preview, for example street "12 X", ward "W",
     * district "D" and city "C" give "12 X, W, D, C". This relies on the name fields being set,
     * which holds because the street is only enabled after a ward pick.
     */
    private fun validateAddress(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            validAddress = ""
            tvErrorPickAddress.visible()
            etStreet.validBackground()
            tvErrorPickAddress.text = resources.getString(R.string.IHP_ENTER_STREET)
            false
        } else if (!Validation.validationPlaceOfIssue(inputText)) {
            validAddress = ""
            tvErrorPickAddress.visible()
            tvErrorPickAddress.text = resources.getString(R.string.IHP_INVALID_ADDRESS)
            etStreet.errorBackground()
            false
        } else {
            validAddress = inputText

                var mAddress = "$inputText, "
                mAddress += "$wardName, "
                mAddress += "$districtName, "
                mAddress += cityName

                tvFullAddress.text = mAddress

            etStreet.validBackground()
            tvErrorPickAddress.gone()
            true
        }
    }

    /**
     * Empty and malformed input each show their own error and clear mobilePhone. A pass stores the
     * number and removes the error.
     */
    private fun validatePhone(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            etPhoneNumber.error(resources.getString(R.string.IHP_MOBILE_EMPTY))
            mobilePhone = ""
            false
        } else if (!Validation.validatePhone(inputText)) {
            etPhoneNumber.error(resources.getString(R.string.IHP_INVALID_MOBILE_NO))
            mobilePhone = ""
            false
        } else {
            mobilePhone = inputText
            etPhoneNumber.looseError()
            true
        }
    }

    /**
     * An empty value clears the error and returns false. submitPublic skips this check for empty
     * landlines, so the field stays optional.
     */
    private fun validateLandLine(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            landLine = ""
            etLandLine.looseError()
            false
        } else if (!Validation.validatePhoneContact(inputText)) {
            landLine = ""
            etLandLine.error(resources.getString(R.string.IHP_INVALID_LANDLINE_NO))
            false
        } else {
            landLine = inputText
            etLandLine.looseError()
            true
        }
    }

    /**
     * Same pattern as validateLandLine: empty input returns false without an error message, and
     * submitPublic only calls this for non-empty text.
     */
    private fun validateEmail(inputText: String): Boolean {
        return if (inputText.isEmpty()) {
            email = ""
            etCustomEmail.looseError()
            false
        } else if (!Validation.validationEmail(inputText)) {
            email = ""
            etCustomEmail.error(resources.getString(R.string.IHP_INVALID_EMAIL))
            false
        } else {
            email = inputText
            etCustomEmail.looseError()
            true
        }
    }

    /**
     * The submitted address is the preview text, which validateAddress last built as street, ward,
     * district and city. The object's cityName, districtName and wardName fields receive the
     * codes.
     */
    private fun setInformationPublic() {
        fullAddress = tvFullAddress.text.toString()
        // Locale.ROOT keeps the lowercasing independent of the device language.
        userSubmitPublic.email =
            etCustomEmail.text.lowercase(Locale.ROOT)
        userSubmitPublic.phone = etPhoneNumber.text
        userSubmitPublic.address = fullAddress
        userSubmitPublic.landline = etLandLine.text
        userSubmitPublic.cityName = cityCode
        userSubmitPublic.districtName = districtCode
        userSubmitPublic.wardName = wardCode
        submitInformation(userSubmitPublic)

    }

    /**
     * On success the response data is JSON-encoded into the bundle together with the event's start
     * and end times, and navigation moves to the form screen. Known error codes pick a specific
     * message, and every other error falls back to the busy message.
     */
    private fun handleStateSubmit(state: State) {
        val mState = when (state) {
            is State.Success -> {
                Log.d("checkdataresponse", state.response.data())
                val bundle = bundleOf(
                    "PUBLIC_FORM" to JSON.encode(state.response.data),
                    "TIME_START" to event.donateTimeStart,
                    "TIME_END" to event.donateTimeEnd
                )
                findNavController().navigate(
                    R.id.action_registerBloodDonationFragment_to_BloodDonationFormFragment,
                    bundle
                )
            }

            is State.Loading -> {
                progressBar(state.boolean)

            }
            is State.Error -> {
                Log.d("errorSubmit", state.message.toString())
                when (state.message.toString()) {
                    "BDREQUEST_4001" -> {
                        seeIfKilledApi(resources.getString(R.string.IHP_NOTE_ONE_FORM_ONLY),TYPE_ONLY_ONE_FORM)
                    }
                    "BD_CONTRACT_4002" -> {
                        seeIfKilledApi(resources.getString(R.string.IHP_INVALID_DOB),TYPE_ERROR_MISSING_INFO)
                    }

                   else -> {
                      seeIfKilledApi(resources.getString(R.string.COMMON_SYSTEM_BUSY),-1)
                   }
                }
            }
            else -> {}
        }

    }
    /**
     * Reuses the single lazily created SmallDialogView for every error. The one-button type is
     * configured with title, message, image and button text, and its action dismisses that same
     * dialog. The title colour is set on the dialog's view before it is shown.
     */
    private fun seeIfKilledApi(notification: String,check :Int){
        val typeDialog = TypeDialog.DIALOG_1_BUTTON
        typeDialog.apply {
            setTitle(getString(R.string.IHP_ERROR))
            setMessage(notification)
            setResImage(R.drawable.ic_shouldnt_do)
            setBtnMessage(resources.getString(R.string.IHP_GOT_IT))
            setAction {
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.tvTitle).setTextColor(resources.getColor(R.color.colorBlack))
        dialog.showDialog(typeDialog)
    }


}
