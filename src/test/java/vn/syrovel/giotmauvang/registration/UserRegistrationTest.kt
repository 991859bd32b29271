/*
 * Covers registration by a logged-in donor in both of the app's screens: Ver2, reached from a
 * landing card or the graph's action, and the older fragment, which openOlder adds to the nav
 * graph at run time. Bookings are read back through user/contract/request and compared with the
 * form's QR text. submitVer2 returns the dialog message, so one test can walk several submit
 * errors in a row, switching accounts between them and closing each dialog with ok().
 */
package vn.syrovel.giotmauvang.registration

import android.view.View
import android.widget.CheckBox
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner.backend
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.restored
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.history.book
import vn.syrovel.giotmauvang.history.newDonor
import vn.syrovel.giotmauvang.landing.*
import vn.syrovel.giotmauvang.notification.api
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.information.InformationFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserFragmentVer2
import vn.syrovel.giotmauvang.view.registered_form.BloodDonationFormFragment
import vn.syrovel.giotmauvang.view.registered_form.RegisteredBloodDonationFormFragment
import java.time.LocalDate

/** Registering for a donation when logged in. */
@RunWith(RobolectricTestRunner::class)
class UserRegistrationTest {

    /** A slot as the registered form's QR gives it, in the app's language. */
    private fun hours(from: String, to: String) = "${str(R.string.IHP_FROM)} $from ${str(R.string.IHP_TO).lowercase()} $to"

    /** The logged-in donor's current appointment on the stand-in. */
    private fun appointment() = api("GET", "user/contract/request")["data"].asJsonObject

    /** Opens the (graph's) Ver2 registration for [tourId] as the entry check does; first slot, default answers, submit. */
    private fun submitVer2(main: MainNavActivity, tourId: String): String {
        // The tour's detail JSON goes in as EVENT_INFOR, the argument the entry check passes.
        destination(main).findNavController().navigate(R.id.action_homeFragment_to_registerBloodDonationUserFragment, bundleOf("EVENT_INFOR" to tour(tourId)))
        idle(2)
        val reg = destination(main)
        // First slot and default answers: no row or box is touched before each Next.
        page(reg, 0).tap(R.id.btnNext)
        page(reg, 1).tap(R.id.btnNextUser, 3)
        return message()
    }

    /**
     * The older RegisterBloodDonationUserFragment: no action of the graph targets it (its id names Ver2), so it is
     * hosted as the app hosts its screens, as a destination added to the graph here.
     */
    private fun openOlder(main: MainNavActivity, event: String?): Fragment {
        val nav = destination(main).findNavController()
        // A fragment destination built by the graph's own navigator, given a freshly generated
        // view id so it cannot clash with ids already in the graph.
        val older = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java).createDestination()
            .apply { id = View.generateViewId(); className = RegisterBloodDonationUserFragment::class.java.name }
        nav.graph.addDestination(older)
        // With a null event no arguments are sent; the test that passes null then picks a day from
        // the calendar.
        nav.navigate(older.id, event?.let { bundleOf("EVENT_INFOR" to it) })
        idle(2)
        return destination(main)
    }

    @Test
    fun aDonorPicksASlotAnswersAndSeesTheFormWithItsQr() {
        backend
        val donor = newDonor()
        val main = startApp()
        main.bookCard(0)
        val reg = destination(main) as RegisterBloodDonationUserFragmentVer2
        // Row index 1 is the 08:00 - 09:00 slot asserted below.
        tap(rows(page(reg, 0).v(R.id.rvTimeReceiveUser))[1], 1)
        page(reg, 0).tap(R.id.btnNext)
        val questions = page(reg, 1).v<View>(R.id.qlvTestUser)
        answer(questions)
        questions.findViewById<CheckBox>(21).performClick() // "Yes" with its reason field, before "No"
        // Box ids read as question then option, as in answer(): 21 and 22 are question 2's yes and
        // no, and ticking yes must leave no unticked.
        assertFalse(questions.findViewById<CheckBox>(22).isChecked)
        questions.findViewById<CheckBox>(22).performClick()
        page(reg, 1).tap(R.id.btnNextUser, 3)

        val form = destination(main) as BloodDonationFormFragment
        val booked = appointment()
        assertEquals("${donor.name} | ${donor.personalId} | Nhà Văn hóa Thanh niên | Từ 08:00 đến 09:00 - ${day(LocalDate.now())} | " +
            booked["bloodContractId"].asString, qr(form.v(R.id.ivQrCodeBD)))
        assertEquals(listOf("T01", "08:00 - 09:00"), listOf("tour", "donateTime").map { booked[it].asString })
        // "9.1" is the yes on question 9 ticked by answer().
        assertTrue(booked["userAnswer"].asString.contains("\"9.1\""))
    }

    @Test
    fun olderFlow_questionsThenADayOfTheCalendar_theRegisteredFormWithItsQr_unregister_thenAnEventsSlot() {
        backend
        val donor = newDonor()
        val main = startApp()
        var reg = openOlder(main, null)
        page(reg, 0).tap(R.id.btnSubmit) // the default answers
        val place = page(reg, 1)
        val inTwoDays = LocalDate.now().plusDays(2)
        place.tap(R.id.tvTime)
        pickDate(inTwoDays.year, inTwoDays.monthValue - 1, inTwoDays.dayOfMonth) // GET user/calendar/{day}
        idle(1)
        assertEquals("Đại học Bách khoa Hà Nội", text(place.requireView(), R.id.tvTypeId))
        place.tap(R.id.btnNext, 3)

        var form = destination(main) as RegisteredBloodDonationFormFragment
        // The older form writes the slot with the localized from and to words that hours() builds,
        // and the date of the picked day.
        assertEquals("${donor.name} | ${donor.personalId} | Đại học Bách khoa Hà Nội | ${hours("07:30", "11:30")} - ${day(inTwoDays)} | " +
            appointment()["bloodContractId"].asString, qr(form.v(R.id.ivQrCode)))
        assertEquals(str(R.string.IHP_REGISTERED), text(form.requireView(), R.id.tvInformationDonation))
        form.tap(R.id.btnUnRegister)
        ok() // DELETE user/request
        assertTrue(destination(main) is HomeFragment)

        // With an event given, the questions come first and the event's slots second.
        reg = openOlder(main, tour("T01"))
        answer(page(reg, 0).v(R.id.qlvTest))
        page(reg, 0).tap(R.id.btnSubmit)
        tap(rows(page(reg, 1).v(R.id.rvTimeReceiveUser))[1], 1)
        page(reg, 1).tap(R.id.btnNext, 3)
        form = destination(main) as RegisteredBloodDonationFormFragment
        val booked = appointment()
        assertEquals(listOf("T01", "08:00 - 09:00"), listOf("tour", "donateTime").map { booked[it].asString })
        // endsWith skips the name and id, which the first form's check already covered.
        assertTrue(qr(form.v(R.id.ivQrCode)).endsWith("| Nhà Văn hóa Thanh niên | ${hours("08:00", "09:00")} - ${day(LocalDate.now())} | " +
            booked["bloodContractId"].asString))
    }

    @Test
    fun submitErrors_missingInfoOpensThePersonalInformation_fullAndOneFormOnlyGoHome_busyStays() {
        newAccount() // signed up with name and phone only
        var main = startApp()
        // An account with only a name and phone is refused for missing information; after ok() the
        // app opens the personal information screen with errorMissingInformation under
        // EVENT_INFOR.
        assertEquals(str(R.string.IHP_ERROR_BDREQUEST_MISS_INFO_CONTENT), submitVer2(main, "T01"))
        ok()
        val info = destination(main)
        assertTrue(info is InformationFragment)
        assertEquals("errorMissingInformation", info.requireArguments().getString("EVENT_INFOR"))

        // newDonor switches to a complete profile for the remaining cases.
        newDonor()
        // The app disables full events' cards; T05 stands for one that filled up while the donor was on the form.
        assertEquals(str(R.string.IHP_REGISTER_IS_FULL), submitVer2(main, "T05"))
        ok()
        assertTrue(destination(main) is HomeFragment)
        assertEquals(str(R.string.COMMON_SYSTEM_BUSY), submitVer2(main, "T06")) // BDCONTRACT_4010: not open for booking
        ok()
        // The busy error keeps the donor on the registration screen, and restored shows it
        // survives recreation.
        assertTrue(destination(main) is RegisterBloodDonationUserFragmentVer2)
        main = restored(main)
        assertTrue(destination(main) is RegisterBloodDonationUserFragmentVer2)
        // book() gives the donor an appointment, so T01's submit meets the one-form rule and goes
        // home.
        book()
        assertEquals(str(R.string.IHP_NOTE_ONE_FORM_ONLY), submitVer2(main, "T01"))
        ok()
        assertTrue(destination(main) is HomeFragment)
    }
}
