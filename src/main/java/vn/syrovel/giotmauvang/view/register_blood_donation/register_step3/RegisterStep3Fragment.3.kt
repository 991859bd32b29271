package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.limitLength
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.ViewTooltip

class RegisterStep3Fragment : BaseFragment() {

    /**
     * Appends a " *" to each required field's title through Strings.colorTextView.
     * BufferType.SPANNABLE makes the TextView keep the text as a Spannable, so its spans can still
     * be changed after it is set.
     */
    private fun initNoticedText() {
        // requireView() throws IllegalStateException when called before the view is created or
        // after it is destroyed, so these helpers only work while the view exists.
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
     * Character limits per field: ID 12, full name 60, phone 10, contact phone 11, email 50, and
     * 80 for both addresses. The two phone fields use different limits.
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

    private var tooltip: ViewTooltip? = null
    /**
     * Each call builds a new tooltip below the given view and replaces the stored reference. It
     * asks for auto-hide after 1500 ms.
     */
    private fun showToolTip(s: String, view: View) {
        tooltip = ViewTooltip.on(this, view)
            .autoHide(true, 1500)
            .corner(30)
            .position(ViewTooltip.Position.BOTTOM)
            .text(s)
            .color(ContextCompat.getColor(requireContext(), R.color.colorBlueMain))
        // Safe call is needed because tooltip is a nullable var.
        tooltip?.show()
    }

    /**
     * The district and ward pickers and both address fields, contact and permanent, all start
     * disabled.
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

}
