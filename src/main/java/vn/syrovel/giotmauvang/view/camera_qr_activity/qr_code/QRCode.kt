/*
 * Holds the event ID that QRCodeGenerate fills from record 02.
 */
package vn.syrovel.giotmauvang.view.camera_qr_activity.qr_code

import java.io.Serializable

class QRCode: Serializable {

    @QRId("02")
    private var eventId: String? = null


    fun getEventId(): String? {
        return eventId
    }
}
