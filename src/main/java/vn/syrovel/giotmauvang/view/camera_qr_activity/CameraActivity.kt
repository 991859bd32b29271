package vn.syrovel.giotmauvang.view.camera_qr_activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The capture screen ScanQrFragment hands to IntentIntegrator; its own class lets the manifest lock
 * it to portrait. The scan result goes back to the activity that started it.
 */
class CameraActivity : CaptureActivity()
