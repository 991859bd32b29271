package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import okhttp3.MultipartBody
import java.util.Calendar
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.ViewTooltip
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel

class RegisterStep3Fragment : BaseFragment() {
    /**
     * No-op by default, so initView can call it before a host assigns one.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}
    /**
     * Reading this or fullPermanentAddress before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fullAddress: String
    private lateinit var fullPermanentAddress: String
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    /**
     * The factory lambda calls requireContext(), so the first read of locationViewModel must
     * happen while the fragment is attached, or it throws.
     */
    private val locationViewModel by viewModels<LocationViewModel> { ViewModelFactory(requireContext()) }
    override fun initViewModel() {

        // With the fragment as owner, updates arrive only while it is at least STARTED, and the
        // observer is removed when it is destroyed.
        locationViewModel.city.observe(this, Observer {
            handleStateGetCityList(it)
        })

    }

    override fun initView() {
        // Reports the form as incomplete before any field is set up, so the host starts from a
        // not-ready state.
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
    private var c: Calendar? = null
    private var checkGender = false
    private var dobPicked: Long = 0
    private var event: Events? = null
    private var gender = 0
    private var tooltip: ViewTooltip? = null
    internal var filePhotoFront = ""
    private var filePhotoBack = ""
    private val MY_CAMERA_REQUEST_CODE = 100
    private lateinit var cityName: String
    private lateinit var districtName: String
    private lateinit var districtWithoutType: String
    private lateinit var wardName: String
    private var listCity: List<City> = arrayListOf()
    private var listDistrict: List<District> = arrayListOf()
    private var listDistrictPermanent: List<District> = arrayListOf()
    private var listWard: List<Ward> = arrayListOf()
    private var listWardPermanent: List<Ward> = arrayListOf()
    private var validAddress: String = ""

    private lateinit var perDistrictWithoutType: String
    private var cityPermanentName: String = ""
    private var districtPermanentName: String = ""
    private var wardPermanentName: String = ""
    private var fullName = ""
    private var id_2 = ""

    private var mobilePhone = ""
    private var cityCode = ""
    private var districtCode = ""
    private var wardCode = "00000"
    private var perCityCode = ""
    private var perDistrictCode = ""
    private var perWardCode = "00000"


}
