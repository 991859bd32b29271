package vn.syrovel.giotmauvang.view.camera_qr_activity.qr_code

/**
 * RUNTIME retention is required for QRCodeGenerate to find the annotation through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class QRId(val value: String)
