/*
 * Runs guest registration end to end with the Forms.kt helpers: a landing card's Book button, the
 * pages of the registration pager, then the form screen. Each test starts logged out, and results
 * are checked both on screen and against the booking stored by the backend, which booked reads
 * back through the public phone-and-citizen-number lookup. unique() gives each run a fresh citizen
 * number, and the phone is built from the id's last eight characters so the pair finds only that
 * run's booking.
 */
package vn.syrovel.giotmauvang.registration

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.restored
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.history.DOB
import vn.syrovel.giotmauvang.history.book
import vn.syrovel.giotmauvang.history.newDonor
import vn.syrovel.giotmauvang.history.unique
import vn.syrovel.giotmauvang.landing.*
import vn.syrovel.giotmauvang.notification.api
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationFragment
import vn.syrovel.giotmauvang.view.register_blood_donation.register_step1.RegisterStep1Fragment
import vn.syrovel.giotmauvang.view.registered_form.BloodDonationFormFragment
import java.net.URL
import java.time.LocalDate
import java.time.ZoneId

/** Registering for a donation as a guest. */
@RunWith(RobolectricTestRunner::class)
class GuestRegistrationTest {

    /**
     * The birthday used wherever the donor must be of age; the too-young case builds its own date.
     */
    private val born = LocalDate.of(1990, 5, 12)

    /** The stand-in's record of a guest's booking, found as the public lookup finds it (phone + citizen number). */
    private fun booked(phone: String, id: String): JsonObject {
        // The lookup takes two calls: the condition call returns a ref, which is sent back as JSON
        // to list the bookings under it; single() fails the test unless exactly one is found.
        val ref = api("POST", "public/condition", """{"filter":"phone","filterValue":"$phone","search":"personalId","searchValue":"$id"}""")
        return api("POST", "public/user/ref", """{"ref":${ref["data"]}}""")["data"].asJsonArray.single().asJsonObject
    }

    @Test
    fun aGuestRegistersFromTheLandingCardAndTheFormShowsWhatTheStandInBooked() {
        loggedOut()
        val main = startApp()
        val reg = main.guestToPersonal(0) {
            // A slot picked before the place changes must not survive the change.
            tap(rows(it.v(R.id.rvDonateTimeReceive))[2], 1)
            it.tap(R.id.ivPickAddress); choose("Nhà Văn hóa Thanh niên")
            assertEquals("07:00 - 08:00", (it as RegisterStep1Fragment).getUserTime()) // picking the place again rebuilds the grid on its first slot
        }
        assertEquals(str(R.string.IHP_ERROR_OCR_CASE_1), text(page(reg, 2).requireView(), R.id.tvErrorUpload)) // OCR read nothing
        // The phone is "09" plus the id's last eight characters, so the lookup by both matches
        // this booking alone.
        val id = "0791" + unique()
        val phone = "09" + id.takeLast(8)
        personal(reg, id, "Tran Thi Lan", born)
        contact(reg, phone)
        submit(reg)

        val form = destination(main) as BloodDonationFormFragment
        val booked = booked(phone, id)
        val address = "12 Lê Lợi, Phường Bến Nghé, Quận 1, Thành phố Hồ Chí Minh"
        // The QR text is pipe-separated: name, id, place, slot with today's date, contract id; the
        // slot 08:00-09:00 is the grid's second row, which guestToPersonal picks after the place
        // reset.
        assertEquals("Tran Thi Lan | $id | Nhà Văn hóa Thanh niên | Từ 08:00 đến 09:00 - ${day(LocalDate.now())} | ${booked["bloodContractId"].asString}",
            qr(form.v(R.id.ivQrCodeBD)))
        assertEquals(listOf("Tran Thi Lan", id, day(born), str(R.string.IHP_OPTION_ID_FEMALE), "Kỹ sư", address, phone, "lan.tran@example.com"),
            listOf(R.id.tvNameBD, R.id.tvIDBD, R.id.tvBirthDayBD, R.id.tvGenderBD, R.id.tvJobBD, R.id.tvTempAddBD, R.id.tvMobileBD, R.id.tvEmailUserBD)
                .map { text(form.requireView(), it) })
        // The booking stores city, district and ward as codes rather than the names picked in the
        // dialogs; licenseType 2 matches the second identity type tapped in guestToPersonal.
        assertEquals(listOf("T01", "08:00 - 09:00", address, "79", "760", "26734", "2"),
            listOf("tour", "donateTime", "address", "cityName", "districtName", "wardName", "licenseType").map { booked[it].asString })
        // "1.1" is the yes on question 1 ticked by answer().
        assertTrue(booked["userAnswer"].asString.contains("\"1.1\""))
        assertTrue(URL(booked["personalIdFront"].asString).readBytes().isNotEmpty()) // the picked photo, uploaded
    }

    @Test
    fun theEntryCheck_guestToTheForm_aBookedDonorOneFormOnly_aDonorTooSoonTheDate() {
        loggedOut()
        var main = startApp()
        main.bookCard(0)
        assertTrue(destination(main) is RegisterBloodDonationFragment)
        // restored recreates the activity, and the registration screen must survive that.
        assertTrue(destination(restored(main)) is RegisterBloodDonationFragment)

        // newDonor then book leave a logged-in donor who already has an appointment, so the entry
        // check refuses a second form and stays home.
        newDonor()
        book()
        main = startApp()
        main.bookCard(0)
        assertEquals(str(R.string.IHP_ONE_FORM_ONLY), message())
        assertTrue(destination(main) is HomeFragment)

        // The profile after a recent donation (the stand-in's seed has none within the 12 weeks).
        val until = LocalDate.now().plusDays(40)
        // Example: with requestBD 0 and delayBD set to the epoch millis of local midnight forty
        // days ahead, the check refuses and appends that date as dd/MM/yyyy.
        val user = cachedUser().apply { requestBD = 0; delayBD = until.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() }
        // The edited profile replaces the stored userInfo, so the next start's entry check reads
        // it.
        DataAccess.push("userInfo", JSON.encode(user))
        main = startApp()
        main.bookCard(0)
        assertEquals(str(R.string.IHP_ERROR_REGISTER_BLOOD_DONATION) + " " + day(until), message())
        assertTrue(destination(main) is HomeFragment)
    }

    @Test
    fun step3_anEmptyRequiredField_aWrongCitizenNumberLength_andABadPhoneKeepTheGuestOnThePage() {
        loggedOut()
        val reg = startApp().guestToPersonal(0)
        val form = page(reg, 3)
        // Continue with everything empty flags the citizen number first.
        form.tap(R.id.btnContinue)
        assertEquals(str(R.string.IHP_ENTER_CITIZEN_NO), error(form.v(R.id.etIdentify)))
        // Eight characters is a wrong length, and the error appears on typing, before Continue.
        type(form.v(R.id.etIdentify), "07909000")
        assertEquals(str(R.string.IHP_INVALID_CITIZEN_NO), error(form.v(R.id.etIdentify)))
        form.tap(R.id.btnContinue)
        // Index 3 is the personal page; still being there means Continue was refused.
        assertEquals(3, reg.v<ViewPager>(R.id.vpAll).currentItem)

        personal(reg, "0791" + unique(), "Tran Thi Lan", born)
        val contact = page(reg, 4)
        submit(reg)
        assertEquals(View.VISIBLE, contact.v<View>(R.id.tvErrorSelectCity).visibility)
        // A six-digit phone is flagged as invalid on entry; on submit the error becomes the
        // enter-number text, and the pager stays on index 4.
        contact(reg, "090123")
        assertEquals(str(R.string.IHP_INVALID_MOBILE_NO), error(contact.v(R.id.etPhoneNumber)))
        submit(reg)
        assertEquals(str(R.string.IHP_ENTER_MOBILE_NO), error(contact.v(R.id.etPhoneNumber)))
        assertEquals(4, reg.v<ViewPager>(R.id.vpAll).currentItem)
    }

    @Test
    fun submitErrors_tooYoungForTheStandIn_aFullEventIsSystemBusy_aSecondFormIsOneFormOnly() {
        loggedOut()
        var main = startApp()
        // Card T04 (in three days, Đà Nẵng), then Hồ Chí Minh that day: T05, which is full.
        var reg = main.guestToPersonal(3) { it.tap(R.id.rlInputLocation, 2); choose("Hồ Chí Minh") }
        val id = "0791" + unique()
        // The app counts years only, the stand-in whole days: born on 31/12 eighteen years ago is 17 (but on 31/12).
        personal(reg, id, "Tran Thi Lan", LocalDate.of(LocalDate.now().year - 18, 12, 31))
        contact(reg, "09" + id.takeLast(8))
        submit(reg)
        // The server's refusal comes as a dialog; ok() closes it before the step icon returns to
        // the personal page to pick a valid birthday.
        assertEquals(str(R.string.IHP_INVALID_DOB), message())
        ok()
        reg.tap(R.id.ivStep3Part2)
        tap(page(reg, 3).v<CustomInputField>(R.id.etSelectBirthDay).findViewById(R.id.etBirthDay), 1)
        pickDate(born.year, born.monthValue - 1, born.dayOfMonth)
        page(reg, 3).tap(R.id.btnContinue)
        submit(reg)
        assertEquals(str(R.string.COMMON_SYSTEM_BUSY), message()) // BDCONTRACT_4008, full: no message of its own
        ok()

        val booked = "0791" + unique()
        // The booking is made straight on the backend for a new id, so the app's entry check sees
        // only a guest and the one-form rule is met at submit.
        api("POST", "user/request/public", """{"personalId":"$booked","name":"Tran Thi Lan","phone":"09${booked.takeLast(8)}","dob":$DOB,"tour":"T03"}""")
        main = startApp()
        reg = main.guestToPersonal(0)
        personal(reg, booked, "Tran Thi Lan", born)
        contact(reg, "09" + booked.takeLast(8))
        submit(reg)
        assertEquals(str(R.string.IHP_NOTE_ONE_FORM_ONLY), message())
    }
}
