/*
 * Drives the history and certificate screens from the Profile tab with simulated taps. Tests
 * switch accounts mid-run: first a new donor with no bookings or one booking, then the demo
 * account, whose history holds donated, done-by-system and postponed entries. login() replaces the
 * session while the same activity stays open. Statuses are read from the status text of the rows
 * laid out on screen, so the lists compare the labels the user sees. The certificate test fills
 * the add form through the gallery picker and its fields, then checks that the serial is required
 * and may not repeat.
 */
package vn.syrovel.giotmauvang.history

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.dialog.DialogBottom
import vn.syrovel.giotmauvang.view.blood_donation_certificate.AddCertificateFragment
import vn.syrovel.giotmauvang.view.blood_donation_certificate.BloodDonationCertificateFragment
import vn.syrovel.giotmauvang.view.donation_history.BloodResultAdapter
import vn.syrovel.giotmauvang.view.MainNavActivity
import java.io.File

/** Donation history, its detail and rating, the blood result and certificates. */
@RunWith(RobolectricTestRunner::class)
class DonationHistoryTest {
    /**
     * A getter, so the label is resolved through the app context on each read.
     */
    private val donated get() = label(R.string.IHP_DONATE_STT_DONATED)

    private fun status(row: View) = row.findViewById<TextView>(R.id.tvStatusDonationHistory).text.toString()
    /**
     * Only the rows that fit in the at-most 5000-pixel layout rows() gives are read.
     */
    private fun statuses(main: Activity) = rows(main.view(R.id.rvDonationHistory)).map(::status)

    /** Opens the detail of the first history row with [status]. */
    private fun detail(main: Activity, status: String) =
        tap(rows(main.view(R.id.rvDonationHistory)).first { status(it) == status }.findViewById(R.id.btnHistoryViewDetail))

    @Test
    fun historyListsTheDonationsAndEachChipFiltersByItsStatuses() {
        val main = AppRunner.startApp()
        newDonor()
        fromProfile(main, R.id.tvHistory)
        // A donor with no bookings gets the empty view.
        assertEquals(View.VISIBLE, main.view<View>(R.id.clNoDonationHistory).visibility)
        main.back()
        book()
        fromProfile(main, R.id.tvHistory)
        tap(main.view(R.id.tvFilterBooked))
        // After book(), the booked chip shows exactly one row: the new booking.
        assertEquals(listOf(label(R.string.IHP_DONATE_STT_BOOKED)), statuses(main))
        main.back()

        // The session switches to the demo account while the same activity stays open.
        login(DEMO, DEMO_PASSWORD)
        fromProfile(main, R.id.tvHistory)
        val bySystem = label(R.string.IHP_DONATE_STT_DONE_BY_SYSTEM)
        val postponed = label(R.string.IHP_DONATE_STT_TEMP_DELAY)
        assertTrue(statuses(main).containsAll(listOf(donated, bySystem, postponed)))
        tap(main.view(R.id.tvFilterDonated))
        // The donated chip covers two statuses, donated and done by system; the postponed chip
        // covers only the delay status.
        assertEquals(setOf(donated, bySystem), statuses(main).toSet())
        tap(main.view(R.id.tvFilterPostponed))
        assertEquals(setOf(postponed), statuses(main).toSet())
    }

    @Test
    fun detailIsRatedOnlyAfterTheDonationDateAndOpensTheBloodResult() {
        val main = AppRunner.startApp()
        newDonor()
        book()
        fromProfile(main, R.id.tvHistory)
        detail(main, label(R.string.IHP_DONATE_STT_BOOKED))
        // The booking is for a later day, so its detail has no rating block.
        assertEquals(View.GONE, main.view<View>(R.id.clRating).visibility)
        main.back()
        // Two backs: the detail, then the history list.
        main.back()

        login(DEMO, DEMO_PASSWORD)
        fromProfile(main, R.id.tvHistory)
        detail(main, donated)
        assertEquals(View.VISIBLE, main.view<View>(R.id.clRating).visibility)
        main.view<RatingBar>(R.id.rbRatingBar).rating = 4f
        main.view<EditText>(R.id.etRating).setText("Friendly staff")
        tap(main.view(R.id.btnSendRating))
        // Sending the rating hides the send button.
        assertEquals(View.GONE, main.view<View>(R.id.btnSendRating).visibility)

        // The examine-result row opens the blood result, whose first three items must read the
        // pass label, "A" and "+".
        tap(main.view<View>(R.id.layoutExamineResult).findViewById(R.id.textViewName))
        val result = (main.view<RecyclerView>(R.id.recyclerView1).adapter as BloodResultAdapter).currentList
        assertEquals(listOf(label(R.string.IHP_PASS), "A", "+"), result.take(3).map { it.mainContent })
        assertTrue(main.text(R.id.textViewContent).endsWith("Trung tâm Hiến máu Nhân đạo"))
        main.back()
        main.back()

        // Reopening the detail must show the rating and text sent above.
        detail(main, donated) // the rating is read back
        assertEquals(4f, main.view<RatingBar>(R.id.rbRatingBar).rating)
        assertEquals("Friendly staff", main.text(R.id.etRating))
    }

    /** Fills the add-certificate form (photo from the picker, the fields the profile leaves empty, [serial]) and saves. */
    private fun addCertificate(main: MainNavActivity, serial: String) {
        tap(main.view(R.id.llUploadImageCertificate))
        val picker = ShadowDialog.getLatestDialog() as DialogBottom
        tap(rows(picker.findViewById(R.id.rvListRandom))[0]) // "Thư viện": the gallery
        // A tiny file is written to the cache dir, and its file URI is handed to the activity as
        // the RESULT_OK answer to the request the gallery row started.
        val photo = File(context.cacheDir, "certificate.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Idling lets the app handle that result before the fields are filled.
        idle(2)
        mapOf(R.id.etAddressCertificate to "12 Le Loi, Quan 1", R.id.etReceptionFacility to "Cho Ray Hospital",
            R.id.etAmountOfBlood to "350", R.id.etSeriNumber to serial).forEach { (id, value) -> main.view<CustomInputField>(id).doAfterText().setText(value) }
        tap(main.view(R.id.btnSave))
    }

    /**
     * The error text lives in the tvError view inside the serial field.
     */
    private fun serialError(main: Activity) = main.view<View>(R.id.etSeriNumber).findViewById<TextView>(R.id.tvError).text.toString()

    @Test
    fun certificateIsAddedWithItsPhotoAndShowsInTheList() {
        val main = AppRunner.startApp()
        // CAMERA is granted up front on the application's shadow.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        login(DEMO, DEMO_PASSWORD)
        fromProfile(main, R.id.tvCertificate)
        tap(main.view(R.id.btnAddCertificate))
        addCertificate(main, "")
        // An empty serial is refused with the empty-serial error.
        assertEquals(label(R.string.IHP_SERIAL_NO_EMPTY), serialError(main))

        val serial = unique()
        // Only the serial is typed again, so this save relies on the form keeping the photo and
        // other fields from the refused attempt.
        main.view<CustomInputField>(R.id.etSeriNumber).doAfterText().setText(serial)
        tap(main.view(R.id.btnSave))
        // A saved certificate returns to the list, which must show the new serial.
        assertTrue(destination(main) is BloodDonationCertificateFragment)
        assertTrue(rows(main.view(R.id.rvCertificate)).any { it.findViewById<TextView>(R.id.tvSerial).text.toString() == serial })

        tap(main.view(R.id.btnAddCertificate)) // the same serial again is refused
        addCertificate(main, serial)
        assertEquals(label(R.string.IHP_SERIAL_NO_EXISTED), serialError(main))
        // The refused save stays on the add screen.
        assertTrue(destination(main) is AddCertificateFragment)
    }
}
