/*
 * Runs the form for adding a blood donation certificate. It prefills name, ID and birthday from
 * the stored user record, checks each field as the user types, uploads a photo picked from the
 * gallery or camera, and submits the form. Each validator both marks its input field and copies
 * the accepted text into a private backing field, or clears that field when the text is rejected.
 * A successful image upload stores the returned link in url. Saving re-runs every validator in a
 * fixed order and sends a CertificateBinding built from the backing fields to CertificateViewModel
 * only when all of them pass.
 */
package vn.syrovel.giotmauvang.view.blood_donation_certificate

import android.Manifest
import android.app.DatePickerDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Calendar
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.custom.SyrovelHeader
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dialog.DialogBottomHint
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.CertificateBinding
import vn.syrovel.giotmauvang.model.Image
import vn.syrovel.giotmauvang.model.User
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.DocumentHelper
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.util.Validation
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel

/**
 * Supplies its layout through initIdLayoutFragment and does its setup in the initView and
 * clickView overrides; initViewModel is left empty because observers are attached per request in
 * uploadImage and handleSaveNewCertificate.
 */
class AddCertificateFragment : BaseFragment() {

    /**
     * Both view models are scoped to this fragment. Here LocationViewModel is used only for the
     * image upload.
     */
    private val certificateViewModel: CertificateViewModel by viewModels { ViewModelFactory(requireContext()) }
    private val locationViewModel: LocationViewModel by viewModels { ViewModelFactory(requireContext()) }
    /**
     * Decoded lazily on first access, from the JSON stored under "userInfo". The type is nullable,
     * and setUserData returns at once when it is null.
     */
    private val userInit: User? by lazy {
        JSON.decode(DataAccess.get("userInfo").toString(), User::class.java)
    }
    /**
     * Compared with the file extension after uppercasing, so "scan.jpg" and "scan.JPG" both match
     * "JPG".
     */
    private val acceptedFileType = listOf("JPG", "JPEG", "PNG")
    /**
     * The same request code is used by both permission requests.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Server error codes that handleErrorSaveNewCert matches against State.Error messages.
     */
    private val DUPLICATE_CERT = "CERT_4002"
    private val UPLOAD_CERT_FAILED = "CERT_4000"

    /**
     * Backing fields hold the last value accepted by the matching validator and are reset to empty
     * or 0 when a check fails. saveNewCertificate reads them only after validateAllParams has
     * refreshed them from the inputs.
     */
    private var name: String = ""
    private var id: String = ""
    private lateinit var c: Calendar
    /**
     * Birthday in epoch milliseconds; 0 means not set.
     */
    private var dob: Long = 0
    private var serie: String = ""
    /**
     * Link of the uploaded certificate image. An empty string means no usable upload, and
     * validateUrl blocks saving in that case.
     */
    private var url: String = ""
    private var address: String = ""
    private var reception: String = ""
    /**
     * Kept alongside bloodVolString, but only the string form goes into the CertificateBinding.
     */
    private var bloodVol: Int = 0
    private var bloodVolString: String = ""
    /**
     * Chooses the language of the network error text in handleStateUpImage.
     */
    private var isVietnamese = true
    /**
     * Multipart part built from the last picked image file.
     */
    var body: MultipartBody.Part? = null

    override fun initViewModel() {
    }

    override fun initView() {

        // Read before anything else so that later upload errors can be localised.
        isVietnamese = LocaleHelper.isVietnamese(requireContext())

        setUserData()

        // title
        val tit = requireView().findViewById<TextView>(R.id.tvTitleImageCertificate)
        // The asterisk passed in is coloured by Strings.colorTitleWithBracket. SPANNABLE keeps
        // those spans on the TextView.
        tit.setText(
            Strings.colorTitleWithBracket(
                getString(R.string.IHP_CERT_PHOTO), "*"
            ), TextView.BufferType.SPANNABLE
        )
    }

    /**
     * Copies each non-null user value into both its backing field and its input. Missing values
     * leave the field blank for the user to fill in.
     */
    private fun setUserData() {
        if (userInit == null) return
        if (userInit!!.name != null) {
            name = userInit!!.name.toString()
            requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate).setText(name)
        }
        if (userInit!!.personalId != null) {
            id = userInit!!.personalId.toString()
            requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate).setText(id)
        }
        if (userInit!!.dob != null) {
            // A stored dob of 0 counts as missing, so the birthday field stays empty.
            if (userInit?.dob != 0L) {
                try {
                    dob = userInit!!.dob!!
                } catch (e: NumberFormatException) {
                    Log.d("errorMapDOB", e.toString())
                }
                // Written as dd/MM/yyyy, the same format that datePickerDialog and
                // validateBirthday later split on "/".
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                    .setText(
                        Times.format(userInit?.dob, "dd/MM/yyyy")
                    )
            }
        }

    }

    override fun clickView() {
        // header back
        requireView().findViewById<SyrovelHeader>(R.id.headerCertificate).setBackClick_2 {
            navigationBack()
        }

        // hint
        requireView().findViewById<ImageView>(R.id.btnHint).onClick {
            hideKeyBoard()
            showHint()
        }

        // save new certificate
        requireView().findViewById<Button>(R.id.btnSave).onClick {
            hideKeyBoard()
            saveNewCertificate()
        }

        // birthday
        requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
            .setClickTextViewAction {
                // Clears any earlier birthday error before the picker opens. A new error can
                // appear only through validateBirthday.
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                    .looseError()
                hideKeyBoard()
                datePickerDialog()
            }

        // upload certificate image
        requireView().findViewById<LinearLayout>(R.id.llUploadImageCertificate).onClick {
            // Clears the previous upload error so a new pick starts from the normal dashed border.
            hideErrorUploadImage()
            hideKeyBoard()
            chooseImageFront()
        }

        // identity input
        requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Only afterTextChanged does any work. It rereads the field's own text rather than
                // using s, and validateIdentity updates id as well as the error state, so id
                // always holds the latest valid entry or an empty string.
                override fun afterTextChanged(s: Editable?) {
                    validateIdentity(requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate).text)
                }

            })

        // fullname input
        requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Same live-check pattern as the ID field, keeping name in step with the input.
                override fun afterTextChanged(s: Editable?) {
                    validateFullName(requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate).text)
                }

            })

        // address input
        requireView().findViewById<CustomInputField>(R.id.etAddressCertificate).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Same live-check pattern, keeping address in step with the input.
                override fun afterTextChanged(s: Editable?) {
                    validateAddress(requireView().findViewById<CustomInputField>(R.id.etAddressCertificate).text)
                }

            })

        // Reception Input
        requireView().findViewById<CustomInputField>(R.id.etReceptionFacility).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Same live-check pattern, keeping reception in step with the input.
                override fun afterTextChanged(s: Editable?) {
                    validateReceptionFacility(
                        requireView().findViewById<CustomInputField>(
                            R.id.etReceptionFacility
                        ).text
                    )
                }

            })

        //volume of blood
        requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Same live-check pattern, keeping bloodVol and bloodVolString in step with the
                // input.
                override fun afterTextChanged(s: Editable?) {
                    validateBloodVol(requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood).text)
                }

            })

        // serial number
        requireView().findViewById<CustomInputField>(R.id.etSeriNumber).doAfterText()
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Same live-check pattern, keeping serie in step with the input.
                override fun afterTextChanged(s: Editable?) {
                    validateSerialNumber(requireView().findViewById<CustomInputField>(R.id.etSeriNumber).text)
                }

            })

        // Registered with the fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigationBack()
        }

    }

    /**
     * Shows a two-button dialog warning that entered data will be lost. Only the confirm action
     * pops the back stack; otherwise the user stays on the form.
     */
    private fun navigationBack() {
        dialog2Button(
            R.drawable.ic_noted,
            resources.getString(R.string.IHP_LEAVE_PAGE),
            resources.getString(R.string.IHP_NOTE_LOST_INFO),
            resources.getString(R.string.IHP_BUTTON_CONFIRM)
        ) {
            findNavController().popBackStack()
        }
    }

    /**
     * Runs only when camera permission is already granted. Otherwise checkPermissionCamera sends
     * the request and returns false, so the user must tap again after granting. In the bottom
     * dialog, index 0 picks the gallery and any other index picks the camera.
     */
    private fun chooseImageFront() {
        if (checkPermissionCamera()) {
            val list = listOf(
                "Thư viện",
                "Camera",
            )
            val dialog = DialogBottom(requireContext(), list, "Cho\u0323n a\u0309nh")

            dialog.setClickView { _, i ->
                RxImagePicker.with(requireContext())
                    .requestImage(if (i == 0) Sources.GALLERY else Sources.CAMERA)
                    .subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe { uri: Uri ->

                        val realPathOfImage = DocumentHelper.getPath(requireContext(), uri)

                        // Shows the image error and uploads nothing when DocumentHelper cannot
                        // resolve a file path for the picked uri.
                        if (realPathOfImage == null) {
                            showErrorImageFile()
                            return@subscribe
                        }
                        val file = File(realPathOfImage)

                        body = MultipartBody.Part.createFormData(
                            "image", file.name, file.asRequestBody("image/*".toMediaTypeOrNull())
                        )

                        Log.d("checkbodyimage", JSON.encode(body).length.toString())
                        Log.d("checkbodyimage", JSON.encode(body))

                        // The upload starts only when the file passes the size and type checks.
                        // Otherwise checkImageSize has already shown the error.
                        if (checkImageSize(file)) uploadImage(body!!)
                    }
            }

            dialog.show()
        }
    }

    /**
     * Size is counted in whole KiB by integer division and rejected at 5120 KiB or more. For
     * example, 5,242,880 bytes gives 5120 and is rejected, while 5,242,879 bytes gives 5119 and
     * passes. The extension is then checked against acceptedFileType after uppercasing, so "a.png"
     * passes and "a.heic" fails. Every rejection path shows the image error before returning
     * false.
     */
    private fun checkImageSize(file: File): Boolean {
        try {
            val fileS = (file.length() / 1024).toString()
            val maxSize = Integer.parseInt(fileS)
            if (maxSize >= 5 * 1024) {
                showErrorImageFile()
                return false
            }

            if (acceptedFileType.contains(file.extension.uppercase())) {
                return true
            }
            showErrorImageFile()
            return false
        } catch (e: NumberFormatException) {
            showErrorImageFile()
        }
        return false
    }

    /**
     * Shows the invalid-image message with error backgrounds and scrolls the form to the upload
     * area.
     */
    fun showErrorImageFile() {
        showErrorUploadImage(getString(R.string.IHP_UPLOAD_IMAGE_INVALID))
        scrollToErrorField(requireView().findViewById(R.id.llUploadImageCertificate))
    }


    /**
     * Returns true only when permission was granted earlier. When it is missing, the request is
     * sent and false is returned at once, without waiting for the user's answer.
     */
    private fun checkPermissionCamera(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
        } else {
            return true
        }
        return false
    }

    /**
     * Follows the same pattern as checkPermissionCamera for ACCESS_MEDIA_LOCATION and reuses the
     * same request code.
     */
    private fun checkPermissionDownload(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_MEDIA_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Permission is not granted
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_MEDIA_LOCATION),
                MY_CAMERA_REQUEST_CODE
            )
        } else {
            return true
        }
        return false
    }

    /**
     * Resets the preview to the sample image, then observes the upload. Only a Success state,
     * which has already set url, loads the uploaded image into the preview.
     */
    fun uploadImage(body: MultipartBody.Part) {
        restoreImageAsDefault()
        locationViewModel.uploadImageServer(body).observe(this, Observer { state ->
            if (handleStateUpImage(state)) {
                // Clears the current drawable first so the sample does not stay visible while the
                // new image loads.
                requireView().findViewById<ImageView>(R.id.ivCertificateImageUploaded)
                    .setImageDrawable(null)
                requireView().findViewById<ImageView>(R.id.ivCertificateImageUploaded).loadImage(url)
            }
        })
    }

    /**
     * Shows the sample certificate drawable in place of any earlier upload, so a failed upload
     * leaves the placeholder visible.
     */
    private fun restoreImageAsDefault() {
        requireView().findViewById<ImageView>(R.id.ivCertificateImageUploaded).loadImage("")
        requireView().findViewById<ImageView>(R.id.ivCertificateImageUploaded)
            .setImageDrawable(null)
        requireView().findViewById<ImageView>(R.id.ivCertificateImageUploaded)
            .setImageResource(R.drawable.ic_certificate_sample)
    }

    /**
     * Returns true only for Success, after storing the returned image link in url. Loading only
     * toggles the progress bar. Error shows the message and clears url, so validateUrl blocks
     * saving until a later upload succeeds.
     */
    private fun handleStateUpImage(state: State): Boolean {
        return when (state) {
            is State.Success -> {
                val image = JSON.decode(state.response.data(), Image::class.java)
                url = image?.link.toString()
                true
            }
            is State.Loading -> {
                progressBar(state.boolean)
                false
            }
            is State.Error -> {

                // Replaces the message "Network" with a localised text chosen by isVietnamese. Any
                // other message is shown as it arrives.
                val errorString =
                    if (state.message.toString() == "Network") if (isVietnamese) "Lỗi mạng. Vui lòng thử lại." else "Network error. Please try again."
                    else state.message.toString()

                // Only the error text is shown here; the error backgrounds that
                // showErrorUploadImage applies are not set on this path.
                requireView().findViewById<TextView>(R.id.tvErrorUploadCertificateImage)
                    .visible()

                requireView().findViewById<TextView>(R.id.tvErrorUploadCertificateImage)
                    .setText(errorString)

                url = ""
                false
            }
            else -> false
        }
    }

    /**
     * Empty and invalid input get different messages, and both reset bloodVolString and bloodVol.
     * Only text accepted by Validation.validationBloodVol is stored, as both a string and an Int.
     */
    private fun validateBloodVol(text: String): Boolean {
        if (text.isEmpty()) {
            bloodVolString = ""

            bloodVol = 0
            requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood)
                .error(getString(R.string.IHP_BLOOD_VOLUME_EMPTY))
            return false
        } else {
            if (!Validation.validationBloodVol(text)) {
                bloodVolString = ""
                bloodVol = 0
                requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood)
                    .error(getString(R.string.IHP_BLOOD_VOLUME_INVALID))
                return false
            }

            bloodVolString = text
            bloodVol = text.toInt()
            requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood).looseError()
        }
        return true
    }

    /**
     * Same empty-or-invalid-or-store pattern as the other validators, using
     * Validation.validationSerialNumber, with serie as the backing field.
     */
    private fun validateSerialNumber(text: String): Boolean {
        if (text.isEmpty()) {
            serie = ""
            requireView().findViewById<CustomInputField>(R.id.etSeriNumber)
                .error(getString(R.string.IHP_SERIAL_NO_EMPTY))
            return false
        } else {
            if (!Validation.validationSerialNumber(text)) {
                serie = ""
                requireView().findViewById<CustomInputField>(R.id.etSeriNumber)
                    .error(getString(R.string.IHP_SERIAL_NO_INVALID))
                return false
            }

            serie = text
            requireView().findViewById<CustomInputField>(R.id.etSeriNumber).looseError()
        }
        return true
    }

    /**
     * Opens the picker at the date already in the field, or at today when the field is empty. For
     * example, "05/03/1990" splits into day 5, month index 2 (March, since Calendar months start
     * at 0) and year 1990. Picking a date writes it to the field and runs validateBirthday at
     * once, so dob is updated without waiting for save.
     */
    private fun datePickerDialog() {
        if (requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate).data.isEmpty()) {
            c = Calendar.getInstance()
        } else {
            c = Calendar.getInstance()
            val list =
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate).data.split(
                    "/"
                )
            val day = list[0]
            val month = list[1]
            val year = list[2]

            c.set(Calendar.YEAR, year.toInt())
            c.set(Calendar.MONTH, month.toInt() - 1)
            c.set(Calendar.DATE, day.toInt())
        }
        DatePickerDialog(requireContext(), -1, { _, year, month, dayOfMonth ->

            requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                .setText(Strings.formatDate(dayOfMonth, month, year))

            validateBirthday(requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate).data)

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show()

    }

    /**
     * The address uses the same Validation.validationPlaceOfIssue rule as the reception facility,
     * but has its own messages.
     */
    private fun validateAddress(text: String): Boolean {
        if (text.isEmpty()) {
            address = ""
            requireView().findViewById<CustomInputField>(R.id.etAddressCertificate)
                .error(resources.getString(R.string.IHP_ENTER_ADDRESS))
            return false
        } else {
            if (!Validation.validationPlaceOfIssue(text)) {
                address = ""
                requireView().findViewById<CustomInputField>(R.id.etAddressCertificate)
                    .error(resources.getString(R.string.IHP_ENTER_ADDRESS_INVALID))
                return false
            }
            address = text
            requireView().findViewById<CustomInputField>(R.id.etAddressCertificate).looseError()
            return true
        }
    }

    /**
     * Same rule as validateAddress, but writes to reception and uses the reception messages.
     */
    private fun validateReceptionFacility(text: String): Boolean {
        if (text.isEmpty()) {
            reception = ""
            requireView().findViewById<CustomInputField>(R.id.etReceptionFacility)
                .error(getString(R.string.IHP_BLOOD_RECEIVE_PLACE_EMPTY))
            return false
        } else {
            if (!Validation.validationPlaceOfIssue(text)) {
                reception = ""
                requireView().findViewById<CustomInputField>(R.id.etReceptionFacility)
                    .error(getString(R.string.IHP_BLOOD_RECEIVE_PLACE_INVALID))
                return false

            }
            reception = text
            requireView().findViewById<CustomInputField>(R.id.etReceptionFacility).looseError()
            return true
        }
    }

    /**
     * Checks the identity number with Validation.validationGeneralID and updates id the same way
     * the other validators update their backing fields.
     */
    private fun validateIdentity(text: String): Boolean {

        // id
        if (text.isEmpty()) {
            requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate)
                .error(resources.getString(R.string.IHP_ID_NO_EMPTY))
            id = ""

            return false
        } else {
            if (!Validation.validationGeneralID(text)) {
                id = ""

                requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate)
                    .error(resources.getString(R.string.IHP_ID_NO_INVALID))
                return false
            }

            id = text
            requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate).looseError()
        }
        return true
    }

    /**
     * Checks the name with Validation.validationFullName. name keeps only accepted text and is
     * empty otherwise.
     */
    private fun validateFullName(inputText: String): Boolean {
        if (inputText.isEmpty()) {
            name = ""
            requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate)
                .error(resources.getString(R.string.IHP_ENTER_FULL_NAME))

            return false
        } else {
            if (!Validation.validationFullName(inputText)) {
                name = ""
                requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate)
                    .error(resources.getString(R.string.IHP_INVALID_FULL_NAME))

                return false
            }
            name = inputText
            requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate).looseError()
        }
        return true
    }

    /**
     * Checks only that url is non-empty. Scrolling to the upload area is left to
     * validateAllParams.
     */
    private fun validateUrl(): Boolean {
        if (url.isEmpty()) {
            showErrorUploadImage(getString(R.string.IHP_UPLOAD_IMAGE_INVALID))
            return false
        } else {
            hideErrorUploadImage()
        }
        return true
    }

    /**
     * Sets the error text along with error-styled backgrounds on the upload box and the notice
     * box. hideErrorUploadImage restores the normal backgrounds.
     */
    private fun showErrorUploadImage(error: String) {
        requireView().findViewById<TextView>(R.id.tvErrorUploadCertificateImage).visible()
        requireView().findViewById<TextView>(R.id.tvErrorUploadCertificateImage)
            .setText(error)
        requireView().findViewById<LinearLayout>(R.id.llUploadImageCertificate)
            .setBackgroundResource(R.drawable.bg_dash_error)
        requireView().findViewById<RelativeLayout>(R.id.rlNoticeImageCertificate)
            .setBackgroundResource(R.drawable.bg_border_color_delete_2_corners)
    }

    private fun hideErrorUploadImage() {
        requireView().findViewById<TextView>(R.id.tvErrorUploadCertificateImage)
            .gone()
        requireView().findViewById<LinearLayout>(R.id.llUploadImageCertificate)
            .setBackgroundResource(R.drawable.bg_dash)
        requireView().findViewById<RelativeLayout>(R.id.rlNoticeImageCertificate)
            .setBackgroundResource(R.drawable.bg_border_blue_primary_new_2_corners)
    }

    /**
     * Builds the binding from the backing fields, which validateAllParams has just refreshed. The
     * arguments are positional, so their order must match CertificateBinding's constructor.
     */
    private fun saveNewCertificate() {
        if (validateAllParams()) {
            handleSaveNewCertificate(
                CertificateBinding(
                    serie, url, name, dob, id, address, reception, bloodVolString
                )
            )
        }
    }

    /**
     * On Success, shows a toast and leaves the screen. Loading and Error states are handled inside
     * handleSaveCertificateResponse.
     */
    private fun handleSaveNewCertificate(certificateBinding: CertificateBinding) {
        certificateViewModel.addUserCertificate(certificateBinding)
            .observe(this, Observer { state ->
                if (handleSaveCertificateResponse(state)) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.IHP_TOAST_ADD_SUCCESS),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    findNavController().popBackStack()
                }
            })
    }

    /**
     * Only Success returns true. Loading toggles the progress bar, and Error is passed to
     * handleErrorSaveNewCert.
     */
    private fun handleSaveCertificateResponse(state: State): Boolean {
        return when (state) {
            is State.Success -> {
                state.response.data()
                true
            }
            is State.Loading -> {
                progressBar(state.boolean)
                false
            }
            is State.Error -> {
                handleErrorSaveNewCert(state.message)
                false
            }
            else -> false
        }
    }

    /**
     * A duplicate-certificate code marks the serial field and scrolls to it. The upload-failed
     * code shows a generic toast. Any other message is shown raw, so a null message appears as
     * "Error :null".
     */
    private fun handleErrorSaveNewCert(message: String?) {
        when (message) {
            DUPLICATE_CERT -> {
                requireView().findViewById<CustomInputField>(R.id.etSeriNumber)
                    .error(getString(R.string.IHP_SERIAL_NO_EXISTED))
                scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etSeriNumber))
            }
            UPLOAD_CERT_FAILED -> {
                Toast.makeText(
                    requireContext(), getString(R.string.IHP_ERROR), Toast.LENGTH_SHORT
                )
                    .show()
            }
            else -> {
                Toast.makeText(
                    requireContext(), "Error :$message", Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Checks the image, ID, name, birthday, address, reception, blood volume and serial number in
     * that order, and stops at the first failure. Only that field shows an error and is scrolled
     * to, and the fields after it are not rechecked. Changing the order changes which error the
     * user sees first.
     */
    private fun validateAllParams(): Boolean {
        // url
        if (!validateUrl()) {
            scrollToErrorField(requireView().findViewById(R.id.llUploadImageCertificate))
            return false
        }

        // identity
        if (!validateIdentity(requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate).text)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etIdentifyCertificate))
            return false
        }

        // fullname
        if (!validateFullName(requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate).text)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etFullNameCertificate))
            return false
        }

        // birthday
        if (!validateBirthday(requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate).data)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate))
            return false
        }

        // address
        if (!validateAddress(requireView().findViewById<CustomInputField>(R.id.etAddressCertificate).text)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etAddressCertificate))
            return false
        }

        // reception
        if (!validateReceptionFacility(
                requireView().findViewById<CustomInputField>(
                    R.id.etReceptionFacility
                ).text
            )
        ) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etReceptionFacility))
            return false
        }

        // blood vol
        if (!validateBloodVol(requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood).text)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etAmountOfBlood))
            return false
        }

        // serial number
        if (!validateSerialNumber(requireView().findViewById<CustomInputField>(R.id.etSeriNumber).text)) {
            scrollToErrorField(requireView().findViewById<CustomInputField>(R.id.etSeriNumber))
            return false
        }

        return true
    }

    /**
     * Parses dd/MM/yyyy into a fresh Calendar that keeps the current time of day. For example,
     * "31/12/1990" sets dob to 31 Dec 1990 at the present clock time. A date later than now is
     * rejected, and in that case dob keeps its previous value.
     */
    private fun validateBirthday(bd: String): Boolean {
        // dob
        if (bd.isEmpty()) {
            requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                .error(getString(R.string.IHP_DOB_EMPTY))
            return false
        } else {
            try {
                val list = bd.split("/")
                val day = list[0]
                val month = list[1]
                val year = list[2]

                c = Calendar.getInstance()
                c.set(Calendar.YEAR, year.toInt())
                c.set(Calendar.MONTH, month.toInt() - 1)
                c.set(Calendar.DATE, day.toInt())

                val result = c.time

                if (result.after(Date(System.currentTimeMillis()))) {
                    requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                        .error(getString(R.string.IHP_DOB_INVALID))

                    return false
                } else {
                    dob = result.time
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                requireView().findViewById<CustomInputField>(R.id.etSelectBirthDayCertificate)
                    .error(getString(R.string.IHP_DOB_INVALID))

                return false
            }
        }
        return true
    }

    /**
     * view.x and view.y are relative to the view's parent, so the scroll lands on the field when
     * that parent is the scroll view's content.
     */
    private fun scrollToErrorField(view: View) {
        requireView().findViewById<ScrollView>(R.id.svAddCertificate)
            .smoothScrollTo(view.x.toInt(), view.y.toInt())
    }

    /**
     * Shows the certificate info text in a bottom dialog.
     */
    private fun showHint() {
        DialogBottomHint(requireContext(), getString(R.string.IHP_INFO), 1).show()
    }

    /**
     * Layout inflated for this fragment; every findViewById id above belongs to it.
     */
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_add_certificate
    }

}
