/*
 * Runs the third step of a blood donation registration form. That step collects the identity
 * document, personal details, the contact and permanent addresses, and an optional contact phone
 * and email, then assembles and submits the registration. Field watchers and picker dialogs each
 * validate one input and store the accepted value in a private field. After each acceptance,
 * checkRequiredFillViewPager reports through checkFullFieldCallback whether the required set is
 * complete. Addresses are built level by level: a city pick loads districts through
 * locationViewModel, a district pick loads wards, and a ward pick unlocks the street field, with
 * contact picks mirrored into the permanent-address views. The next-page button runs
 * setUpNextPage, which flags the first failing field or, when all pass, merges this step's payload
 * with data from the other two pager pages and posts it, navigating on success.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_register_step3.*
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.limitLength
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dialog.DialogDistrictList
import vn.syrovel.giotmauvang.dialog.DialogJob
import vn.syrovel.giotmauvang.dialog.DialogLocationList
import vn.syrovel.giotmauvang.dialog.DialogWardList
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Image
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation
import vn.syrovel.giotmauvang.util.ViewTooltip
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.RegisterStep1Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step2.RegisterStep2Fragment

@SuppressLint("DefaultLocale")
class RegisterStep3Fragment : BaseFragment() {
    /**
     * Receives true or false every time checkRequiredFillViewPager runs, and false once at the
     * start of initView; it does nothing until a caller assigns it, so reports made before
     * assignment go nowhere.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}
    /**
     * Contact address summary (street, ward, district, city), written by the etAddress summary
     * watcher and by a ward pick when a street exists; as a lateinit it must be assigned before
     * getInformationPublic reads it.
     */
    private lateinit var fullAddress: String
    /**
     * Kept equal to tvPermanentAddressFull by the permanent street watcher; getInformationPublic
     * reads the TextView itself rather than this field.
     */
    private lateinit var fullPermanentAddress: String
    /**
     * Created with its no-argument constructor rather than through viewModels; only
     * submitInformation uses it, to post the finished registration.
     */
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    /**
     * Created lazily on first access with a ViewModelFactory bound to the context; it serves the
     * city, district and ward lookups and the image upload, each observed with this fragment as
     * lifecycle owner.
     */
    internal val locationViewModel by viewModels<LocationViewModel> { ViewModelFactory(requireContext()) }
    override fun initViewModel() {

        // The city list is requested once here; handleStateGetCityList fills listCity on success,
        // so both city pickers show an empty list until that response arrives.
        locationViewModel.getCity().observe(this, Observer {
            handleStateGetCityList(it)
        })

    }

    /**
     * Order matters: the callback is told the form is incomplete, required titles get their
     * marker, length caps are set, the gender listener is registered, and the dependent address
     * fields are locked before the two address watchers are attached.
     */
    override fun initView() {
        checkFullFieldCallback(false)
        initNoticedText()
        initMaxLength()
        getGender()
        validationInformation()
        disableDefault()
        setUpAddress()
        setUpPermanentAddress()

    }

    internal lateinit var body: MultipartBody.Part
    /**
     * Calendar used only to seed the date picker; datePickerDialog assigns it before each use.
     */
    private lateinit var c: Calendar
    private var checkGender = false
    /**
     * Stays 0 and is sent as-is when no date has been picked; checkRequiredFillViewPager treats 0L
     * as missing.
     */
    private var dobPicked: Long = 0
    /**
     * Assigned in getDataToSubmit from the first step's chosen event and read again by
     * handleStateSubmit for the start and end times, which happens only after the submit request
     * was started with it set.
     */
    private lateinit var event: Events
    /**
     * Gender code sent in the payload: the radio listener stores 0 for the male button and 1 for
     * any other checked id, so 1 is also the value before any choice.
     */
    private var gender = 1
    /**
     * The one tooltip that can be closed from here. The scroll listener in clickView closes it;
     * null means there is nothing to close.
     */
    private var tooltip: ViewTooltip? = null
    /**
     * Link of the uploaded document photo; an empty string means no photo, which blocks both
     * setUpNextPage's photo check and checkRequiredFillViewPager, and dialogID empties it whenever
     * the document type changes.
     */
    internal var filePhotoFront = ""
    /**
     * Set to a single space when the passport type is chosen; validationInformation restores the
     * photo frame only when this and filePhotoFront are both non-empty, and the value is sent as
     * photoBack.
     */
    private var filePhotoBack = ""
    /**
     * Request code passed to requestPermissions when the camera permission is missing.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Display names of the chosen contact city, district and ward, each built as the item's type
     * followed by its name; the contact summary strings are assembled from them.
     */
    private var cityName: String? = null
    private var districtName: String? = null
    /**
     * Contact district name without its type prefix, used by dialogWard for its fallback entry; it
     * is assigned by the contact district pick, the only path that starts the ward lookup that
     * enables the ward field.
     */
    private lateinit var districtWithoutType: String
    private var wardName: String? = null
    // Contact and permanent addresses share one city list but keep their own district and ward
    // lists, so loading options for one address leaves the other's untouched.
    private var listCity: List<City> = arrayListOf()
    private var listDistrict: List<District> = arrayListOf()
    private var listDistrictPermanent: List<District> = arrayListOf()
    private var listWard: List<Ward> = arrayListOf()
    private var listWardPermanent: List<Ward> = arrayListOf()
    /**
     * Street text last accepted by validateAddress; empty means missing or rejected and keeps
     * checkRequiredFillViewPager false.
     */
    private var validAddress: String = ""

    /**
     * Permanent counterpart of districtWithoutType, assigned by the permanent district pick before
     * its ward lookup starts.
     */
    private lateinit var perDistrictWithoutType: String
    /**
     * Permanent city, district and ward display names; only the permanent pickers change them, not
     * the mirroring done by contact picks.
     */
    private var cityPermanentName: String = ""
    private var districtPermanentName: String = ""
    private var wardPermanentName: String = ""
    /**
     * Validated full name and document number: validators set them on success and empty them
     * otherwise, and checkRequiredFillViewPager reads them, while getInformationPublic reads the
     * EditTexts instead.
     */
    private var fullName = ""
    private var id = ""

    /**
     * Validated mobile number, emptied by any empty or rejected check.
     */
    private var mobilePhone = ""
    /**
     * Contact location codes set by the pickers; wardCode starts as "00000", the same code
     * dialogWard gives its fallback entry.
     */
    private var cityCode = ""
    private var districtCode = ""
    private var wardCode = "00000"
    /**
     * Permanent location codes; getInformationPublic overwrites each one with the contact code
     * when the matching contact and permanent texts are equal.
     */
    private var perCityCode = ""
    private var perDistrictCode = ""
    private var perWardCode = "00000"

    private fun nextPageClick() = setUpNextPage()

    /**
     * Wraps a ChooseImageFrontAction built from this fragment and the view type as the (String,
     * Int) click callback the chooser dialog expects.
     */
    private fun chooseImageFrontListener(typeView: Int): (String, Int) -> Unit =
        ChooseImageFrontAction(this, typeView)

    /**
     * Binds every interactive view. Each picker hides the keyboard first. The info icons show
     * fixed tooltips, though setCaseTextByCard later replaces the listeners on the name, ID and
     * upload icons with card-specific text.
     */
    override fun clickView() {
        requireView().findViewById<SyrovelTextView>(R.id.tvTime).setOnClickListener {
            hideKeyBoard()
            datePickerDialog()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etJob).setOnClickListener {
            hideKeyBoard()
            dialogJob()
        }
        // Opens the photo chooser for the front image with view type 0; the log line records the
        // current document type label.
        requireView().findViewById<LinearLayout>(R.id.llFront).setOnClickListener {
            Log.d("dev", "type ${requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text}")
            hideKeyBoard()
            chooseImageFront(requireView().findViewById(R.id.ivFront), 0)
        }
        requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).setOnClickListener {
            hideKeyBoard()
            dialogID()
        }
        requireView().findViewById<SyrovelTextView>(R.id.tvTypeBlood).setOnClickListener {
            hideKeyBoard()
            dialogBloodType()
        }
        // Both city fields open the same shared list; the second argument selects which address a
        // pick updates.
        requireView().findViewById<SyrovelTextView>(R.id.etCityContact).setOnClickListener {
            hideKeyBoard()
            dialogCity(listCity, 1)
        }
        requireView().findViewById<SyrovelTextView>(R.id.etCityPermanent).setOnClickListener {
            hideKeyBoard()
            dialogCity(listCity, 2)
        }
        // District and ward fields start locked by disableDefault and are unlocked after a
        // successful lookup; each address opens its own list.
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).setOnClickListener {
            hideKeyBoard()
            dialogDistrict(listDistrict, 1).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictPermanent).setOnClickListener {
            hideKeyBoard()
            dialogDistrict(listDistrictPermanent, 2).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etWardContact).setOnClickListener {
            hideKeyBoard()
            // toMutableList hands dialogWard a copy, so the fallback entry it may add never
            // reaches listWard or listWardPermanent.
            dialogWard(listWard.toMutableList(), 1).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etWardPermanent).setOnClickListener {
            hideKeyBoard()
            dialogWard(listWardPermanent.toMutableList(), 2).show()
        }
        // Static tooltips; for the name, ID and upload icons these listeners are replaced whenever
        // setCaseTextByCard runs for a recognised document type.
        requireView().findViewById<ImageView>(R.id.ivInforTypeID).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_CHOOSE_ID_TYPE),requireView().findViewById(R.id.ivInforTypeID))
        }
        requireView().findViewById<ImageView>(R.id.ivInforID).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_ENTER_ID_NO_09),requireView().findViewById(R.id.ivInforID))
        }
        requireView().findViewById<ImageView>(R.id.ivInforFullName).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_ENTER_ID_NAME),requireView().findViewById(R.id.ivInforFullName))
        }
        requireView().findViewById<ImageView>(R.id.ivInforUpload).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_ID_CARD_PIC),requireView().findViewById(R.id.ivInforUpload))
        }
        requireView().findViewById<ImageView>(R.id.ivInforTime).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_DOB),requireView().findViewById(R.id.ivInforTime))
        }
        requireView().findViewById<ImageView>(R.id.ivInforGender).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_GENDER_ID),requireView().findViewById(R.id.ivInforGender))
        }
        requireView().findViewById<ImageView>(R.id.ivInforTypeBlood).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_BLOOD_TYPE),requireView().findViewById(R.id.ivInforTypeBlood))
        }
        requireView().findViewById<ImageView>(R.id.ivInforAddress).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_TEMP_ADD),requireView().findViewById(R.id.ivInforAddress))
        }
        requireView().findViewById<ImageView>(R.id.ivInforPerAddress).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_PER_ADD),requireView().findViewById(R.id.ivInforPerAddress))
        }
        requireView().findViewById<ImageView>(R.id.ivInforNumber).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_MOBILE_NO),requireView().findViewById(R.id.ivInforNumber))
        }
        requireView().findViewById<ImageView>(R.id.ivInforPhoneContact).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_PHONE_NO),requireView().findViewById(R.id.ivInforPhoneContact))
        }
        requireView().findViewById<ImageView>(R.id.ivInforEmail).setOnClickListener {
            showToolTip(getString(R.string.IHP_NOTE_EMAIL),requireView().findViewById(R.id.ivInforEmail))
        }

        requireView().findViewById<Button>(R.id.btnNextPage).onClick { nextPageClick() }
        // Close an open tooltip when the form scrolls
        requireView().findViewById<ScrollView>(R.id.svForm).viewTreeObserver.addOnScrollChangedListener {
            tooltip?.close()
        }

        // Every edit reruns the field's validator, which updates its error text, background and
        // stored value and, on success, recomputes completeness; the empty beforeTextChanged and
        // onTextChanged bodies only satisfy the TextWatcher interface.
        requireView().findViewById<SyrovelEditText>(R.id.etID).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validationID(requireView().findViewById<SyrovelEditText>(R.id.etID).text.toString())
            }
        })
        requireView().findViewById<SyrovelEditText>(R.id.etFullName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validateFullName(requireView().findViewById<SyrovelEditText>(R.id.etFullName).text.toString())
            }
        })
        requireView().findViewById<SyrovelEditText>(R.id.etPhone).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validatePhone(requireView().findViewById<SyrovelEditText>(R.id.etPhone).text.toString())
            }
        })
        requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validatePhoneContact(requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).text.toString())
            }
        })
        // etAddress also gets a second watcher in setUpAddress that rebuilds the address summary;
        // this one only validates.
        requireView().findViewById<SyrovelEditText>(R.id.etAddress).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validateAddress(requireView().findViewById<SyrovelEditText>(R.id.etAddress).text.toString())
            }
        })
        // Email validation only toggles the error view; setUpNextPage blocks on that view's
        // visibility, and no email value is stored.
        requireView().findViewById<SyrovelEditText>(R.id.etEmail).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                validateEmail(requireView().findViewById<SyrovelEditText>(R.id.etEmail).text.toString())
            }
        })
    }

    /**
     * Appends " *" to each required title through Strings.colorTextView and sets the result as a
     * spannable; setCaseTextByCard rewrites the ID number and photo titles later for the chosen
     * document type.
     */
    private fun initNoticedText() {
        requireView().findViewById<TextView>(R.id.tvTileTypeIdStep1)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_ID_TYPE), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTitleId)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_ID_NO), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTitleFullName)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_ID_NAME), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTitleImageID)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_ID_PIC), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTitleJob)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_JOB), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTileTime)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_DOB), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTileGender)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_GENDER), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvTitleTypeBlood)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_BLOOD_TYPE), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvAddress)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_TEMP_ADD), " *"),
                TextView.BufferType.SPANNABLE
            )
        requireView().findViewById<TextView>(R.id.tvPhoneNumber)
            .setText(
                Strings.colorTextView(resources.getString(R.string.IHP_USER_MOBILE_NO), " *"),
                TextView.BufferType.SPANNABLE
            )
    }

    /**
     * limitLength values per field: ID 12, full name 60, mobile 10, both streets 80, contact phone
     * 11, email 50; the ID value is the same for all three document types.
     */
    private fun initMaxLength() {
        val etId = requireView().findViewById<SyrovelEditText>(R.id.etID)
        etId.limitLength(12)
        val etFullName = requireView().findViewById<SyrovelEditText>(R.id.etFullName)
        etFullName.limitLength(60)
        val etPhone = requireView().findViewById<SyrovelEditText>(R.id.etPhone)
        etPhone.limitLength(10)
        val etAddress = requireView().findViewById<SyrovelEditText>(R.id.etAddress)
        etAddress.limitLength(80)
        val etPermanentAddress = requireView().findViewById<SyrovelEditText>(R.id.etPermanentAddress)
        etPermanentAddress.limitLength(80)
        val etPhoneContact = requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact)
        etPhoneContact.limitLength(11)
        val etEmail = requireView().findViewById<SyrovelEditText>(R.id.etEmail)
        etEmail.limitLength(50)
    }

    /**
     * Builds a new tooltip below the anchor view and overwrites the tooltip reference with it, so
     * the scroll listener can close only the most recent one.
     */
    private fun showToolTip(s: String, view: View) {
        tooltip = ViewTooltip.on(this, view)
            .autoHide(true, 1500)
            .corner(30)
            .position(ViewTooltip.Position.BOTTOM)
            .text(s)
            .color(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
        tooltip?.show()
    }

    /**
     * Locks district, ward and street for both addresses: districts unlock after a district lookup
     * succeeds, wards after a ward lookup succeeds, streets after a ward is picked.
     */
    private fun disableDefault() {
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact)
            .disableTextView()
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictPermanent)
            .disableTextView()
        requireView().findViewById<SyrovelTextView>(R.id.etWardContact)
            .disableTextView()
        requireView().findViewById<SyrovelTextView>(R.id.etWardPermanent)
            .disableTextView()
        requireView().findViewById<SyrovelEditText>(R.id.etAddress)
            .disableEditText()
        requireView().findViewById<SyrovelEditText>(R.id.etPermanentAddress)
            .disableEditText()
    }

    // Validates the step 3 form fields in order, scrolls to and flags the first field in error,
    // and submits the data when every field passes.
    internal fun setUpNextPage() {
        // Photo requirement by document type: each recognised label writes its own hard-coded
        // message to tvErrorPhotoFront, scrolls to the photo title, and returns before any field
        // check.
        if (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text == resources.getString(R.string.IHP_OPTION_ID_CARD)) {
            // Only an empty string counts as a missing photo here.
            // Any other type label skips the photo check altogether.
            if (filePhotoFront == "") {
                requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleImageID).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleImageID).y.toInt())
                requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash_error)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = "Vui lòng thêm ảnh CMND"
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).visible()
                return
            }
        } else if (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text == resources.getString(R.string.IHP_OPTION_CITIZEN_CARD)) {
            if (filePhotoFront == "") {
                requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleImageID).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleImageID).y.toInt())
                requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash_error)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = "Vui lòng thêm ảnh CCCD"
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).visible()
                return
            }
        } else if (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text == resources.getString(R.string.IHP_OPTION_PASSPORT)) {
            if (filePhotoFront == "") {
                requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleImageID).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleImageID).y.toInt())
                requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash_error)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = "Vui lòng thêm ảnh hộ chiếu"
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).visible()
                return
            }
        }

        // Forms one if/else-if chain: the first failing check flags its field and the method ends,
        // because submission sits only in the final else. Some branches return explicitly and
        // others just fall out. The order is ID, name, date of birth, gender, job, contact city,
        // district, ward, street, mobile, then the optional contact phone and email.
        if (requireView().findViewById<SyrovelEditText>(R.id.etID).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleId).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleId).y.toInt())
            requireView().findViewById<SyrovelEditText>(R.id.etID).errorBackground()
            requireView().findViewById<TextView>(R.id.tvErrorID).visible()
        } else if (!validationID(requireView().findViewById<SyrovelEditText>(R.id.etID).text.toString())) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleId).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleId).y.toInt())
            return

        } else if (requireView().findViewById<SyrovelEditText>(R.id.etFullName).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleFullName).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleFullName).y.toInt())
            requireView().findViewById<SyrovelEditText>(R.id.etFullName).errorBackground()
            requireView().findViewById<TextView>(R.id.tvErrorFullName).visible()
            // Restores the card-specific empty-name text, since validateFullName may have left the
            // generic or invalid-name message there.
            val s = requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text.toString()
            setCaseTextByCard(s)

        } else if (!validateFullName(requireView().findViewById<SyrovelEditText>(R.id.etFullName).text.toString())) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleFullName).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleFullName).y.toInt())
            return
        } else if (requireView().findViewById<SyrovelTextView>(R.id.tvTime).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTileTime).x.toInt(), requireView().findViewById<TextView>(R.id.tvTileTime).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorDob).visible()
        } else if (!checkRadioGender()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<RadioGroup>(R.id.rdGroupGender).x.toInt(), requireView().findViewById<RadioGroup>(R.id.rdGroupGender).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorGender).visible()
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etJob).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvTitleJob).x.toInt(), requireView().findViewById<TextView>(R.id.tvTitleJob).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorJob).visible()
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etCityContact).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvCityContact).x.toInt(), requireView().findViewById<TextView>(R.id.tvCityContact).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorCityContact).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etCityContact).errorBackground()
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvDistrictContact).x.toInt(), requireView().findViewById<TextView>(R.id.tvDistrictContact).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorDistrictContact).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).errorBackground()
        } else if (requireView().findViewById<SyrovelTextView>(R.id.etWardContact).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvWardContact).x.toInt(), requireView().findViewById<TextView>(R.id.tvWardContact).y.toInt())
            requireView().findViewById<TextView>(R.id.tvErrorWardContact).visible()
            requireView().findViewById<SyrovelTextView>(R.id.etWardContact).errorBackground()
        } else if (requireView().findViewById<SyrovelEditText>(R.id.etAddress).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvAddress).x.toInt(), requireView().findViewById<TextView>(R.id.tvAddress).y.toInt())
            requireView().findViewById<SyrovelEditText>(R.id.etAddress).errorBackground()
            requireView().findViewById<TextView>(R.id.tvErrorAddress).visible()
        } else if (!validateAddress(requireView().findViewById<SyrovelEditText>(R.id.etAddress).text.toString())) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvAddress).x.toInt(), requireView().findViewById<TextView>(R.id.tvAddress).y.toInt())
            return

        } else if (requireView().findViewById<SyrovelEditText>(R.id.etPhone).text.toString().isEmpty()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvPhoneNumber).x.toInt(), requireView().findViewById<TextView>(R.id.tvPhoneNumber).y.toInt())
            requireView().findViewById<SyrovelEditText>(R.id.etPhone).errorBackground()
            requireView().findViewById<TextView>(R.id.tvErrorPhone).visible()
        } else if (!validatePhone(requireView().findViewById<SyrovelEditText>(R.id.etPhone).text.toString())) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvPhoneNumber).x.toInt(), requireView().findViewById<TextView>(R.id.tvPhoneNumber).y.toInt())
            return
        } else if (requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).isVisible()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<TextView>(R.id.tvPhoneContact).x.toInt(), requireView().findViewById<TextView>(R.id.tvPhoneContact).y.toInt())
            return
        } else if (requireView().findViewById<TextView>(R.id.tvErrorEmail).isVisible()) {
            requireView().findViewById<ScrollView>(R.id.svForm).smoothScrollTo(requireView().findViewById<SyrovelEditText>(R.id.etEmail).x.toInt(), requireView().findViewById<SyrovelEditText>(R.id.etEmail).y.toInt())
            return
        } else {
            // Even when every visible check passes, the stored values must agree; for example a
            // date outside the age range leaves dobPicked at 0 and the method returns here without
            // submitting.
            if(!checkRequiredFillViewPager()) return
            else {
                getDataToSubmit()
            }
        }
    }

    /**
     * Clears error state for fields that now have values: the photo frame once a link exists, and
     * the contact city, district and ward once they show text. Pickers and the document handler
     * call it after changing those fields.
     */
    private fun validationInformation() {
        if (checkGender) requireView().findViewById<TextView>(R.id.tvErrorGender).gone()

        if (filePhotoFront != "") {
            requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).gone()
            requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash)
        }
        if (filePhotoBack != "" && filePhotoFront != "") {
            requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash)
        }

        if (requireView().findViewById<SyrovelTextView>(R.id.etCityContact).text.toString().isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvErrorCityContact).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etCityContact).validBackground()
        }
        if (requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).text.toString().isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvErrorDistrictContact).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).validBackground()
        }
        if (requireView().findViewById<SyrovelTextView>(R.id.etWardContact).text.toString().isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvErrorWardContact).gone()
            requireView().findViewById<SyrovelTextView>(R.id.etWardContact).validBackground()
        }
    }

    /**
     * Pattern shared by the validators. Empty input shows the enter-value message with the neutral
     * background and returns false. Accepted input stores the value, hides the error and
     * recomputes completeness. Rejected input clears the stored value and shows the invalid
     * message with the error background.
     */
    private fun validateFullName(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                fullName = ""
                requireView().findViewById<SyrovelEditText>(R.id.etFullName).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorFullName).visible()
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text =
                    resources.getString(R.string.IHP_ENTER_FULL_NAME)
                return false
            }
            Validation.validationFullName(inputText) -> {
                fullName = inputText
                requireView().findViewById<SyrovelEditText>(R.id.etFullName).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorFullName).gone()
                checkRequiredFillViewPager()
                return true
            }
            else -> {
                fullName = ""
                requireView().findViewById<TextView>(R.id.tvErrorFullName).visible()
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text =
                    resources.getString(R.string.IHP_INVALID_FULL_NAME)
                requireView().findViewById<SyrovelEditText>(R.id.etFullName).errorBackground()
                return false
            }
        }
    }

    /**
     * Street text is judged with Validation.validationPlaceOfIssue; the accepted text goes into
     * validAddress for the completeness check.
     */
    private fun validateAddress(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                validAddress = ""
                requireView().findViewById<TextView>(R.id.tvErrorAddress).visible()
                requireView().findViewById<SyrovelEditText>(R.id.etAddress).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorAddress).text =
                    resources.getString(R.string.IHP_ENTER_STREET)
                return false
            }
            Validation.validationPlaceOfIssue(inputText) -> {
                validAddress = inputText
                requireView().findViewById<SyrovelEditText>(R.id.etAddress).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorAddress).gone()
                checkRequiredFillViewPager()
                return true
            }
            else -> {
                validAddress = ""
                requireView().findViewById<TextView>(R.id.tvErrorAddress).visible()
                requireView().findViewById<TextView>(R.id.tvErrorAddress).text =
                    resources.getString(R.string.IHP_INVALID_ADDRESS)
                requireView().findViewById<SyrovelEditText>(R.id.etAddress).errorBackground()
                return false
            }
        }
    }

    /**
     * Same pattern with Validation.validatePhone; mobilePhone holds the accepted number.
     */
    private fun validatePhone(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvErrorPhone).visible()
                requireView().findViewById<SyrovelEditText>(R.id.etPhone).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorPhone).text =
                    resources.getString(R.string.IHP_ENTER_MOBILE_NO)
                mobilePhone = ""
                return false
            }
            Validation.validatePhone(inputText) -> {
                mobilePhone = inputText
                requireView().findViewById<SyrovelEditText>(R.id.etPhone).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorPhone).gone()
                checkRequiredFillViewPager()
                return true
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvErrorPhone).visible()
                requireView().findViewById<TextView>(R.id.tvErrorPhone).text =
                    resources.getString(R.string.IHP_INVALID_MOBILE_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etPhone).errorBackground()
                mobilePhone = ""
                return false
            }
        }
    }

    /**
     * Optional field: empty input hides the error and returns false, which no caller treats as
     * blocking; nothing is stored, since the payload reads the EditText directly.
     */
    private fun validatePhoneContact(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).gone()
                requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).validBackground()
                return false
            }
            Validation.validatePhoneContact(inputText) -> {
                requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).validBackground()
                requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).gone()
                checkRequiredFillViewPager()
                return true
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).visible()
                requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).text =
                    resources.getString(R.string.IHP_INVALID_MOBILE_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).errorBackground()
                return false
            }
        }
    }

    /**
     * Optional and unstored like the contact phone; unlike the other validators it does not rerun
     * the completeness check on success.
     */
    private fun validateEmail(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvErrorEmail).gone()
                requireView().findViewById<SyrovelEditText>(R.id.etEmail).validBackground()
                return false
            }
            Validation.validationEmail(inputText) -> {
                requireView().findViewById<TextView>(R.id.tvErrorEmail).gone()
                requireView().findViewById<SyrovelEditText>(R.id.etEmail).validBackground()
                return true
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvErrorEmail).visible()
                requireView().findViewById<TextView>(R.id.tvErrorEmail).text =
                    resources.getString(R.string.IHP_INVALID_EMAIL)
                requireView().findViewById<SyrovelEditText>(R.id.etEmail).errorBackground()
                return false
            }
        }
    }

    /**
     * Picks the validator by the current document type label: ID card, citizen card, or the
     * passport rules for any other label, including whatever tvTypeId shows before a type is
     * chosen. Empty input sets the enter-number text without making the error visible;
     * setUpNextPage shows it.
     */
    private fun validationID(inputText: String): Boolean {
        when (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text.toString()) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> {
                return when {
                    inputText.isEmpty() -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_ENTER_ID_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        false
                    }
                    Validation.validationID(inputText) -> {
                        id = inputText
                        requireView().findViewById<TextView>(R.id.tvErrorID).gone()
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        checkRequiredFillViewPager()
                        true
                    }
                    else -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).visible()
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_INVALID_ID_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).errorBackground()
                        false
                    }
                }
            }
            resources.getString(R.string.IHP_OPTION_CITIZEN_CARD) -> {
                return when {
                    inputText.isEmpty() -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_ENTER_CITIZEN_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        false
                    }
                    Validation.validationCitiZend(inputText) -> {
                        id = inputText
                        requireView().findViewById<TextView>(R.id.tvErrorID).gone()
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        checkRequiredFillViewPager()
                        true
                    }
                    else -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).visible()
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_INVALID_CITIZEN_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).errorBackground()
                        false
                    }
                }
            }
            else -> { /*Passport*/
                when {
                    inputText.isEmpty() -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_ENTER_PASSPORT_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        return false
                    }
                    Validation.validationPassport(inputText) -> {
                        id = inputText
                        requireView().findViewById<TextView>(R.id.tvErrorID).gone()
                        requireView().findViewById<SyrovelEditText>(R.id.etID).validBackground()
                        checkRequiredFillViewPager()
                        return true
                    }
                    else -> {
                        id = ""
                        requireView().findViewById<TextView>(R.id.tvErrorID).visible()
                        requireView().findViewById<TextView>(R.id.tvErrorID).text =
                            resources.getString(R.string.IHP_INVALID_PASSPORT_NO)
                        requireView().findViewById<SyrovelEditText>(R.id.etID).errorBackground()
                        return false
                    }
                }
            }
        }
    }

    // build the user information as a JSON payload
    fun getInformationPublic(): String {
        // Values come from the views, not from the validated fields; the date is the millisecond
        // value in dobPicked and the email is lowercased.
        val fullName = requireView().findViewById<SyrovelEditText>(R.id.etFullName).text.toString()
        val id = requireView().findViewById<SyrovelEditText>(R.id.etID).text.toString()
        // getGender re-registers the radio listener and returns the code its last change stored.
        val gender = getGender()
        // Blood type and Rh codes both come from the single label in tvTypeBlood; for example a
        // label ending in "AB+" gives 3 and 1.
        val bloodType = splitBloodType(requireView().findViewById<SyrovelTextView>(R.id.tvTypeBlood).text.toString())
        val rhType = splitRhType(requireView().findViewById<SyrovelTextView>(R.id.tvTypeBlood).text.toString())
        val occupation = requireView().findViewById<SyrovelTextView>(R.id.etJob).text.toString()
        val email = requireView().findViewById<SyrovelEditText>(R.id.etEmail).text.toString().lowercase()
        val phone = requireView().findViewById<SyrovelEditText>(R.id.etPhone).text.toString()
        val date = dobPicked
        // Reaching this requires a non-empty accepted street in setUpNextPage, and every etAddress
        // edit assigns fullAddress through the summary watcher.
        val address = fullAddress
        // the permanent address reuses the contact address when city, district and ward all match
        val addressPermanent = if (requireView().findViewById<SyrovelTextView>(R.id.etCityContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etCityPermanent).text.toString()
            && requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etDistrictPermanent).text.toString()
            && requireView().findViewById<SyrovelTextView>(R.id.etWardContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etWardPermanent).text.toString()){
            fullAddress
        }else{
            requireView().findViewById<TextView>(R.id.tvPermanentAddressFull).text.toString()
        }
        val contact = requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).text.toString()
        // Any label other than the ID card and citizen card labels is sent as the passport type.
        val idType = when (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> TypeId.ID.type
            resources.getString(R.string.IHP_OPTION_CITIZEN_CARD) -> TypeId.CITIZEN.type
            else -> TypeId.PASSPORT.type
        }
        val city = cityCode
        val district = districtCode
        val ward = wardCode
        // Updates the stored permanent codes. Contact picks copy their names into the permanent
        // views, so equal texts mean that level was not picked separately, and its code is
        // replaced by the contact code. Example: both city fields show the contact pick, so
        // perCityCode becomes cityCode.
        perCityCode = if (requireView().findViewById<SyrovelTextView>(R.id.etCityContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etCityPermanent).text.toString()){
            cityCode
        }else{
            perCityCode
        }
        val perCity = perCityCode
        perDistrictCode = if(requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etDistrictPermanent).text.toString()){
            districtCode
        } else{
            perDistrictCode
        }
        val perDistrict = perDistrictCode
        perWardCode = if (requireView().findViewById<SyrovelTextView>(R.id.etWardContact).text.toString() == requireView().findViewById<SyrovelTextView>(R.id.etWardPermanent).text.toString()){
        wardCode
        }
        else{
            perWardCode
        }
        val perWard = perWardCode
        // photoFront is the uploaded link; photoBack is empty or the single space set for
        // passports.
        val photoFront = filePhotoFront
        val photoBack = filePhotoBack

        val userSubmit = UserSubmitPublic(
            fullName,
            id,
            gender,
            date,
            occupation,
            bloodType,
            rhType,
            phone,
            contact,
            email,
            address,
            addressPermanent,
            idType,
            city,
            district,
            ward,
            perCity,
            perDistrict,
            perWard,
            photoFront,
            photoBack
        )

        // getDataToSubmit decodes this string back into a UserSubmitPublic and then adds the other
        // steps' data to it.
        return JSON.encode(userSubmit)
    }



    //check radio Gender selected => return true, not selected => return false
    private fun checkRadioGender(): Boolean {

        val male = requireView().findViewById<RadioButton>(R.id.rdGenderMale)
        val fmale = requireView().findViewById<RadioButton>(R.id.rdGenderFemale)
        var isSelected = false
        if (male.isChecked || fmale.isChecked) {
            isSelected = true
        }
        return isSelected
    }
    //get gender Male or Female
    private fun getGender(): Int {

        // Registers the checked-change listener on every call (from initView and from
        // getInformationPublic) and returns the current code; the listener maps the male button to
        // 0 and every other id to 1, hides the gender error and recomputes completeness.
        requireView().findViewById<RadioGroup>(R.id.rdGroupGender)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: RadioGroup, p1: Int) {
                    if (p0.checkedRadioButtonId == R.id.rdGenderMale) {
                        gender = 0
                    } else {
                        gender = 1
                    }
                    requireView().findViewById<TextView>(R.id.tvErrorGender).gone()
                    val checked = checkGender
                    checkRequiredFillViewPager()


                }
            })
        return gender
    }




    //set data for dialog ID
    private fun dialogID() {
        // Offers the three document types. Choosing one relabels the form and clears the ID text,
        // which makes the ID watcher revalidate an empty value. It also drops the photo link and
        // preview, so a photo taken for the previous type is not kept.
        DialogBottom(
            requireContext(), listOf(
                resources.getString(R.string.IHP_OPTION_ID_CARD),
                resources.getString(R.string.IHP_OPTION_CITIZEN_CARD),
                resources.getString(R.string.IHP_OPTION_PASSPORT)
            ), resources.getString(R.string.IHP_USER_ID_TYPE)
        ).apply {
            setClickView { text, position ->
                requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text = text

                setCaseTextByCard(text)
                requireView().findViewById<SyrovelEditText>(R.id.etID).setText("")
                filePhotoFront = ""
                requireView().findViewById<ImageView>(R.id.ivFront)
                    .setImageDrawable(null)
                // The preview is cleared twice, once by drawable and once through loadImage with
                // null, before the front placeholder icon is set.
                requireView().findViewById<ImageView>(R.id.ivFront).loadImage(null)
                requireView().findViewById<ImageView>(R.id.ivFront)
                    .setImageResource(R.drawable.ic_image_front)
            }
        }.show()

    }

    // Sets up the labels, hints and info-icon tooltips for the selected card type
    // (ID card, citizen card, passport).
    private fun setCaseTextByCard(textCard: String) {
        // A label matching none of the three branches leaves labels, hints and tooltips unchanged.
        when (textCard) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> {
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text = resources.getString(R.string.IHP_ENTER_FULL_NAME)
                requireView().findViewById<TextView>(R.id.tvErrorID).text = resources.getString(R.string.IHP_ENTER_ID_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etID).hint = resources.getString(R.string.IHP_PLCHDER_ID_NO)
                requireView().findViewById<TextView>(R.id.tvTitleId).setText(Strings.colorTextView(resources.getString(R.string.IHP_USER_ID_NO), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvTitleImageID).setText(Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_ID_PIC), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvFront).text = resources.getString(R.string.IHP_PLCHDER_ID_FRONT_CARD)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = resources.getString(R.string.IHP_PLEASE_ENTER_ID_PICTURE)
                requireView().findViewById<ImageView>(R.id.ivInforFullName).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_ID_NAME), requireView().findViewById<ImageView>(R.id.ivInforFullName))
                }
                requireView().findViewById<ImageView>(R.id.ivInforID).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_ID_NO_09), requireView().findViewById<ImageView>(R.id.ivInforID))
                }
                requireView().findViewById<ImageView>(R.id.ivInforUpload).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ID_CARD_PIC), requireView().findViewById<ImageView>(R.id.ivInforUpload))
                }
            }

            resources.getString(R.string.IHP_OPTION_CITIZEN_CARD) -> {
                // Citizen card and passport use IHP_ENTER_USERNAME for the empty-name message,
                // while the ID card uses IHP_ENTER_FULL_NAME.
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text = resources.getString(R.string.IHP_ENTER_USERNAME)
                requireView().findViewById<TextView>(R.id.tvErrorID).text = resources.getString(R.string.IHP_ENTER_CITIZEN_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etID).hint = resources.getString(R.string.IHP_PLCHDER_CITIZEN_NO)
                requireView().findViewById<TextView>(R.id.tvTitleId).setText(Strings.colorTextView(resources.getString(R.string.IHP_USER_CITIZEN_NO), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvTitleImageID).setText(Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_CITIZEN_CARD_PIC), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvFront).text = resources.getString(R.string.IHP_PLCHDER_CITIZEN_FRONT_CARD)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = resources.getString(R.string.IHP_PLEASE_ENTER_CITIZEN_PICTURE)
                requireView().findViewById<ImageView>(R.id.ivInforFullName).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_CITIZEN_NAME), requireView().findViewById<ImageView>(R.id.ivInforFullName))
                }
                requireView().findViewById<ImageView>(R.id.ivInforID).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_CITIZEN_NO), requireView().findViewById<ImageView>(R.id.ivInforID))
                }
                requireView().findViewById<ImageView>(R.id.ivInforUpload).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_CITIZEN_CARD_PIC), requireView().findViewById<ImageView>(R.id.ivInforUpload))
                }
            }

            resources.getString(R.string.IHP_OPTION_PASSPORT) -> {
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text = resources.getString(R.string.IHP_ENTER_USERNAME)
                requireView().findViewById<TextView>(R.id.tvErrorID).text = resources.getString(R.string.IHP_ENTER_PASSPORT_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etID).hint = resources.getString(R.string.IHP_PLCHDER_PASSPORT_NO)
                requireView().findViewById<TextView>(R.id.tvTitleId).setText(Strings.colorTextView(resources.getString(R.string.IHP_USER_PASSPORT_NO), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvTitleImageID).setText(Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_PASSPORT_PIC), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvFront).text = resources.getString(R.string.IHP_PLCHDER_PASSPORT_PHOTO)
                // Only the passport case writes filePhotoBack, and choosing another type
                // afterwards leaves the space in place.
                filePhotoBack = " "
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = resources.getString(R.string.IHP_PLEASE_ENTER_PASSPORT_PICTURE)
                requireView().findViewById<ImageView>(R.id.ivInforFullName).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_PASSPORT_NAME), requireView().findViewById<ImageView>(R.id.ivInforFullName))
                }
                requireView().findViewById<ImageView>(R.id.ivInforID).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_ENTER_PASSPORT_NO), requireView().findViewById<ImageView>(R.id.ivInforID))
                }
                requireView().findViewById<ImageView>(R.id.ivInforUpload).setOnClickListener {
                    showToolTip(resources.getString(R.string.IHP_NOTE_PASSPORT_PIC), requireView().findViewById<ImageView>(R.id.ivInforUpload))
                }
            }
        }
    }

    // region Set-Up Listener
    private fun setUpAddress() {
        // Rebuilds the contact summary from the street and the chosen ward, district and city
        // names on every edit. It also copies the street into the permanent street field, whose
        // own watcher then rebuilds the permanent summary.
        etAddress.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                tvAddressFull.text =
                    "${etAddress.text.toString()}, $wardName, $districtName, $cityName"
                fullAddress = tvAddressFull.text.toString()

                etPermanentAddress.setText(etAddress.text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setUpPermanentAddress() {
        // The permanent summary uses the permanent names, which contact picks do not update;
        // getInformationPublic sends this TextView's text when the two addresses differ.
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
                // When the lookup returned no wards, one fallback entry is added from the
                // district's untyped name, the code "00000" and a fixed label, so the user can
                // still pick a ward and unlock the street field.
                if (listWard.isEmpty()) {
                    listWard.add(Ward(districtWithoutType, "00000", "Xa\u0303"))
                }
            }
            2 -> {
                if (listWard.isEmpty()) {
                    listWard.add(Ward(perDistrictWithoutType, "00000", "Xa\u0303"))
                }
            }
        }
        // The list is sorted with Strings.sortWard before display, and both addresses use the same
        // dialog title.
        val dialogWardList = DialogWardList(requireContext(), Strings.sortWard(listWard).toMutableList(), resources.getString(R.string.IHP_TITLE_ENTER_WARD))
        dialogWardList.setClickView { it, _ ->
            when (typeEditText) {
                1 -> {
                    // A contact pick stores name and code and copies the name into both ward
                    // fields, so the permanent ward text matches and getInformationPublic later
                    // uses wardCode for perWardCode too.
                    wardName = "${it.type} ${it.wardName}"
                    wardCode = it.wardCode
                    etWardContact.text = wardName
                    etWardPermanent.text = wardName
                    // Picking a ward rewrites the summary, keeping any street text already
                    // entered.
                    tvAddressFull.text = "$wardName, $districtName, $cityName"
                    if (etAddress.text.toString().isNotEmpty()) {
                        tvAddressFull.text = "${etAddress.text.toString()}, $wardName, $districtName, $cityName"
                        fullAddress = tvAddressFull.text.toString()
                    }
                    // A ward pick is the only step that enables the contact street field;
                    // resetListDistrict and resetListWard lock it again.
                    etAddress.enableEditText()
                    validationInformation()
                }
                2 -> {
                    // A permanent pick changes only permanent state and views; the contact ward is
                    // untouched.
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
    private fun dialogDistrict(listDistrict: List<District>, typeEditText: Int): DialogDistrictList {
        // Type 1 builds the contact dialog and type 2 the permanent one, with different title
        // strings; any other type gets an unbound dialog with an empty title.
        when (typeEditText) {
            1 -> {
                val dialogDistrictList =
                    DialogDistrictList(requireContext(), Strings.sortDistrict(listDistrict), resources.getString(R.string.IHP_TITLE_ENTER_DISTRICT))
                // A contact district pick mirrors its name into the permanent district field,
                // resets the summary to district and city, and starts the ward lookup; the old
                // ward list and text are cleared only when that lookup succeeds.
                dialogDistrictList.setClickView { it, _ ->
                    districtName = "${it.type} ${it.districtName}"
                    districtCode = it.districtCode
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
                // The permanent pick writes only permanent state and starts its own ward lookup.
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
        return DialogDistrictList(requireContext(), listDistrict, "")
    }

    /**
     * Type 1 updates the contact city and type 2 only the permanent city; each then requests
     * districts for the chosen city code, and the matching handler replaces that address's lists.
     */
    private fun dialogCity(listCity: List<City>, typeEditText: Int) {
        val dialogLocationList = DialogLocationList(requireContext(), Strings.sortCity(listCity), resources.getString(R.string.IHP_TITLE_ENTER_CITY))
        dialogLocationList.setClickView { it, _ ->
            when (typeEditText) {
                1 -> {
                    cityName = "${it.type} ${it.cityName}"
                    cityCode = it.cityCode
                    // Mirroring the contact city into the permanent field makes the texts equal,
                    // which getInformationPublic reads as "same city" unless the permanent city is
                    // picked afterwards.
                    etCityContact.text = cityName
                    etCityPermanent.text = cityName
                    tvAddressFull.visible()
                    // The summary restarts from the city name alone; later district and ward picks
                    // append to it again.
                    tvAddressFull.text = cityName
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

    private fun dialogBloodType() {
        val dialogBloodType =
            DialogBottom(
                requireContext(),
                listOf(
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_A_P),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_A_N),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_B_P),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_B_N),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_AB_P),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_AB_N),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_O_P),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPEO_N),
                    resources.getString(R.string.IHP_OPTION_BLOOD_TYPE_UNKNOWN)
                ),
                resources.getString(R.string.IHP_TITLE_ENTER_BLOOD_TYPE)
            )
        // The chosen label is only written to tvTypeBlood; splitBloodType and splitRhType decode
        // it at submission, and setUpNextPage does not require it.
        dialogBloodType.setClickView { item, _ ->
            val tvTypeBlood: SyrovelTextView = requireView().findViewById(R.id.tvTypeBlood)
            tvTypeBlood.setText(item)
        }
        dialogBloodType.show()
    }

    /**
     * Returns true only when the camera permission is already granted; otherwise it requests it
     * with MY_CAMERA_REQUEST_CODE and returns false, so the chooser does not open on that tap.
     */
    private fun checkPermissionCamera(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.CAMERA),
                MY_CAMERA_REQUEST_CODE
            )
            return false
        }
        return true
    }

    private fun chooseImageFront(image: ImageView, typeView: Int) {
        if (checkPermissionCamera()) {
            val dialogChoose = DialogBottom(
                requireContext(),
                listOf("Thư viện", "Camera"),
                "Cho\u0323n a\u0309nh"
            )
            // The chooser offers two fixed options, and the selection goes to the
            // ChooseImageFrontAction built for this view type.
            dialogChoose.setClickView(chooseImageFrontListener(typeView))
            dialogChoose.show()
        }
    }

    /**
     * Returns true only on Success, after storing the uploaded link in filePhotoFront. Loading
     * only toggles the progress bar and Error logs and shows a message.
     */
    private fun handleStateUpImage(it: State): Boolean {
        when (it) {
            is State.Success -> {
                Log.d("state11", it.response.data())
                // The response body is decoded as an Image; uploadImage then loads the stored link
                // into the preview.
                val imageServer = JSON.decode(it.response.data(), Image::class.java)
                filePhotoFront = imageServer?.link.toString()
                return true
            }
            is State.Loading -> {
                progressBar(it.boolean)
                Log.d("state11", "false")
            }
            is State.Error -> {
                Log.d("state11", "error")
                Toast.makeText(
                    requireContext(),
                    getString(R.string.IHP_ERROR_OCCUR),
                    Toast.LENGTH_LONG
                ).show()
            }
            else -> {}
        }
        return false
    }

    /**
     * Handles a front-photo response. Success fills the form only when the body contains the
     * marker for the selected type: "cmnd" for the ID card, "passport_number" for the passport,
     * "cccd_12_front" for the citizen card. A mismatch shows a message and returns false. Loading
     * toggles progress, and Error shows a generic message.
     */
    internal fun handleStatePostImageFront(state: State): Boolean {
        when (state) {
            is State.Success -> {
                var type: Int?
                val typeId = requireView().findViewById<SyrovelTextView>(R.id.tvTypeId)
                // type is derived from the tvTypeId label the same way getInformationPublic
                // derives idType, so any unrecognised label counts as a passport.
                typeId.let {
                    if (it.text == resources.getString(R.string.IHP_OPTION_ID_CARD))
                        type = TypeId.ID.type
                    else
                        if (it.text == resources.getString(R.string.IHP_OPTION_CITIZEN_CARD)) {
                            type = TypeId.CITIZEN.type
                        } else {
                            type = TypeId.PASSPORT.type
                        }
                }
                // The marker test is a substring search on the raw body. Each element of the data
                // array must carry id, name, dob and an address_entities object with street, ward,
                // district and province, since org.json getString throws when a key is absent.
                if (state.response.data().contains("cmnd") && type == TypeId.ID.type) {
                    Log.d("son112", state.response.data().toString())
                    Log.d("son112", "true")
                    val jsonObjectTmp = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val info: JSONArray = jsonObjectTmp.getJSONArray("data")
                    // Elements are applied in turn, so with several elements the last one's values
                    // stay on screen; the ID path passes an empty sex, which clears the gender
                    // choice.
                    for (i in 0 until info.length()) {
                        val id = info.getJSONObject(i).getString("id")
                        val fullName = info.getJSONObject(i).getString("name")
                        val dob = info.getJSONObject(i).getString("dob")
                        val addressContact =
                            info.getJSONObject(i).getJSONObject("address_entities")
                        val addressContactStreet = addressContact.getString("street")
                        val wardName = addressContact.getString("ward")
                        val districtName = addressContact.getString("district")
                        val provinceName = addressContact.getString("province")
                        updateInfoFromImage(
                            id,
                            fullName,
                            dob,
                            addressContactStreet,
                            wardName,
                            districtName,
                            provinceName,
                            ""
                        )
                    }
                } else if (state.response.data()
                        .contains("passport_number") && type == TypeId.PASSPORT.type
                ) {
                    Log.d("testpassport", "passport")
                    Log.d("son11", state.response.data().toString())
                    val jsonObjectTmp = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val info: JSONArray = jsonObjectTmp.getJSONArray("data")
                    for (i in 0 until info.length()) {
                        val id = info.getJSONObject(i).getString("passport_number")
                        val fullName = info.getJSONObject(i).getString("name")
                        val dob = info.getJSONObject(i).getString("dob")
                        val sex = info.getJSONObject(i).getString("sex")
                        // Passport data carries no address, so only the number, name, date of
                        // birth and sex are applied.
                        updateInfoFromImage(id, fullName, dob, "", "", "", "", sex)
                    }
                } else if (state.response.data()
                        .contains("cccd_12_front") && type == TypeId.CITIZEN.type
                ) {
                    Log.d("testcccd", state.response.data())
                    val jsonObjectTmp = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val info: JSONArray = jsonObjectTmp.getJSONArray("data")
                    for (i in 0 until info.length()) {
                        val id = info.getJSONObject(i).getString("id")
                        val fullName = info.getJSONObject(i).getString("name")
                        val dob = info.getJSONObject(i).getString("dob")
                        val sex = info.getJSONObject(i).getString("sex")
                        val addressContact =
                            info.getJSONObject(i).getJSONObject("address_entities")
                        val addressContactStreet = addressContact.getString("street")
                        val wardName = addressContact.getString("ward")
                        val districtName = addressContact.getString("district")
                        val provinceName = addressContact.getString("province")
                        updateInfoFromImage(
                            id,
                            fullName,
                            dob,
                            addressContactStreet,
                            wardName,
                            districtName,
                            provinceName,
                            sex
                        )
                    }
                } else {
                    // Bodies that match no marker are logged and reported with a message built
                    // around the selected type label, and the form stays as it was.
                    Log.d("errorKYC", state.response.data())
                    Toast.makeText(
                        requireContext(),
                        "${getString(R.string.IHP_UNABLE_READ_1)} ${requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text} ${
                            getString(
                                R.string.IHP_UNABLE_READ_2
                            )
                        }",
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
                // The setText calls have already run the field watchers; these calls then refresh
                // completeness and clear errors on the prefilled location fields.
                checkRequiredFillViewPager()
                validationInformation()
                return true
            }

            is State.Loading -> {
                progressBar(state.boolean)
                Log.d("teststate", "loading")
            }
            is State.Error -> {
                Log.d("errorupload", state.message.toString())
                Toast.makeText(
                    requireContext(),
                    getString(R.string.IHP_ERROR_OCCUR),
                    Toast.LENGTH_LONG
                ).show()
                return false
            }
            else -> {}
        }
        // Reached only by Loading and unlisted states, since Success and Error return earlier.
        return false
    }

    /**
     * Observes the upload with this fragment as owner; on each Success the front preview is
     * cleared and the stored link is loaded into it.
     */
    internal fun uploadImage(
        body: MultipartBody.Part
    ) {
        locationViewModel.uploadImageServer(body).observe(
            this,
            Observer {
                if (handleStateUpImage(it)) {
                    val id = requireView().findViewById<ImageView>(R.id.ivFront)
                    id?.setImageDrawable(null)
                    requireView().findViewById<ImageView>(R.id.ivFront).loadImage(filePhotoFront)
                }
            }
        )
    }

    /**
     * Empty strings mean "not provided" and leave that field as it is, except sex, where empty
     * clears the gender choice. Setting EditText text fires the same watchers as typing, so the
     * ID, name and street are validated as if entered. Locations get names only, and cityCode,
     * districtCode and wardCode keep their previous values.
     */
    private fun updateInfoFromImage(
        id: String,
        fullName: String,
        dob: String,
        addressContactStreet: String,
        wardName: String,
        districtName: String,
        cityName: String,
        sex: String
    ) {
        if (id != "") {
            requireView().findViewById<SyrovelEditText>(R.id.etID)?.setText(id)
        }
        if (fullName != "") {
            requireView().findViewById<SyrovelEditText>(R.id.etFullName)?.setText(fullName)
        }
        if (dob != "") {
            requireView().findViewById<SyrovelTextView>(R.id.tvTime)?.setText(dob)
            // dobPicked comes straight from the parsed text through Times.convertDateToMilis,
            // without the age range check that the date picker applies.
            dobPicked = Times.convertDateToMilis(dob)
        }

        if (cityName != "") {
            requireView().findViewById<SyrovelTextView>(R.id.etCityContact)?.setText(cityName)
            // The parameter shadows the field, hence this. for the stored name; district and ward
            // work the same way.
            this.cityName = cityName
        }
        if (districtName != "") {
            requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact)?.setText(districtName)
            this.districtName = districtName
        }
        if (wardName != "") {
            requireView().findViewById<SyrovelTextView>(R.id.etWardContact)?.setText(wardName)
            this.wardName = wardName
        }
        if (sex != "") {
            // A sex value containing "NAM" checks the male button and any other non-empty value
            // checks the female one; the radio listener then updates gender.
            if (sex.contains("NAM")) {
                requireView().findViewById<RadioGroup>(R.id.rdGroupGender).check(R.id.rdGenderMale)
            } else {
                requireView().findViewById<RadioGroup>(R.id.rdGroupGender).check(R.id.rdGenderFemale)
            }
        } else {
            requireView().findViewById<RadioGroup>(R.id.rdGroupGender).clearCheck()
        }
        if (addressContactStreet != "") {
            requireView().findViewById<SyrovelEditText>(R.id.etAddress)?.setText(addressContactStreet)
        }
    }

    private fun datePickerDialog() {
        val tvTotal: SyrovelTextView = requireView().findViewById(R.id.tvTime)
        // An empty field opens the picker on today. Otherwise the shown text is parsed as
        // day/month/year and must split into three numeric parts for the indexing and toInt calls
        // below.
        if (tvTotal.text.toString().isEmpty())
            c = Calendar.getInstance()
        else {
            c = Calendar.getInstance()
            val dob = requireView().findViewById<SyrovelTextView>(R.id.tvTime)?.text.toString()
            // Stored date text is day/month/year
            val dobSplit = dob.split("/")
            val day = dobSplit[0]
            val month = dobSplit[1]
            val year = dobSplit[2]
            c.set(Calendar.YEAR, year.toInt())
            // Calendar months are zero-based, so a shown month of 3 becomes 2.
            c.set(Calendar.MONTH, month.toInt() - 1)
            c.set(Calendar.DATE, day.toInt())
        }
        // The callback formats the shown date, converts the pick to milliseconds with
        // Times.newInstance, applies the age rule, clears satisfied errors and recomputes
        // completeness.
        val datePicker = DatePickerDialog(
            requireContext(), -1,
            { _, year, month, dayOfMonth ->
                tvTotal.text = Strings.formatDate(dayOfMonth, month, year)
                val ageUser = Times.newInstance(year, month, dayOfMonth).timeInMillis
                validateAge(year, ageUser)
                validationInformation()
                checkRequiredFillViewPager()
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DATE)
        )

        datePicker.show()
    }

    private fun validateAge(year: Int, ageUser: Long) {
        // Age is the difference of calendar years only, ignoring month and day. A birth year 18
        // years back is accepted even before the birthday, while 17 or 61 years back is rejected.
        val ageFinal = Calendar.getInstance().get(Calendar.YEAR) - year
        if (ageFinal < 18 || ageFinal > 60) {
            dobPicked = 0
            tvErrorDob.visible()
            tvErrorDob.text = resources.getString(R.string.IHP_INVALID_DOB)
        } else {
            // Only a valid age sets dobPicked; an invalid pick clears it to 0.
            dobPicked = ageUser
            tvErrorDob.gone()
        }
    }

    /**
     * The required set is full name, ID, mobile, street, photo link, an accepted date and a job;
     * gender, city, district, ward and blood type are not part of it. The result is passed to
     * checkFullFieldCallback and also returned.
     */
    private fun checkRequiredFillViewPager() : Boolean {
        return if (
            fullName != "" && id != "" &&
            mobilePhone != "" && validAddress != "" &&
            filePhotoFront != "" && dobPicked != 0L &&
            etJob.text.toString().isNotEmpty()
        ) {
            checkFullFieldCallback(true)
            true
        } else {
            checkFullFieldCallback(false)
            false
        }
    }

    /**
     * Each call observes a fresh lookup with this fragment as owner; the contact and permanent
     * variants differ only in which handler receives the result.
     */
    private fun getApiDistrict(item: City) {
        locationViewModel.getDistrict(item.cityCode).observe(this, Observer {
            handleStateGetDistrict(it)
        })
    }


    private fun getApiDistrictPermanent(item: City) {
        locationViewModel.getDistrict(item.cityCode).observe(this, Observer {
            handleStateGetDistrictPermanent(it)
        })
    }

    private fun getApiWard(item: District) {
        locationViewModel.getWard(item.districtCode).observe(this, Observer {
            handleStateGetWard(it)
        })
    }

    private fun getApiWardPermanent(item: District) {
        locationViewModel.getWard(item.districtCode).observe(this, Observer {
            handleStateGetWardPermanent(it)
        })
    }

    private fun handleStateGetDistrict(state: State) {
        when (state) {
            is State.Success -> {
                // On success the contact district and ward state is cleared before the new list is
                // stored, then the district field is unlocked; Error and other states change
                // nothing.
                resetListDistrict(type = 1)
                listDistrict = JSON.decodeToList(state.response.data(), Array<District>::class.java)
                etDistrictContact.enableTextView()
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
            else -> {}
        }
    }

    private fun handleStateGetDistrictPermanent(state: State) {
        when (state) {
            is State.Success -> {
                resetListDistrict(type = 2)
                listDistrictPermanent = JSON.decodeToList(state.response.data(), Array<District>::class.java)
                etDistrictPermanent.enableTextView()
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
            else -> {}
        }
    }

    /**
     * Clears one address's district and ward lists and texts and locks its ward and street fields.
     * Type 1 touches contact views only, so names already mirrored into the permanent fields stay.
     */
    private fun resetListDistrict(type: Int) {
        when (type) {
            1 -> {
                listDistrict = emptyList()
                listWard = emptyList()
                etWardContact.disableTextView()
                etAddress.disableEditText()
                etDistrictContact.text = ""
                etWardContact.text = ""
            }
            2 -> {
                listDistrictPermanent = emptyList()
                listWardPermanent = emptyList()
                etWardPermanent.disableTextView()
                etPermanentAddress.disableEditText()
                etDistrictPermanent.text = ""
                etWardPermanent.text = ""
            }
        }
    }

    /**
     * Clears one address's ward list and text, unlocks its ward field and locks its street until a
     * ward is picked.
     */
    private fun resetListWard(type: Int) {
        when (type) {
            1 -> {
                listWard = emptyList()
                etWardContact.text = ""
                etWardContact.enableTextView()
                etAddress.disableEditText()
            }
            2 -> {
                listWardPermanent = emptyList()
                etWardPermanent.text = ""
                etWardPermanent.enableTextView()
                etPermanentAddress.disableEditText()

            }
        }
    }

    /**
     * Success replaces listCity; an error shows a generic message and leaves the list as it was.
     */
    private fun handleStateGetCityList(state: State) {
        when (state) {
            is State.Success -> {
                listCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {
                Toast.makeText(requireContext(), getString(R.string.IHP_ERROR_OCCUR), Toast.LENGTH_LONG).show()
            }
            else -> {}
        }
    }

    /**
     * Same order as the district handler: reset first, then store the new list and unlock the
     * field.
     */
    private fun handleStateGetWard(state: State) {
        when (state) {
            is State.Success -> {
                resetListWard(type = 1)
                listWard = JSON.decodeToList(state.response.data(), Array<Ward>::class.java)
                etWardContact.enableTextView()
            }
            is State.Loading ->{
                progressBar(state.boolean)
            }
            is State.Error -> {}
            else -> {}
        }
    }

    private fun handleStateGetWardPermanent(state: State) {
        when (state) {
            is State.Success -> {
                resetListWard(type = 2)
                listWardPermanent = JSON.decodeToList(state.response.data(), Array<Ward>::class.java)
                etWardPermanent.enableTextView()
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
            else -> {}
        }
    }

    private fun dialogJob() {
        val dialogJob = DialogJob(
            requireContext(),
            Strings.sortInVietnamese(Constants.jobList),
            resources.getString(R.string.IHP_TITLE_ENTER_JOB)
        )
        // Jobs come from Constants.jobList sorted with Strings.sortInVietnamese. Picking one hides
        // the job error but does not rerun checkRequiredFillViewPager, so the callback reflects
        // the job only at the next check.
        dialogJob.setClickView { item, _ ->
            etJob.text = item
            if (etJob.text.isNotEmpty()) {
                tvErrorJob.gone()
            }
        }
        dialogJob.show()
    }

    /**
     * Gathers the full registration from the pager: this step's payload, the answers from page 1,
     * and the event and time from page 0.
     */
    private fun getDataToSubmit() {
        val pager = activity?.findViewById<ViewPager>(R.id.viewPagerRegister)
        // The pager's adapter must be a MainViewPagerAdapter holding the step 1, 2 and 3 fragments
        // at positions 0, 1 and 2, or the casts here and below throw.
        val adapter = pager?.adapter as MainViewPagerAdapter
        val fragmentAync = adapter.getFragmentAt(2)
        val fragmentPoll = adapter.getFragmentAt(1)
        val fragmentTime = adapter.getFragmentAt(0)
        // Encoding and then decoding yields a UserSubmitPublic that the other steps' data can be
        // written into; a null decode skips submission.
        val userSubmitPublic = JSON.decode((fragmentAync as RegisterStep3Fragment).getInformationPublic(), UserSubmitPublic::class.java)
        val answer = (fragmentPoll as RegisterStep2Fragment).getAnswerFromList()
        userSubmitPublic?.userAnswer = answer
        
        val fragmentStep1 = fragmentTime as RegisterStep1Fragment
        // event is kept on the fragment because handleStateSubmit needs its start and end times
        // after the request completes.
        event = fragmentStep1.getUserEvent()
        val donateTime = fragmentStep1.getUserTime()

        userSubmitPublic?.donateDate = event.donateDate
        userSubmitPublic?.donatePlace = event.donatePlace
        userSubmitPublic?.tour = event.donateId
        userSubmitPublic?.donateTime = donateTime
        Log.d("donatetime", donateTime)
        if (userSubmitPublic != null) {
            submitInformation(userSubmitPublic)
        }
    }

    private fun submitInformation(userSubmitPublic: UserSubmitPublic) {
        registerBloodDonationViewModel.createPublicDonation(userSubmitPublic).observe(this, Observer {
            handleStateSubmit(it)
        })
    }

    /**
     * Success navigates to the form screen with the response data re-encoded plus the event's
     * start and end times. An error message equal to "BDREQUEST_4001" shows IHP_USED_ID, and any
     * other error shows a generic message.
     */
    private fun handleStateSubmit(state: State) {
        when (state) {
            is State.Success -> {
                val bundle = bundleOf(
                    "PUBLIC_FORM" to JSON.encode(state.response.getData()),
                    "TIME_START" to event.donateTimeStart,
                    "TIME_END" to event.donateTimeEnd
                )
                findNavController().navigate(R.id.action_registerBloodDonationFragment_to_BloodDonationFormFragment, bundle)
            }
            is State.Loading -> {
                progressBar(state.boolean)
            }
            is State.Error -> {
                Log.d("errorSubmit", state.message.toString())
                if (state.message.toString() == "BDREQUEST_4001") {
                    Toast.makeText(requireContext(), getString(R.string.IHP_USED_ID), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), getString(R.string.IHP_ERROR_SOMETHING), Toast.LENGTH_SHORT).show()
                }
            }
            else -> {}
        }
    }

    // Rh code: 1 for "+", 2 for "-", 0 when neither is present
    private fun splitRhType(bloodType: String) : Int {
        // Example: a label ending in "A-" has no '+' but has '-', giving 2; '+' is tested first.
        return if (bloodType.contains('+')) 1 else if(bloodType.contains("-")) 2 else 0
    }

    // ABO code read from the letters before the Rh sign: A = 1, B = 2, AB = 3, O = 4, otherwise 0
    private fun splitBloodType(bloodType: String) : Int {
        // The length guard keeps index length - 2 in range.
        if (bloodType.length < 2) return 0
        // Traced on labels ending in the Rh sign: "AB+" has 'B' before the sign and 'A' before
        // that, giving 3; "B-" has 'B' but only length 2, giving 2; "A+" gives 1 and "O-" gives 4;
        // any other character there gives 0.
        return if (bloodType[bloodType.length - 2] == 'B') if (bloodType.length >= 3 && bloodType[bloodType.length - 3] == 'A') 3 else 2 else if (bloodType[bloodType.length - 2] == 'A') 1 else if (bloodType[bloodType.length - 2] == 'O') 4 else 0
    }

    /**
     * Layout for this step; the synthetic view references used above resolve against it.
     */
    override fun initIdLayoutFragment(): Int = R.layout.fragment_register_step3
}
