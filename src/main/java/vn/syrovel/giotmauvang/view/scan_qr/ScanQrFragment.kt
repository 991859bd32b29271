/*
 * Shows a two-coloured scan prompt and starts a QR scan when the scan image is tapped. initView
 * joins two string resources with a newline and colours each part. It then sets the result on
 * tvScan. The tap handler sets up a ZXing IntentIntegrator to capture with CameraActivity and then
 * launches it.
 */
package vn.syrovel.giotmauvang.view.scan_qr

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator

import kotlinx.android.synthetic.main.fragment_scan_qr.*

import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseFragment
import vn.syrovel.giotmauvang.custom.onClick
import vn.syrovel.giotmauvang.view.camera_qr_activity.CameraActivity

class ScanQrFragment : BaseFragment() {
    override fun initIdLayoutFragment(): Int {
        return R.layout.fragment_scan_qr
    }

    override fun initView() {
        //change color text "Click to scan" to blue
        val content = resources.getString(R.string.IHP_NOTE_SCAN_QR_CODE)
        val subText = "\n" + resources.getString(R.string.IHP_NOTE_CLICK_TO_SCAN)

        val spannable = SpannableString(content.plus(subText))

        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorText)),
            0, content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The second span starts at content.length + 1 so the newline is skipped. For example, a
        // 10-character content and a 4-character subText ("\n" plus 3 characters) colour indices
        // 11 to 14.
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorBlueMain)),
            content.length.plus(1), content.length.plus(subText.length),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvScan.text = spannable

        //event open camera
        onClick(ivScanQR) {
            val scanner = IntentIntegrator(requireActivity())
            scanner.setCaptureActivity(CameraActivity::class.java)
            // Decoding is limited to QR codes, orientation is locked, the prompt is empty and the
            // barcode image is not saved.
            scanner
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setOrientationLocked(true)
                .setPrompt("")
                .setBarcodeImageEnabled(false)
            scanner.initiateScan()
        }

    }

    override fun initViewModel() {

    }

    override fun clickView() {
        rlScan.setOnClickListener {

        }
    }
}
