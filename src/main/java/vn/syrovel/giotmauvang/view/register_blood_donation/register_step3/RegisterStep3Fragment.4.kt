package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.isVisible
import vn.syrovel.giotmauvang.custom.visible

class RegisterStep3Fragment : BaseFragment() {
    /**
     * Path of the front ID photo. Only an empty string is read as "no photo" when moving to the
     * next page.
     */
    var filePhotoFront: String? = null

    // Validates the step 3 form fields in order, scrolls to and flags the first field in error,
    // and submits the data when every field passes.
    private fun setUpNextPage() {
        // The photo check runs before and apart from the field chain, so a missing photo is the
        // only error shown on that tap, even if other fields are also blank.
        if (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text == resources.getString(R.string.IHP_OPTION_ID_CARD)) {
            // Only an empty string counts as a missing photo here; a null path passes this check.
            // Any other type label skips the photo check altogether.
            if (filePhotoFront == "") {
                // The x and y of the title view are relative to its parent. The scroll therefore
                // lands on the title only when the title sits directly in the scroll content.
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

        // This if/else-if chain stops at the first failing field, so at most one field is flagged
        // per tap. Only the final else can submit, which is why the branches without a return
        // still never submit.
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
            // The label of the chosen ID type is passed along so the full-name field's text case
            // matches the card type.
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
        } else {
            // This is the last gate after every form field passes. A false result leaves the
            // screen as it is and submits nothing.
            if(!checkRequiredFillViewPager()) return
            else {
                getDataToSubmit()
            }
        }
    }
}
