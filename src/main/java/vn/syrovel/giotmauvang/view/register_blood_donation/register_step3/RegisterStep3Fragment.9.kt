package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.Manifest
import android.app.DatePickerDialog
import android.content.pm.PackageManager
import android.util.Log
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import java.util.Calendar
import okhttp3.MultipartBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.SyrovelEditText
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.Image
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times

/**
 * Step-three form of blood donation registration. Fields can be typed in or filled from the
 * server's reading of an uploaded identity document image.
 */
class RegisterStep3Fragment : BaseFragment() {

    private val MY_CAMERA_REQUEST_CODE: Int

    internal var filePhotoFront: String? = null

    private lateinit var c: Calendar
    private var cityName: String? = null
    private var districtName: String? = null
    private var wardName: String? = null
    private var dobPicked: Long = 0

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
        // The chosen label text is written directly as the blood type value.
        dialogBloodType.setClickView { item, _ ->
            val tvTypeBlood: SyrovelTextView = requireView().findViewById(R.id.tvTypeBlood)
            tvTypeBlood.setText(item)
        }
        dialogBloodType.show()
    }

    private fun checkPermissionCamera(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous. Returning false here means the chooser is not shown on
            // this call.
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
            dialogChoose.setClickView(chooseImageFrontListener(typeView))
            dialogChoose.show()
        }
    }

    /**
     * Returns true only on Success, after storing the uploaded link in filePhotoFront. Loading
     * only toggles the progress bar and Error only logs.
     */
    private fun handleStateUpImage(it: State): Boolean {
        when (it) {
            is State.Success -> {
                Log.d("state11", it.response.data())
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
            }
        }
        return false
    }

    /**
     * Returns true only when the response matched the selected document type and its fields were
     * applied. Loading and Error both return false.
     */
    internal fun handleStatePostImageFront(state: State): Boolean {
        when (state) {
            is State.Success -> {
                var type: Int?
                val typeId = requireView().findViewById<SyrovelTextView>(R.id.tvTypeId)
                typeId.let {
                    // The document type comes from the shown label. Any text other than the ID
                    // card or citizen card strings counts as a passport.
                    if (it.text == resources.getString(R.string.IHP_OPTION_ID_CARD))
                        type = TypeId.ID.type
                    else
                        if (it.text == resources.getString(R.string.IHP_OPTION_CITIZEN_CARD)) {
                            type = TypeId.CITIZEN.type
                        } else {
                            type = TypeId.PASSPORT.type
                        }
                }
                // Parsing runs only when the response carries the key for the chosen document
                // type. Any mismatch, such as a passport image uploaded while ID card is selected,
                // falls to the toast branch and returns false.
                if (state.response.data().contains("cmnd") && type == TypeId.ID.type) {
                    Log.d("son112", state.response.data().toString())
                    Log.d("son112", "true")
                    val jsonObjectTmp = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val info: JSONArray = jsonObjectTmp.getJSONArray("data")
                    // Every entry in "data" is written to the same views, so with several entries
                    // the last one wins. org.json getString/getJSONObject throw JSONException when
                    // a key is missing.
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
                // Form checks rerun only after a successful parse. Failed reads return before
                // reaching them.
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
        }
        return false
    }

    internal fun uploadImage(
        body: MultipartBody.Part
    ) {
        getLocationViewModel().uploadImageServer(body).observe(
            this,
            Observer {
                // The old drawable is cleared before the new link loads, so a previous photo is
                // not left showing while the new one arrives.
                if (handleStateUpImage(it)) {
                    val id = requireView().findViewById<ImageView>(R.id.ivFront)
                    id?.setImageDrawable(null)
                    requireView().findViewById<ImageView>(R.id.ivFront).loadImage(filePhotoFront)
                }
            }
        )
    }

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
        // An empty value leaves the current field untouched, so a passport read keeps any address
        // already entered.
        if (id != "") {
            requireView().findViewById<SyrovelEditText>(R.id.etID)?.setText(id)
        }
        if (fullName != "") {
            requireView().findViewById<SyrovelEditText>(R.id.etFullName)?.setText(fullName)
        }
        if (dob != "") {
            requireView().findViewById<SyrovelTextView>(R.id.tvTime)?.setText(dob)
            // Keeps the numeric birth date in step with the text shown in tvTime.
            dobPicked = Times.convertDateToMilis(dob)
        }

        if (cityName != "") {
            requireView().findViewById<SyrovelTextView>(R.id.etCityContact)?.setText(cityName)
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
        // Unlike the other fields, an empty sex clears the gender choice. ID card reads always
        // pass "", so they reset gender. Any non-empty value without "NAM" selects female.
        if (sex != "") {
            if (sex.contains("NAM")) {
                requireView().findViewById<RadioGroup>(R.id.rdGroupGender).check(R.id.rbMale)
            } else {
                requireView().findViewById<RadioGroup>(R.id.rdGroupGender).check(R.id.rbFemale)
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
        // With no date entered, the picker opens on today's date.
        if (tvTotal.text.toString().isEmpty())
            c = Calendar.getInstance()
        else {
            c = Calendar.getInstance()
            val dob = requireView().findViewById<SyrovelTextView>(R.id.tvTime)?.text.toString()
            // Stored date text is day/month/year
            val dobSplit = dob.split("/")
            // Expects at least three "/"-separated numeric parts. Fewer parts throw
            // IndexOutOfBoundsException and non-digits throw NumberFormatException.
            val day = dobSplit[0]
            val month = dobSplit[1]
            val year = dobSplit[2]
            c.set(Calendar.YEAR, year.toInt())
            // The text month is 1-based and Calendar months are 0-based. For example "05/03/1990"
            // sets MONTH to 2.
            c.set(Calendar.MONTH, month.toInt() - 1)
            c.set(Calendar.DATE, day.toInt())
        }
        val datePicker = DatePickerDialog(
            requireContext(), -1,
            { _, year, month, dayOfMonth ->
                tvTotal.text = Strings.formatDate(dayOfMonth, month, year)
                val ageUser = Times.newInstance(year, month, dayOfMonth).timeInMillis
                // Age is checked first, then overall validation, then the required-field check,
                // each time a date is picked.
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
}
