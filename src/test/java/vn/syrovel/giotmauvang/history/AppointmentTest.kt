/*
 * Drives the appointment screens with simulated taps, for a freshly signed-up donor or for guests
 * booked through the public form. Each test books first; book() needs the donor that newDonor()
 * has just logged in. The booking is then found either from the Profile tab's My appointment page
 * or through the public cancel lookup, which asks for the phone and then, on page 1 of its
 * ViewPager, a second key. Deleting goes through unregister, which taps a button, confirms the
 * dialog and expects the deleted-status toast. When the lookup has nothing left, assertRestarted
 * expects a new fragment instance back on page 0.
 */
package vn.syrovel.giotmauvang.history

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.result
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.model.UserSubmitPublic
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.cancelregistration.CancelAppointmentFragment
import vn.syrovel.giotmauvang.view.register_blood_donation.RegisterBloodDonationViewModel

/** My appointment and the public cancel lookup. */
@RunWith(RobolectricTestRunner::class)
class AppointmentTest {

    /** Landing shortcut → cancel lookup, step 1 with the phone as first key. */
    private fun lookUp(main: MainNavActivity, phone: String): CancelAppointmentFragment {
        tap(main.view(R.id.ivCancel))
        tap(main.view(R.id.llTypePhone))
        main.view<EditText>(R.id.etInputInformation).setText(phone)
        tap(main.view(R.id.btnSearchInfor))
        return destination(main) as CancelAppointmentFragment
    }

    /** Step 2: changes the second key until it is [type], then searches with [value]. */
    private fun secondKey(main: MainNavActivity, type: Int, value: String) {
        // Cycles the second-key type by tapping change until the visible label equals the string
        // for [type]; the third test shows that each tap moves to another type.
        while (main.text(R.id.tvTypeInformation) != label(type)) tap(main.view(R.id.btnChangeType))
        main.view<EditText>(R.id.etEnterInformation).setText(value)
        tap(main.view(R.id.btnNextStep))
    }

    private fun unregister(button: View) {
        tap(button)
        confirm()
        // The success toast reads the same text as the deleted-status label.
        assertEquals(label(R.string.DIC_LC_STATUS_DELETED), ShadowToast.getTextOfLatestToast())
    }

    private fun assertRestarted(main: MainNavActivity, old: CancelAppointmentFragment) {
        // assertNotSame means the lookup was navigated to again as a new fragment, not reset in
        // place; page 0 is the phone step.
        assertNotSame(old, destination(main))
        assertEquals(0, main.view<ViewPager>(R.id.vpAllCA).currentItem)
    }

    @Test
    fun myAppointmentShowsTheBookingWithItsQrAndDeletesIt() {
        val main = AppRunner.startApp()
        val donor = newDonor()
        book()
        fromProfile(main, R.id.tvMyAppointment)
        // book() uses tour T03, held at this place, and the ID shown is the donor's personalId.
        assertEquals("Đại học Bách khoa Hà Nội", main.text(R.id.tvDonatePlaceMyAppointment))
        assertEquals(donor.personalId, main.text(R.id.tvIDMyAppointment))
        assertNotNull(main.view<ImageView>(R.id.ivQrCodeMyAppointment).drawable)

        unregister(main.view(R.id.btnUnRegisterMyAppointment))
        assertEquals(View.VISIBLE, main.view<View>(R.id.clNoAppointmentMyAppointment).visibility)
        main.back()
        // Leaving and reopening the page shows the deletion outlasts the page that made it.
        fromProfile(main, R.id.tvMyAppointment)
        assertEquals(View.GONE, main.view<View>(R.id.svMyAppointment).visibility)
    }

    @Test
    fun publicLookupFindsTheAppointmentShowsItsQrAndUnregistersIt() {
        val main = AppRunner.startApp()
        val donor = newDonor()
        book()
        // newDonor() builds the phone from "09" and the ID's last eight digits, e.g. ID
        // 079200001234 gives 0900001234.
        val cancel = lookUp(main, donor.phone!!)
        secondKey(main, R.string.IHP_USER_ID_NO, donor.personalId!!)
        // single(): the phone and ID pair must match exactly one booking, this donor's.
        tap(rows(main.view(R.id.rvAppointment)).single().findViewById(R.id.btnDetail))
        assertEquals(donor.name, main.text(R.id.tvNameBD))
        assertNotNull(main.view<ImageView>(R.id.ivQrCodeBD).drawable)

        unregister(main.view(R.id.btnUnRegisterBD))
        assertRestarted(main, cancel)
        main.back()
        confirm()
        // The empty My appointment page shows the public unregister removed the donor's own
        // booking.
        fromProfile(main, R.id.tvMyAppointment)
        assertEquals(View.VISIBLE, main.view<View>(R.id.clNoAppointmentMyAppointment).visibility)
    }

    @Test
    fun lookupAsksAnotherKeyTellsAnUnknownPersonAndRestartsAfterTheLastUnregister() {
        val main = AppRunner.startApp()
        val phone = "08${unique()}"
        val email = "g$phone@example.com"
        repeat(2) { // two guests booked through the public form's view model, with one phone and email
            // The guests differ only in personalId, so a lookup by phone and email finds two rows.
            val guest = UserSubmitPublic(name = "Le Thi Khach", personalId = "0793${unique()}", dob = DOB, phone = phone,
                email = email, tour = "T03", userAnswer = "[]", donateTime = "07:30 - 11:30")
            assertTrue(result(RegisterBloodDonationViewModel().createPublicDonation(guest)) is State.Success)
        }
        val cancel = lookUp(main, phone)
        repeat(6) { // each change gives another type, never the first key's
            val asked = main.text(R.id.tvTypeInformation)
            assertNotEquals(label(R.string.IHP_PHONE_NUMBER), asked)
            tap(main.view(R.id.btnChangeType))
            assertNotEquals(asked, main.text(R.id.tvTypeInformation))
        }

        // An email no booking has: the lookup toasts the undefined-information label and stays on
        // page 1.
        secondKey(main, R.string.IHP_USER_EMAIL, "nobody$phone@example.com")
        assertEquals(label(R.string.IHP_UNDEFINED_INFOR), ShadowToast.getTextOfLatestToast())
        assertEquals(1, main.view<ViewPager>(R.id.vpAllCA).currentItem)

        secondKey(main, R.string.IHP_USER_EMAIL, email)
        // With two rows, deleting the first leaves the same lookup fragment in place; only
        // deleting the last one restarts it.
        unregister(rows(main.view(R.id.rvAppointment)).also { assertEquals(2, it.size) }[0].findViewById(R.id.btnDelete))
        assertSame(cancel, destination(main))
        unregister(rows(main.view(R.id.rvAppointment)).single().findViewById(R.id.btnDelete))
        assertRestarted(main, cancel)
    }
}
