package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.widget.LinearLayout
import android.widget.TextView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.util.Validation

class RegisterStep3Fragment : BaseFragment() {
    /**
     * These cached values hold the last input that passed validation. Every empty or rejected
     * input resets them to "", so a non-empty value always means the field is currently accepted.
     */
    private var checkGender = false
    internal var filePhotoFront = ""

    private var filePhotoBack = ""

    private var validAddress = ""

    private var fullName = ""

    private var id = ""

    private var mobilePhone = ""


    /**
     * This method only hides errors and restores normal backgrounds for fields that are now
     * filled. It never shows an error, so fields that are still missing keep whatever state they
     * already had.
     */
    private fun validationInformation() {
        if (checkGender) requireView().findViewById<TextView>(R.id.tvErrorGender).gone()

        if (filePhotoFront != "") {
            requireView().findViewById<TextView>(R.id.tvErrorPhotoFront).gone()
            requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash)
        }
        if (filePhotoBack != "") {
            requireView().findViewById<LinearLayout>(R.id.llFront).setBackgroundResource(R.drawable.bg_dash)
        }

        // The address pickers are checked by their displayed text, so any non-blank label counts
        // as filled.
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
     * Full name, address, phone and ID all follow the same contract. Empty input shows an "enter"
     * message but keeps the normal background. Rejected input shows an "invalid" message with the
     * error background. Accepted input is cached, clears the error and calls
     * checkRequiredFillViewPager(), and this is the only case that returns true.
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
            // checkRequiredFillViewPager() runs only after the cache has been updated, so it sees
            // the new value.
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
            // The street address is checked with the place-of-issue validator.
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

    private fun validatePhone(inputText: String): Boolean {
        when {
            // For the main phone, empty input is treated as a missing required field and shows a
            // message, unlike the optional contact phone below.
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
     * This contact phone is optional. Empty input clears any error and shows no message. It still
     * returns false, so false here can mean either "no value" or "invalid", and callers cannot
     * tell them apart from the result alone.
     */
    private fun validatePhoneContact(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvErrorPhoneContact).gone()
                requireView().findViewById<SyrovelEditText>(R.id.etPhoneContact).validBackground()
                return false
            }
            // Unlike the required fields, an accepted contact phone is not cached in a field. It
            // only triggers checkRequiredFillViewPager().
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
     * Email is optional in the same way as the contact phone. Empty input returns false without
     * showing an error.
     */
    private fun validateEmail(inputText: String): Boolean {
        when {
            inputText.isEmpty() -> {
                requireView().findViewById<TextView>(R.id.tvErrorEmail).gone()
                requireView().findViewById<SyrovelEditText>(R.id.etEmail).validBackground()
                return false
            }
            // A valid email neither caches the value nor calls checkRequiredFillViewPager(), so
            // changing it does not re-check the step's required fields.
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

    private fun validationID(inputText: String): Boolean {
        // The document type is chosen by comparing the label shown in tvTypeId with localized
        // string resources, so the label text must match those resources exactly. Any label other
        // than the ID-card and citizen-card strings falls through to the passport rules.
        when (requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text.toString()) {
            resources.getString(R.string.IHP_OPTION_ID_CARD) -> {
                // The empty branches of all three document types only change the message text and
                // keep the normal background. They do not toggle tvErrorID's visibility.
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
                // Passport is the fallback for every other label, including an empty one. Each
                // branch resets id to "" unless the input passes its own validator.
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

}
