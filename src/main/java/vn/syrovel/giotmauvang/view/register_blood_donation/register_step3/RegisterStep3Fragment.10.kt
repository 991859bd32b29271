package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.util.Log
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_register_step3.*
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogJob
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Events
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.Constants
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.RegisterStep1Fragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step2.RegisterStep2Fragment

class RegisterStep3Fragment : BaseFragment() {

    private val locationViewModel: LocationViewModel by lazy { LocationViewModel() }
    /**
     * Read before the first successful load, any of these lateinit lists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listCity: List<City>
    private lateinit var listDistrict: List<District>
    private lateinit var listDistrictPermanent: List<District>
    private lateinit var listWard: List<Ward>
    private lateinit var listWardPermanent: List<Ward>


    private var fullName: String? = null
    private var id2: String? = null
    private var mobilePhone: String? = null
    private var filePhotoFront = ""
    private var validAddress: String? = null
    /**
     * 0L means no valid date has been picked yet; checkRequiredFillViewPager treats it as missing.
     */
    private var dobPicked = 0L
    private lateinit var event: Events
    /**
     * A no-op by default, so the check can run before a listener is attached.
     */
    private var checkFullFieldCallback: (isFull: Boolean) -> Unit = {}
    private val registerBloodDonationViewModel = RegisterBloodDonationViewModel()
    
    private fun validateAge(year: Int, ageUser: Long) {
        // Age counts calendar years only, so a birth year exactly 18 years back passes even before
        // the birthday; 18 and 60 are both accepted.
        val ageFinal = Calendar.getInstance().get(Calendar.YEAR) - year
        if (ageFinal < 18 || ageFinal > 60) {
            tvErrorDob.visible()
            tvErrorDob.text = resources.getString(R.string.IHP_INVALID_DOB)
        } else {
            // Only a valid age updates dobPicked, so an invalid pick leaves the earlier value in
            // place.
            dobPicked = ageUser
            tvErrorDob.gone()
        }
    }

    private fun checkRequiredFillViewPager() : Boolean {
        // The callback runs on both paths, so the listener always gets the latest result.
        return if (
            fullName != "" && id2 != "" &&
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
                // Clears the old districts and wards before the new list is assigned, so wards
                // from the previous city cannot stay selectable.
                resetListDistrict(type = 1)
                listDistrict = JSON.decodeToList(state.response.data(), Array<District>::class.java)
                etDistrictContact.enableTextView()
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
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
        }
    }

    /**
     * Type 1 is the contact address and type 2 the permanent one; any other value does nothing.
     */
    private fun resetListDistrict(type: Int) {
        when (type) {
            1 -> {
                listDistrict = emptyList()
                listWard = emptyList()
                etWardContact.disableTextView()
                // The street field stays locked until a new ward is chosen, because the old ward
                // no longer belongs to the district.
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

    private fun resetListWard(type: Int) {
        when (type) {
            1 -> {
                listWard = emptyList()
                etWardContact.text = ""
                // A new district keeps the ward picker open but locks the street field until a
                // ward is picked.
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

    private fun handleStateGetCityList(state: State) {
        when (state) {
            is State.Success -> {
                listCity = JSON.decodeToList(state.response.data(), Array<City>::class.java)
            }
            is State.Loading -> progressBar(state.boolean)
            is State.Error -> {}
        }
    }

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
        }
    }

    private fun dialogJob() {
        val dialogJob = DialogJob(
            requireContext(),
            Strings.sortInVietnamese(Constants.jobList),
            resources.getString(R.string.IHP_TITLE_ENTER_JOB)
        )
        dialogJob.setClickView { item, _ ->
            etJob.text = item
            // Hides the job error once a choice is made.
            if (etJob.text.isNotEmpty()) {
                tvErrorJob.gone()
            }
        }
        dialogJob.show()
    }

    private fun getDataToSubmit() {
        val pager = activity?.findViewById<ViewPager>(R.id.viewPagerRegister)
        val adapter = pager?.adapter as MainViewPagerAdapter
        // Assumes the adapter holds step 1, 2 and 3 at positions 0, 1 and 2; the casts below fail
        // if that order changes.
        val fragmentAync = adapter.getFragmentAt(2)
        val fragmentPoll = adapter.getFragmentAt(1)
        val fragmentTime = adapter.getFragmentAt(0)
        // Reads from the instance the adapter holds at position 2, which need not be this one.
        val userSubmitPublic = JSON.decode((fragmentAync as RegisterStep3Fragment).getInformationPublic(), UserSubmitPublic::class.java)
        val answer = (fragmentPoll as RegisterStep2Fragment).getAnswerFromList()
        userSubmitPublic?.userAnswer = answer
        
        val fragmentStep1 = fragmentTime as RegisterStep1Fragment
        // Set here before submitting, because the success handler reads donateTimeStart and
        // donateTimeEnd from it.
        event = fragmentStep1.getUserEvent()
        val donateTime = fragmentStep1.getUserTime()

        userSubmitPublic?.donateDate = event.donateDate
        userSubmitPublic?.donatePlace = event.donatePlace
        userSubmitPublic?.tour = event.donateId
        userSubmitPublic?.donateTime = donateTime
        Log.d("donatetime", donateTime)
        // If decoding yields null, nothing is submitted and no message is shown.
        if (userSubmitPublic != null) {
            submitInformation(userSubmitPublic)
        }
    }

    private fun submitInformation(userSubmitPublic: UserSubmitPublic) {
        registerBloodDonationViewModel.createPublicDonation(userSubmitPublic).observe(this, Observer {
            handleStateSubmit(it)
        })
    }

    private fun handleStateSubmit(state: State) {
        when (state) {
            is State.Success -> {
                // The destination reads these keys, so renaming one breaks the form screen.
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
                // This server code gets its own used-ID message; every other error gets the
                // generic one.
                if (state.message.toString() == "BDREQUEST_4001") {
                    Toast.makeText(requireContext(), getString(R.string.IHP_USED_ID), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(requireContext(), getString(R.string.IHP_ERROR_SOMETHING), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Rh code: 1 for "+", 2 for "-", 0 when neither is present
    private fun splitRhType(bloodType: String) : Int {
        return if (bloodType.contains('+')) 1 else if(bloodType.contains("-")) 2 else 0
    }

    // ABO code read from the letters before the Rh sign: A = 1, B = 2, AB = 3, O = 4, otherwise 0
    private fun splitBloodType(bloodType: String) : Int {
        // Expects the Rh sign as the last character, so the ABO letters sit just before it: "AB+"
        // gives 3, "A-" gives 1, "O+" gives 4.
        return if (bloodType[bloodType.length - 2] == 'B') if (bloodType[bloodType.length - 3] == 'A') 3 else 2 else if (bloodType[bloodType.length - 2] == 'A') 1 else if (bloodType[bloodType.length - 2] == 'O') 4 else 0
    }

    override fun initIdLayoutFragment(): Int = R.layout.fragment_register_step3
}
