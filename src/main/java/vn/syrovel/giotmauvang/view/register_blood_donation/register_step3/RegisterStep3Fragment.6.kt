package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.util.JSON

class RegisterStep3Fragment : BaseFragment() {
    private var checkGender: Boolean = false
    /**
     * Stays 0 and is sent as-is when no date has been picked.
     */
    private var dobPicked = 0L
    private var gender = 1
    var filePhotoFront: String? = null
    private var filePhotoBack: String? = null
    private var cityCode: String =""
    private var districtCode: String =""
    private var wardCode: String? =""
    private var perCityCode: String? =""
    private var perDistrictCode: String? =""
    private var perWardCode: String? =""
    private lateinit var fullAddress: String

    // build the user information as a JSON payload
    fun getInformationPublic(): String {
        val fullName = requireView().findViewById<SyrovelEditText>(R.id.etFullName).text.toString()
        val id = requireView().findViewById<SyrovelEditText>(R.id.etID).text.toString()
        // The value comes from the gender field, which only the listener installed in getGender
        // changes. Until a change is reported, the default of 1 is returned.
        val gender = getGender()
        // Blood group and Rh factor are both split from this one label.
        val bloodType = splitBloodType(requireView().findViewById<SyrovelTextView>(R.id.tvTypeBlood).text.toString())
        val rhType = splitRhType(requireView().findViewById<SyrovelTextView>(R.id.tvTypeBlood).text.toString())
        val occupation = requireView().findViewById<SyrovelTextView>(R.id.etJob).text.toString()
        // Only the email is lowercased; the other fields are sent as typed.
        val email = requireView().findViewById<SyrovelEditText>(R.id.etEmail).text.toString().lowercase()
        val phone = requireView().findViewById<SyrovelEditText>(R.id.etPhone).text.toString()
        val date = dobPicked
        // fullAddress is lateinit, so it must be assigned before this runs, or reading it throws
        // UninitializedPropertyAccessException.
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
        // Any text other than the ID card or citizen card label, including an empty field, is sent
        // as a passport.
        val idType = when (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> TypeId.ID.type
            resources.getString(R.string.IHP_OPTION_CITIZEN_CARD) -> TypeId.CITIZEN.type
            else -> TypeId.PASSPORT.type
        }
        val city = cityCode
        val district = districtCode
        val ward = wardCode
        // Levels are compared by displayed names, not codes, and each level is checked on its own.
        // A match copies the contact code into the stored permanent code. A mismatch keeps
        // whatever permanent code was stored before.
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
        val photoFront = filePhotoFront
        val photoBack = filePhotoBack

        // Arguments are positional, so this order must match the UserSubmitPublic constructor
        // parameters exactly.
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

        // Each call replaces any earlier listener on the group. The current selection is not read
        // here, so the returned field still holds the value from the last reported change.
        requireView().findViewById<RadioGroup>(R.id.rdGroupGender)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: RadioGroup, p1: Int) {
                    if (p0.checkedRadioButtonId == R.id.rdGenderMale) {
                        // Only the male button maps to 0. Any other id, including -1 when the
                        // group is cleared, maps to 1.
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
                // Changing the ID type clears the entered number, because it belongs to the
                // previous card type.
                requireView().findViewById<SyrovelEditText>(R.id.etID).setText("")
                requireView().findViewById<ImageView>(R.id.ivFront)
                    .setImageDrawable(null)
                requireView().findViewById<ImageView>(R.id.ivFront).loadImage(null)
                // Runs last, so the front placeholder is the image left showing.
                requireView().findViewById<ImageView>(R.id.ivFront)
                    .setImageResource(R.drawable.ic_image_front)
            }
        }.show()

    }

}
