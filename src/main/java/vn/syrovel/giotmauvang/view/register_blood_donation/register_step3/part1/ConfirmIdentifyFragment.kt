/*
 * Drives the identity step of a registration form: the user picks a document type, supplies a
 * photo of it, and the screen uploads that photo, sends it for text recognition and copies the
 * recognised fields into a UserSubmitPublic. A chosen image goes from chooseImageFront as a
 * multipart part to uploadImage, whose success handler stores the returned link and calls ocrImage
 * with a base64 copy; handleStatePostImageFront parses the result. Address names from that result
 * become codes in a fixed chain: the city list loaded at start, then a district request, then a
 * ward request, each started only when the previous name matched. The isComplete flag gates the
 * Continue button, which hands the gathered data to the page at adapter index 3 and reports
 * through the two callback properties set by the host.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part1

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager

import java.io.ByteArrayOutputStream
import java.io.File

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import org.json.JSONObject
import org.json.JSONTokener

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.base.viewmodel.ViewModelFactory
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.custom.gone
import vn.syrovel.giotmauvang.custom.loadImage
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.custom.visible
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.City
import vn.syrovel.giotmauvang.model.District
import vn.syrovel.giotmauvang.model.Gender
import vn.syrovel.giotmauvang.model.Image
import vn.syrovel.giotmauvang.model.TypeId
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.model.Ward
import vn.syrovel.giotmauvang.util.DocumentHelper
import vn.syrovel.giotmauvang.util.Hash
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.Strings
import vn.syrovel.giotmauvang.util.Times
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.LocationViewModel
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step3.part2.PersonalInformationFragment

class ConfirmIdentifyFragment : BaseFragment() {
    /**
     * Request code passed with the camera permission request in checkPermissionCamera.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    /**
     * Substring looked for in the recognised sex field; any non-empty value without it maps to
     * female in getGender.
     */
    private val MALE_STRING = "NAM"
    /**
     * Holds a TypeId type value; 0 means no type has been picked yet, and setIdentifyImage then
     * falls through to the passport placeholder.
     */
    private var typeOfIdentify = 0
    /**
     * Collects the recognised values and the uploaded image link; clearData does not reset it, and
     * sendData hands it over as it stands.
     */
    private var userSubmitPublic = UserSubmitPublic()

    private val locationViewModel: LocationViewModel by viewModels { ViewModelFactory(requireContext()) }
    /**
     * Multipart part built from the last picked file; it is set back to null when reading or
     * encoding that file throws.
     */
    private var body: MultipartBody.Part? = null
    private var imageUri: Uri? = null
    /**
     * First holds the local URI string of the picked image, then the server link once the upload
     * succeeds.
     */
    private var filePhotoFront = ""
    /**
     * Becomes true once the upload succeeds or the OCR request reports back; setUpNextPage only
     * advances when it is true.
     */
    var isComplete = false

    /**
     * Set by the host; invoked after the data has been handed to the next page.
     */
    var clickNextPage: () -> Unit = {}
    /**
     * Receives false while a new image is being processed or after an upload fails, and true once
     * the step can continue.
     */
    var checkFullFieldCallback: (Boolean) -> Unit = {}

    /**
     * Stays empty until the city request in initViewModel succeeds, so an OCR result that arrives
     * earlier matches no city.
     */
    private var listCityPermanent : List<City> = arrayListOf()
    private var listDistrictPermanent : List<District> = arrayListOf()
    private var listWardPermanent : List<Ward> = arrayListOf()

    /**
     * These three first hold place names from OCR; getCityCode, getDistrictCode and getWardCode
     * then overwrite them with the matching codes, or with "" when nothing matches.
     */
    private var cityCode = ""
    private var districtCode = ""
    private var wardCode = ""

    /**
     * Starts the city request as soon as the view model is set up, so the list is ready for later
     * OCR results; only Success changes anything.
     */
    override fun initViewModel() {
        locationViewModel.getCity().observe(this) {
            handleStateGetCityList(it)
        }
    }

    /**
     * Colours the "*" marker in both titles, tells the host the step is not complete, and shows
     * the document type selector again.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitleConfirmIdentify).setText(Strings.colorTitleWithBracket(getString(R.string.IHP_USER_CONTENT_CONFIRM_ID_NO), "*"), TextView.BufferType.SPANNABLE)
        checkFullFieldCallback.invoke(false)
        requireView().findViewById<View>(R.id.layoutSelect).visible()
        requireView().findViewById<TextView>(R.id.tvTitleSelectIdentify).setText(Strings.colorTitleWithBracket(getString(R.string.IHP_CHOOSE_ID_TYPE), "*"), TextView.BufferType.SPANNABLE)
    }

    /**
     * initView runs before clearData, so the selector is visible and the host has received false
     * before the image area resets to the placeholder.
     */
    fun reloadData() {
        initView()
        clearData()
    }

    /**
     * typeOfIdentify is reset to 0 first, so setIdentifyImage then shows the passport placeholder.
     */
    private fun clearData() {
        typeOfIdentify = 0
        body = null
        isComplete = false
        filePhotoFront = ""
        cityCode = ""
        districtCode = ""
        wardCode = ""
        setIdentifyImage()
    }

    /**
     * Each type option stores its TypeId value, hides the selector and shows that type's sample
     * image; picking a type does not clear an image that was already chosen.
     */
    override fun clickView() {
        requireView().findViewById<LinearLayout>(R.id.llSelectType1).onClick {
            typeOfIdentify = TypeId.ID.type
            requireView().findViewById<View>(R.id.layoutSelect).gone()
            requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_id_card)
        }
        requireView().findViewById<LinearLayout>(R.id.llSelectType2).onClick {
            typeOfIdentify = TypeId.CITIZEN.type
            requireView().findViewById<View>(R.id.layoutSelect).gone()
            requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_citizen_card)
        }
        requireView().findViewById<LinearLayout>(R.id.llSelectType3).onClick {
            typeOfIdentify = TypeId.PASSPORT.type
            requireView().findViewById<View>(R.id.layoutSelect).gone()
            requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_passport)
        }
        // Clears any error styling before opening the picker, so an old message does not stay on
        // screen while the new image is processed.
        requireView().findViewById<LinearLayout>(R.id.llUploadImage).onClick {
            handleStaticError(false, "")
            hideKeyBoard()
            chooseImageFront()
        }
        requireView().findViewById<Button>(R.id.btnContinue).onClick {
            setUpNextPage()
        }
    }

    /**
     * Clears both the loaded URL and the drawable before setting the placeholder, so an earlier
     * uploaded photo cannot remain; the button label goes back to the plain next text.
     */
    private fun setIdentifyImage() {
        requireView().findViewById<Button>(R.id.btnContinue).text = resources.getString(R.string.IHP_BUTTON_NEXT)
        requireView().findViewById<ImageView>(R.id.ivImageUploaded).loadImage("")
        requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageDrawable(null)
        when (typeOfIdentify) {
            TypeId.ID.type -> requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_id_card)
            TypeId.CITIZEN.type -> requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_citizen_card)
            else -> requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageResource(R.drawable.image_type_passport)
        }
    }

    /**
     *  Show UI For Case
     */
    private fun showErrorOCR(type: Int) {
        // Only cases 1 and 3 have text; any other value shows the error styling with an empty
        // message.
        var textErrorOCR = ""
        when (type) {
            1 -> {
                textErrorOCR = resources.getString(R.string.IHP_ERROR_OCR_CASE_1)
            }

            3 -> {
                textErrorOCR = resources.getString(R.string.IHP_ERROR_OCR_CASE_3)
            }
        }
        requireView().findViewById<TextView>(R.id.tvErrorUpload).visible()
        requireView().findViewById<TextView>(R.id.tvErrorUpload).text = textErrorOCR
        requireView().findViewById<LinearLayout>(R.id.llUploadImage).setBackgroundResource(R.drawable.bg_dash_error)
        requireView().findViewById<RelativeLayout>(R.id.rlNotice).setBackgroundResource(R.drawable.bg_border_color_delete_2_corners)
    }

    /**
     * Toggles the message and switches both backgrounds between the error and normal drawables;
     * the text argument is ignored when isError is false.
     */
    private fun handleStaticError(isError : Boolean, text: String) {
        if (isError) {
            requireView().findViewById<TextView>(R.id.tvErrorUpload).visible()
            requireView().findViewById<TextView>(R.id.tvErrorUpload).text = text
            requireView().findViewById<LinearLayout>(R.id.llUploadImage).setBackgroundResource(R.drawable.bg_dash_error)
            requireView().findViewById<RelativeLayout>(R.id.rlNotice).setBackgroundResource(R.drawable.bg_border_color_delete_2_corners)
        }
        else {
            requireView().findViewById<TextView>(R.id.tvErrorUpload).gone()
            requireView().findViewById<LinearLayout>(R.id.llUploadImage).setBackgroundResource(R.drawable.bg_dash)
            requireView().findViewById<RelativeLayout>(R.id.rlNotice).setBackgroundResource(R.drawable.bg_border_blue_primary_new_2_corners)
        }
    }

    /**
     * The ViewPager lookup only checks that the host activity holds vpAll; if it does not, nothing
     * is sent and no callback fires. When isComplete is false, the upload-image error is shown
     * instead.
     */
    private fun setUpNextPage() {
        if (isComplete) {
            activity?.findViewById<ViewPager>(R.id.vpAll)?.currentItem?.let {
                sendData()
                checkFullFieldCallback.invoke(true)
                clickNextPage.invoke()
            }
        } else {
            val textErrorOCR = resources.getString(R.string.IHP_ERROR_UPDATE_IMAGE)
            handleStaticError(true, textErrorOCR)
        }
    }

    /**
     *  API Call
     */
    private fun handleStateGetCityList(state: State) {
        // Only Success is acted on; a failed or pending city request leaves the list as it is.
        when (state) {
            is State.Success -> listCityPermanent =
                JSON.decodeToList(state.response.data(), Array<City>::class.java)

            is State.Loading -> { }

            is State.Error -> { }

            else -> {}
        }
    }

    //Select image from library or camera
    private fun chooseImageFront() {
        // When the permission is missing, it is requested and this tap opens nothing; the dialog
        // appears on a later tap once the camera permission has been granted.
        if (checkPermissionCamera()) {
            val choiceDialog = DialogBottom(requireContext(), listOf("Thư viện", "Camera"), "Cho\u0323n a\u0309nh")

            // Position 0 is the first label and opens the gallery; any other position opens the
            // camera.
            choiceDialog.setClickView { _, position ->
                val imageObservable = if (position == 0) RxImagePicker.with(requireContext()).requestImage(Sources.GALLERY)
                else RxImagePicker.with(requireContext()).requestImage(Sources.CAMERA)

                imageObservable.subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe { uri ->
                        try {
                            // The picked URI is resolved to a file path; both the multipart body
                            // and the base64 copy are read from that path.
                            val path = DocumentHelper.getPath(requireContext(), uri)
                            val file = File(path)
                            body = MultipartBody.Part.createFormData(
                                "image",
                                file.name,
                                file.asRequestBody("image/*".toMediaTypeOrNull())
                            )
                            // decodeFile returns null for an unreadable file; compress then
                            // throws, and the catch clears body and shows the upload error.
                            val bitmap = BitmapFactory.decodeFile(path)
                            val baos = ByteArrayOutputStream()
                            // The bitmap is re-encoded as JPEG at quality 100 whatever the source
                            // format was, which matches the data URI prefix added below.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                            val imageBytes = baos.toByteArray()
                            val encode64 =
                                "data:image/jpeg;base64," + Hash.convertImageToBase64(imageBytes)
                            imageUri = uri
                            image64 = encode64
                            // Until the upload and OCR finish, the host is told the step is
                            // incomplete, so it cannot move on with data from an earlier image.
                            isComplete = false
                            checkFullFieldCallback.invoke(isComplete)
                            filePhotoFront = imageUri.toString()
                            // body was assigned earlier in this same block, so the non-null
                            // assertion holds here.
                            uploadImage(body!!)
                        } catch (e: Exception) {
                            Log.e("ConfirmIdentityFragment", "${e.message}")
                            body = null
                            uploadImageFailed()
                        }
                    }
            }
            choiceDialog.show()
        }
    }

    /**
     * Only the camera permission is checked, even when the gallery is chosen afterwards.
     */
    private fun checkPermissionCamera(): Boolean {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
            return false
        }
        return true
    }

    //OCR Image
    private var image64 = ""
    private fun handleStatePostImageFront(state: State) {
        // enableContinue runs first for every state, including Loading and Error, so Continue
        // becomes active as soon as the OCR request reports anything.
        enableContinue()
        when (state) {
            is State.Success -> {
                // The response text must contain the keyword for the selected type. For example, a
                // response containing "cccd" while the ID type is selected falls through to the
                // final else and shows OCR error 1.
                if( state.response.data().contains("cmnd") && typeOfIdentify == TypeId.ID.type) {
                    val obj = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val data = obj.getJSONArray("data")
                    // Each element of data is applied in turn, so when there are several entries
                    // the last one's values are the ones kept.
                    for (i in 0 until data.length()) {
                        val id = data.getJSONObject(i).getString("id")
                        val name = data.getJSONObject(i).getString("name")
                        val dob = data.getJSONObject(i).getString("dob")
                        val address = data.getJSONObject(i).getJSONObject("address_entities")
                        val street = address.getString("street")
                        val ward = address.getString("ward")
                        val district = address.getString("district")
                        val province = address.getString("province")
                        // Sex is passed as an empty string for this card type, so getGender
                        // returns -1.
                        gatherPersonalInformation(id, name, dob, street, ward, district, province, "")
                    }
                }
                else if(state.response.data().contains("passport_number") && typeOfIdentify == TypeId.PASSPORT.type) {
                    val obj = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val data = obj.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        // Passport results carry no address, so every address part is empty: the
                        // permanent address becomes ", , , ", and getCityCode matches no city and
                        // hides the progress bar.
                        val id = data.getJSONObject(i).getString("passport_number")
                        val name = data.getJSONObject(i).getString("name")
                        val dob = data.getJSONObject(i).getString("dob")
                        val sex = data.getJSONObject(i).getString("sex")
                        gatherPersonalInformation(id, name, dob,"", "", "", "", sex)
                    }
                }
                else if(state.response.data().contains("cccd") && typeOfIdentify == TypeId.CITIZEN.type) {
                    val obj = JSONTokener(state.response.data()).nextValue() as JSONObject
                    val data = obj.getJSONArray("data")
                    for (i in 0 until data.length()) {
                        val id = data.getJSONObject(i).getString("id")
                        val name = data.getJSONObject(i).getString("name")
                        val dob = data.getJSONObject(i).getString("dob")
                        val sex = data.getJSONObject(i).getString("sex")
                        val address = data.getJSONObject(i).getJSONObject("address_entities")
                        val street = address.getString("street")
                        val ward = address.getString("ward")
                        val district = address.getString("district")
                        val province = address.getString("province")
                        gatherPersonalInformation(id, name, dob, street, ward, district, province, sex)
                    }
                }
                else{
                    // No lookup chain is started on this path, so the progress bar is hidden here.
                    hideProgressBar()
                    showErrorOCR(1)
                }
            }
            is State.Loading -> { }
            is State.Error -> {
                hideProgressBar()
                showErrorOCR(3)
            }
            else -> {}
        }
    }

    /**
     * Switches the label to the confirm text, sets isComplete and tells the host the step can
     * continue.
     */
    private fun enableContinue() {
        requireView().findViewById<Button>(R.id.btnContinue).text = resources.getString(R.string.IHP_BUTTON_CONFIRM)
        isComplete = true
        checkFullFieldCallback.invoke(true)
    }

    private fun gatherPersonalInformation(personalId : String, name : String, dob: String, street : String?, ward : String, district : String, city : String,
                                                  sex: String?){
        // The place names are stored in the code fields first; the lookup methods read them back
        // and replace them.
        districtCode = district
        wardCode = ward
        cityCode = city
        // Times.convertDateToMilis turns the recognised date string into the stored value.
        userSubmitPublic.dob = Times.convertDateToMilis(dob)
        userSubmitPublic.personalId = personalId
        userSubmitPublic.name = name
        userSubmitPublic.permanentAddress = "$street, $ward, $district, $city"
        userSubmitPublic.gender = getGender(sex)
        // Starts the lookup chain; every success or error handled along it ends with
        // hideProgressBar.
        getCityCode()
    }

    /**
     * Reads cityCode after getCityCode has replaced the name with a code.
     */
    private fun getApiDistrict() {
        locationViewModel.getDistrict(cityCode).observe(this) {
            handleStateGetDistrict(it)
        }
    }

    /**
     * Reads districtCode after getDistrictCode has replaced the name with a code.
     */
    private fun getApiWard() {
        locationViewModel.getWard(districtCode).observe(this) {
            handleStateGetWard(it)
        }
    }

    private fun handleStateGetWard(state: State) {
        when (state) {
            is State.Success -> {
                listWardPermanent = JSON.decodeToList(state.response.data(), Array<Ward>::class.java)
                // The ward code is resolved before the progress bar is hidden, which completes the
                // chain.
                getWardCode()
                hideProgressBar()
            }
            is State.Loading -> { }
            is State.Error -> {
                hideProgressBar()
            }
            else -> { }
        }
    }

    private fun handleStateGetDistrict(state: State) {
        when (state) {
            is State.Success -> {
                listDistrictPermanent = JSON.decodeToList(state.response.data(), Array<District>::class.java)
                Log.d("checklistDistrict", JSON.encode(listDistrictPermanent.toString()))
                getDistrictCode()
            }
            is State.Loading -> { }

            is State.Error -> {
                hideProgressBar()
            }
            else -> {}
        }
    }


    /**
     * Normalises the OCR ward name with Strings.convertToTitleCaseIteratingChars. It then takes
     * the first ward whose name matches on its own, with its type in front, or with "P " in front.
     * When nothing matches, "" is stored in both wardCode and perWardName.
     */
    private fun getWardCode() {
        val districtNameCode = Strings.convertToTitleCaseIteratingChars(wardCode)
        val ward = listWardPermanent.firstOrNull {
            Strings.compareNonVietnameseString(it.wardName, districtNameCode)
                    || Strings.compareNonVietnameseString(districtNameCode, "${it.type} ${it.wardName}")  || Strings.compareNonVietnameseString(districtNameCode, "P ${it.wardName}")
        }
        val code = ward?.wardCode?: ""
        wardCode = code
        userSubmitPublic.perWardName = code
    }

    /**
     * Uses the same matching as for wards but without the "P " form. A match starts the ward
     * request; no match stores "" and ends the chain by hiding the progress bar.
     */
    private fun getDistrictCode() {
        val districtNameCode = Strings.convertToTitleCaseIteratingChars(districtCode)
        val district = listDistrictPermanent.firstOrNull {
            Strings.compareNonVietnameseString(it.districtName, districtNameCode)
                    || Strings.compareNonVietnameseString(districtNameCode, "${it.type} ${it.districtName}")
        }
        val code = district?.districtCode?: ""
        districtCode = code
        userSubmitPublic.perDistrictName = code
        if(districtCode != "") getApiWard() else hideProgressBar()
    }

    /**
     * Only the plain city name is compared; the code, or "" when nothing matches, goes into both
     * cityCode and perCityName.
     */
    private fun getCityCode() {
        val cityName = Strings.convertToTitleCaseIteratingChars(cityCode)
        cityCode = listCityPermanent.firstOrNull { Strings.compareNonVietnameseString(it.cityName, cityName) }?.cityCode?: ""
        userSubmitPublic.perCityName = cityCode
        if(cityCode != "") {
            getApiDistrict()
        }
        else
            hideProgressBar()
    }


    /**
     * Returns -1 for null or "", MALE when the value contains MALE_STRING, and FEMALE otherwise;
     * for example, "NAM" gives MALE and any other non-empty text gives FEMALE.
     */
    private fun getGender(sex: String?): Int {
        var gender = -1
        if(sex != "" && sex != null) {
            gender = if (sex.contains(MALE_STRING))
                Gender.MALE.status
            else
                Gender.FEMALE.status
        }
        return gender
    }

    //Up load image
    internal fun uploadImage(body: MultipartBody.Part) {
        // The progress bar shown here stays up through the upload, OCR and address lookups until
        // one of their handlers hides it.
        showProgressBar()
        locationViewModel.uploadImageServer(body).observe(this) {
            handleStateUpImage(it)
        }
    }
    /**
     * isComplete is set before OCR starts, so Continue advances once the upload alone has
     * succeeded, even though the label still shows the next text.
     */
    private fun uploadImageSuccess(data: String) {
        isComplete = true
        // The server reply is decoded into an Image, and its link becomes both the displayed
        // picture and personalIdFront.
        val imageData = JSON.decode(data, Image::class.java)
        filePhotoFront = imageData?.link.toString()
        userSubmitPublic.personalIdFront = filePhotoFront
        requireView().findViewById<ImageView>(R.id.ivImageUploaded).setImageDrawable(null)
        requireView().findViewById<ImageView>(R.id.ivImageUploaded).loadImage(filePhotoFront)
        ocrImage()
    }

    /**
     * Passport images go to a separate OCR request, and both requests report to
     * handleStatePostImageFront. When there is no base64 copy or URI, the progress bar is hidden
     * and Continue is enabled without OCR.
     */
    private fun ocrImage() {
        if(image64.isNotEmpty() && imageUri != null) {
            if(typeOfIdentify != TypeId.PASSPORT.type) {
                locationViewModel.uploadImageUser(image64).observe(this) {
                    handleStatePostImageFront(it)
                }
            }
            else{
                locationViewModel.uploadImageUserPassPort(image64).observe(this) {
                    handleStatePostImageFront(it)
                }
            }
        }
        else{
            hideProgressBar()
            enableContinue()
        }
    }

    /**
     * Restores the type placeholder, shows upload error case 2 and reports the step as incomplete
     * to the host.
     */
    private fun uploadImageFailed() {
        setIdentifyImage()
        handleStaticError(true, resources.getString(R.string.IHP_ERROR_OCR_CASE_2))
        isComplete = false
        checkFullFieldCallback.invoke(false)
    }


    /**
     * Loading is ignored; Error hides the progress bar before the step is marked incomplete.
     */
    private fun handleStateUpImage(state: State) {
        when (state) {
            is State.Success -> uploadImageSuccess(state.response.data())

            is State.Loading -> { }

            is State.Error -> {
                hideProgressBar()
                uploadImageFailed()
            }
            else -> {}
        }
    }

    private fun sendData() {
        // The page at index 3 of the host ViewPager adapter is cast to PersonalInformationFragment
        // and receives the data and the selected type; the cast throws if the adapter or that page
        // is of another class.
        val page3 = ((activity?.findViewById<ViewPager>(R.id.vpAll)?.adapter as MainViewPagerAdapter).getFragmentAt(3) as PersonalInformationFragment)
        page3.loadData(userSubmitPublic, typeOfIdentify)
    }

    /**
     * Layout resource handed to BaseFragment for this screen.
     */
    override fun initIdLayoutFragment() = R.layout.fragment_confirm_identify
}
