package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.ViewTooltip

/**
 * Holds the address choice lists for the two addresses. Contact and permanent addresses share one
 * city list but keep their own district and ward lists, so loading options for one address leaves
 * the other's untouched.
 */
class RegisterStep3Fragment : BaseFragment() {
    /**
     * The one tooltip that can be closed from here. The scroll listener below closes it; null
     * means there is nothing to close.
     */
    private var tooltip: ViewTooltip? = null
    private var listCity: MutableList<City> = mutableListOf()
    private var listDistrict: MutableList<District> = mutableListOf()
    private var listWard: MutableList<Ward> = mutableListOf()
    private var listDistrictPermanent: MutableList<District> = mutableListOf()
    private var listWardPermanent: MutableList<Ward> = mutableListOf()

    /**
     * Every listener here calls requireView(), which throws IllegalStateException when the
     * fragment has no view. Call this only while the view exists.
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
        requireView().findViewById<LinearLayout>(R.id.llFront).setOnClickListener {
            Log.d("dev", "type ${requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).text}")
            hideKeyBoard()
            // Index 0 marks the front-side image slot, and ivFront is the view that shows the
            // chosen picture.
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
        requireView().findViewById<SyrovelTextView>(R.id.etCityContact).setOnClickListener {
            hideKeyBoard()
            // Mode 1 means the contact address and mode 2 the permanent address. Both modes pick
            // from the same city list.
            dialogCity(listCity, 1)
        }
        requireView().findViewById<SyrovelTextView>(R.id.etCityPermanent).setOnClickListener {
            hideKeyBoard()
            dialogCity(listCity, 2)
        }
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictContact).setOnClickListener {
            hideKeyBoard()
            // Unlike dialogCity, the district and ward dialogs are returned to the caller and
            // shown here.
            dialogDistrict(listDistrict, 1).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etDistrictPermanent).setOnClickListener {
            hideKeyBoard()
            // Mode 2 gets the permanent district list, not the contact one, so the two addresses
            // can sit in different cities.
            dialogDistrict(listDistrictPermanent, 2).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etWardContact).setOnClickListener {
            hideKeyBoard()
            // toMutableList() gives the dialog its own copy, so edits to that list do not change
            // listWard. The district dialogs get the lists themselves.
            dialogWard(listWard.toMutableList(), 1).show()
        }
        requireView().findViewById<SyrovelTextView>(R.id.etWardPermanent).setOnClickListener {
            hideKeyBoard()
            // This copies listWardPermanent for the same reason as the contact ward list above.
            dialogWard(listWardPermanent.toMutableList(), 2).show()
        }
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

        // Each field below is checked again after every edit, including one that leaves it empty.
        // Each validator gets the field's whole current text, read back from the view rather than
        // from the Editable passed in.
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

}
