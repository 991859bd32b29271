package vn.syrovel.giotmauvang.registration

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.custom.MainViewPagerAdapter
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.landing.*
import vn.syrovel.giotmauvang.notification.api
import vn.syrovel.giotmauvang.view.MainNavActivity
import java.io.File
import java.util.Base64
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// The registration screens as a donor goes through them (other areas' hands: landing/Hands.kt, history/Donor.kt).

fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
fun Fragment.tap(id: Int, seconds: Long = 1) = tap(v<View>(id), seconds)
fun page(host: Fragment, i: Int) = (host.v<ViewPager>(R.id.vpAll).adapter as MainViewPagerAdapter).getFragmentAt(i)
fun day(d: LocalDate): String = d.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
fun tour(id: String) = api("GET", "tour/detail/$id")["data"].toString()

/** Presses "Book" on the landing tab's event card [card] (seed order T01..T05), which runs the entry check. */
fun MainNavActivity.bookCard(card: Int) = tap(bound(tab().v(R.id.rvNearPlace))[card].findViewById(R.id.btnBookAnAppointment), 3)

/** The message of the message dialog shown last. */
fun message() = text(shown<SmallDialogView>().window!!.decorView, R.id.tvMessage)

/** In the list dialog shown last, taps the row that reads [row]. */
fun choose(row: String) {
    val dialog = ShadowDialog.getLatestDialog()
    val list = dialog.findViewById<RecyclerView?>(R.id.rvPlace) ?: dialog.findViewById(R.id.rvListRandom)
    tap(rows(list).first { (it.findViewById<TextView?>(R.id.tvPlace) ?: it.findViewById(R.id.tvItem)).text.trim() == row })
}

/** Ticks "Có" (yes) for questions 1 (donated before) and 9 (agrees to the HIV test); the rest keep "Không". */
fun answer(questions: View) = listOf(11, 91).forEach { questions.findViewById<CheckBox>(it).performClick() }

/** The text a QR code image holds (the app writes UTF-8 bytes as ISO-8859-1). */
fun qr(image: ImageView): String {
    val bmp = (image.drawable as BitmapDrawable).bitmap
    val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
    val read = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))),
        mapOf(DecodeHintType.CHARACTER_SET to "ISO-8859-1", DecodeHintType.PURE_BARCODE to true)).text
    return String(read.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
}

/** The host's gallery answers the pick the image picker started with a small photo file. */
fun pickPhoto(activity: Activity) {
    val photo = File(context.cacheDir, "cccd-front.png") // a 1x1 PNG
    photo.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
    val pick = shadowOf(activity).nextStartedActivityForResult.intent
    check(pick.action == Intent.ACTION_PICK) { "started $pick" }
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
    idle(3)
}

/**
 * A guest from landing card [card] to the personal information page: [step1] may change the city or place,
 * then the second time slot, Next; the questions answered, Next; a citizen card (CCCD) with a photo from the
 * gallery (uploaded, OCR asked), Continue. Gives the registration screen.
 */
fun MainNavActivity.guestToPersonal(card: Int, step1: (Fragment) -> Unit = {}): Fragment {
    bookCard(card)
    val reg = destination(this)
    val step = page(reg, 0).also(step1)
    tap(rows(step.v(R.id.rvDonateTimeReceive))[1], 1)
    step.tap(R.id.btnNextStep1)
    answer(page(reg, 1).v(R.id.qlvTest))
    page(reg, 1).tap(R.id.btnNext)
    val identity = page(reg, 2)
    identity.tap(R.id.llSelectType2)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA) // the guest allowed the camera
    identity.tap(R.id.llUploadImage)
    choose("Thư viện")
    pickPhoto(this)
    identity.tap(R.id.btnContinue)
    return reg
}

/** Step 3.2: citizen number, name, birthday through the date picker, female, job "Kỹ sư"; Continue. */
fun personal(reg: Fragment, id: String, name: String, dob: LocalDate) {
    val form = page(reg, 3)
    type(form.v(R.id.etIdentify), id)
    type(form.v(R.id.etFullName), name)
    tap(form.v<CustomInputField>(R.id.etSelectBirthDay).findViewById(R.id.etBirthDay), 1)
    pickDate(dob.year, dob.monthValue - 1, dob.dayOfMonth)
    form.v<CustomInputField>(R.id.etGender).findViewById<View>(R.id.rdCustomGenderFemale).performClick()
    form.tap(R.id.etPickJob)
    choose("Kỹ sư")
    form.tap(R.id.btnContinue)
}

/** Step 3.3 filled (12 Lê Lợi, Bến Nghé, Quận 1, Hồ Chí Minh; [phone]; an email), not yet submitted. */
fun contact(reg: Fragment, phone: String) {
    val form = page(reg, 4)
    form.tap(R.id.etSelectCity); choose("Thành phố Hồ Chí Minh")
    form.tap(R.id.etSelectDistrict); choose("Quận 1")
    form.tap(R.id.etSelectWard); choose("Phường Bến Nghé")
    form.v<EditText>(R.id.etStreet).setText("12 Lê Lợi")
    type(form.v(R.id.etPhoneNumber), phone)
    type(form.v(R.id.etCustomEmail), "Lan.Tran@Example.com")
}

fun submit(reg: Fragment) = page(reg, 4).tap(R.id.btnContinue, 3)
