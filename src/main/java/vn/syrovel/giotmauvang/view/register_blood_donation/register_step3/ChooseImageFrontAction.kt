/*
 * Handles a pick from the front-side image menu: index 0 opens the gallery and any other index
 * opens the camera. The chosen image's file is stored on the fragment as a multipart "image" part.
 * It is also re-encoded as a JPEG data URI. The text shown in tvTypeId decides whether that URI
 * goes to the passport or the ID-card upload. When handleStatePostImageFront accepts the result,
 * the fragment records the URI and uploads the stored multipart part. Only typeView 0 starts an
 * upload.
 */
package vn.syrovel.giotmauvang.view.register_blood_donation.register_step3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.mlsdev.rximagepicker.RxImagePicker
import com.mlsdev.rximagepicker.Sources
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.SyrovelTextView
import vn.syrovel.giotmauvang.util.DocumentHelper
import vn.syrovel.giotmauvang.util.Hash

internal class ChooseImageFrontAction(
    private val fragment: RegisterStep3Fragment,
    private val typeView: Int
) : Function2<String, Int, Unit> {
    override fun invoke(item: String, index: Int) {
        RxImagePicker.with(fragment.requireContext()).requestImage(
            if (index == 0)
                Sources.GALLERY
            else Sources.CAMERA
        ).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).subscribe { uri ->
            val filePath: String = DocumentHelper.getPath(fragment.requireContext(), uri)
            // DocumentHelper turns the picker's URI into a file path, which feeds both the
            // multipart part and the bitmap decode.
            val yourFile = File(filePath)
            // Set before any upload, so the later uploadImage(fragment.body!!) sends this picked
            // file.
            fragment.body = MultipartBody.Part.createFormData(
                "image", yourFile.getName(),
                RequestBody.create("image/*".toMediaTypeOrNull(), yourFile)
            )
            val bm: Bitmap = BitmapFactory.decodeFile(filePath)
            val baos: ByteArrayOutputStream
            baos = ByteArrayOutputStream()
            // Quality 100 re-encodes the decoded bitmap into JPEG bytes for the base64 payload.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos) //bm is the bitmap object
            val byteArrayImage = baos.toByteArray()
            // The prefix turns the encoded bytes into a data URI of the form
            // "data:image/jpeg;base64,<encoded>".
            val encodedImage: String = "data:image/jpeg;base64," + Hash.convertImageToBase64(
                byteArrayImage
            )
            // Exact match against the passport option text; any other label, such as an ID card,
            // takes the else branch.
            if (fragment.requireView().findViewById<SyrovelTextView>(R.id.tvTypeId).getText() == fragment.resources.getString(
                    R.string.IHP_OPTION_PASSPORT
                )
            ) {
                Log.d("teststate", "passPort")
                // For other typeView values the multipart part is still stored, but nothing is
                // uploaded.
                if (typeView == 0) {
                    fragment.locationViewModel.uploadImageUserPassPort(encodedImage)
                        .observe(fragment, androidx.lifecycle.Observer {
                            // Runs on each emission; only a result accepted by
                            // handleStatePostImageFront saves the URI and sends the multipart
                            // file.
                            if (fragment.handleStatePostImageFront(it)) {
                                fragment.filePhotoFront = uri.toString()
                                fragment.uploadImage(fragment.body!!)
                            }
                        })
                }
            } else {
                if (typeView == 0) {
                    Log.d("teststate", "IDCard")
                    fragment.locationViewModel.uploadImageUser(encodedImage)
                        .observe(fragment, androidx.lifecycle.Observer {
                            if (fragment.handleStatePostImageFront(it)) {
                                fragment.filePhotoFront = uri.toString()
                                fragment.uploadImage(fragment.body!!)
                            }
                        })
                }
            }

        }
    }
}
