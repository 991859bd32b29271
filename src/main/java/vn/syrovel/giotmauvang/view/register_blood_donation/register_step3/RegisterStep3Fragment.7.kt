package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.util.Strings

class RegisterStep3Fragment : BaseFragment() {

    /**
     * Path of the back-side photo; null until set.
     */
    private var filePhotoBack: String? = null

    // Sets up the labels, hints and info-icon tooltips for the selected card type
    // (ID card, citizen card, passport).
    private fun setCaseTextByCard(textCard: String) {
        // Branches match the localized option strings, so textCard must be the exact displayed
        // text in the current locale. There is no else branch: unmatched text leaves labels, hints
        // and listeners as they were.
        when (textCard) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> {
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text = resources.getString(R.string.IHP_ENTER_FULL_NAME)
                requireView().findViewById<TextView>(R.id.tvErrorID).text = resources.getString(R.string.IHP_ENTER_ID_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etID).hint = resources.getString(R.string.IHP_PLCHDER_ID_NO)
                // BufferType.SPANNABLE keeps any spans in the result of Strings.colorTextView for
                // the title plus the " *" required marker.
                requireView().findViewById<TextView>(R.id.tvTitleId).setText(Strings.colorTextView(resources.getString(R.string.IHP_USER_ID_NO), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvTitleImageID).setText(Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_ID_PIC), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvFront).text = resources.getString(R.string.IHP_PLCHDER_ID_FRONT_CARD)
                requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).text = resources.getString(R.string.IHP_PLEASE_ENTER_ID_PICTURE)
                // setOnClickListener replaces any earlier listener, so calling this again for
                // another card type swaps the tooltips instead of stacking them. The lambda
                // re-resolves the view through requireView(), which throws if the fragment's view
                // has been destroyed.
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
                // The citizen card and passport branches share IHP_ENTER_USERNAME for the name
                // error, while the ID card branch uses IHP_ENTER_FULL_NAME.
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

            // Same set of views as the other branches. Keep all three in step so that switching
            // card type overwrites every label and listener.
            resources.getString(R.string.IHP_OPTION_PASSPORT) -> {
                requireView().findViewById<TextView>(R.id.tvErrorFullName).text = resources.getString(R.string.IHP_ENTER_USERNAME)
                requireView().findViewById<TextView>(R.id.tvErrorID).text = resources.getString(R.string.IHP_ENTER_PASSPORT_NO)
                requireView().findViewById<SyrovelEditText>(R.id.etID).hint = resources.getString(R.string.IHP_PLCHDER_PASSPORT_NO)
                requireView().findViewById<TextView>(R.id.tvTitleId).setText(Strings.colorTextView(resources.getString(R.string.IHP_USER_PASSPORT_NO), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvTitleImageID).setText(Strings.colorTextView(resources.getString(R.string.IHP_TITLE_UPLOAD_PASSPORT_PIC), " *"), TextView.BufferType.SPANNABLE)
                requireView().findViewById<TextView>(R.id.tvFront).text = resources.getString(R.string.IHP_PLCHDER_PASSPORT_PHOTO)
                // Only the passport branch assigns filePhotoBack, setting it to a single space, so
                // it is non-null and non-empty. Later picking another card type does not reset it,
                // so the value stays until something else overwrites it.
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
}
