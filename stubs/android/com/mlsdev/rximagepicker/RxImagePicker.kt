// Stand-in for com.mlsdev.rximagepicker (not served here): only the members the app calls. It
// starts the system's gallery pick or camera capture from a headless fragment and emits the Uri
// the result brings.
package com.mlsdev.rximagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.io.File

enum class Sources { CAMERA, GALLERY }

class RxImagePicker private constructor(private val activity: FragmentActivity) {

    companion object {
        @JvmStatic
        fun with(context: Context) = RxImagePicker(context as FragmentActivity)
    }

    /**
     * Emits the picked image's Uri, on the main thread; nothing when the user cancels.
     */
    fun requestImage(source: Sources): Observable<Uri> {
        val fragment = PickerFragment()
        fragment.source = source
        activity.supportFragmentManager.beginTransaction().add(fragment, PickerFragment::class.java.name).commitNow()
        return fragment.result
    }

    class PickerFragment : Fragment() {
        var source = Sources.GALLERY
        val result: PublishSubject<Uri> = PublishSubject.create()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = if (source == Sources.CAMERA) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            else Intent(Intent.ACTION_PICK).setType("image/*")
            @Suppress("DEPRECATION")
            startActivityForResult(intent, 1)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (resultCode == Activity.RESULT_OK) {
                // Without an output Uri the camera returns only a small bitmap: it is saved to a file.
                (data?.data ?: (data?.extras?.get("data") as? Bitmap)?.let(::save))?.let { result.onNext(it) }
            }
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        private fun save(bitmap: Bitmap): Uri {
            val file = File(requireContext().cacheDir, "camera_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            return Uri.fromFile(file)
        }
    }
}
