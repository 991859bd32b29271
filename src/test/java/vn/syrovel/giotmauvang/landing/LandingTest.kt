/*
 * Drives the landing tab and the donation calendar with simulated taps, and checks the info-sync
 * popup and the no-network banner. Most tests log out first, since the session lives in statics.
 * Event lists are read in two ways: nearEvents binds every item of the landing adapter, while
 * listed() reads tour ids from the calendar adapter's listEvent, so the order checked is the order
 * the adapter holds. Dates are picked in the app's bottom date picker by day offset from today,
 * and Continue then opens the calendar filtered to those days.
 */
package vn.syrovel.giotmauvang.landing

import android.content.Intent
import android.net.*
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.dialog.DialogDatePickerBottom
import vn.syrovel.giotmauvang.dialog.SmallDialogView
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.calendar_donation.*
import vn.syrovel.giotmauvang.view.information.InformationFragment
import vn.syrovel.giotmauvang.view.landing_page.LandingPageViewModel
import java.time.*
import java.time.format.DateTimeFormatter

/** The landing tab, the calendar of events, the info-sync popup, the no-network banner. */
@RunWith(RobolectricTestRunner::class)
class LandingTest {

    /**
     * bound(), not rows(), so all five cards are checked, not only those laid out on screen.
     */
    private fun nearEvents(main: MainNavActivity) = bound(main.tab().requireView().findViewById(R.id.rvNearPlace))

    /** The events the calendar lists, by tour id (seed: T01..T05 on days 0..3, T05 full). */
    private fun MainNavActivity.listed() =
        (screen().findViewById<RecyclerView>(R.id.rvCalendarDonation).adapter as CalendarDonationAdapter).listEvent.map { it.donateId }

    /** In the open date picker, taps the days [days] from today, then Continue. */
    private fun pickDays(vararg days: Long) {
        val dialog = shown<DialogDatePickerBottom>()
        for (d in days) {
            val cells = rows(dialog.findViewById(R.id.rvDate)).filter { it.findViewById<View>(R.id.tvCalendarDay) != null }
            // Day cells are taken to start at the first of the month, so today plus [d] is at
            // index dayOfMonth - 1 + d; on the 10th, d = 3 taps index 12, the 13th.
            cells[LocalDate.now().dayOfMonth - 1 + d.toInt()].performClick()
        }
        // Continue gets three seconds of idling, since it navigates and loads the calendar.
        tap(dialog.findViewById(R.id.btnContinueDatePicker), 3)
    }

    /**
     * [radio] is used directly as a view id; the tests pass 1 for the first unit and 0 for All.
     */
    private fun MainNavActivity.filterByUnit(radio: Int) {
        tap(screen().findViewById(R.id.ivFilter))
        screen().findViewById<RadioButton>(radio).performClick()
        tap(screen().findViewById(R.id.btnApply))
    }

    @Test
    fun theLandingTabListsTheEventsOfTheNextThreeDays() {
        loggedOut()
        val cards = nearEvents(startApp())
        val blood = str(R.string.IHP_TOURTYPE_BLOOD)
        // The five events of the next three days, in the order the adapter holds them.
        assertEquals(
            listOf("$blood - Nhà Văn hóa Thanh niên", "${str(R.string.IHP_TOURTYPE_PLATELETS)} - Bệnh viện Truyền máu Huyết học",
                "$blood - Đại học Bách khoa Hà Nội", "$blood - Công viên Biển Đông", "$blood - Trường Đại học Kinh tế"),
            cards.map { text(it, R.id.tvHospitalName) })
        val card = cards[1]
        assertEquals("118 Hồng Bàng, Phường 12, Quận 5, Thành phố Hồ Chí Minh", text(card, R.id.tvHospitalAddress))
        // Card 1 is the platelet event: 25 of 60 registered, held tomorrow, with the ic_bth logo.
        assertEquals("25/60 " + str(R.string.IHP_CONTENT_PERSON).lowercase(), text(card, R.id.tvNumberRegistered))
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(card, R.id.tvHospitalDate))
        assertEquals(R.drawable.ic_bth, shadowOf(card.findViewById<ImageView>(R.id.ivLogoHospital).drawable).createdFromResId)
    }

    @Test
    fun aPickedDateOpensTheCalendarWhereSortAndUnitFilterChangeTheList() {
        loggedOut()
        val main = startApp()
        tap(main.tab().requireView().findViewById(R.id.etInputDate))
        pickDays(3)
        assertTrue(destination(main) is CalendarDonationFragment)
        // Picking day 3 alone leaves T04 and T05.
        assertEquals(listOf("T04", "T05"), main.listed())
        // The count is shown with two digits.
        assertEquals("02 " + str(R.string.IHP_RESULT), text(main.screen(), R.id.tvSuitablePlace))

        tap(main.screen().findViewById(R.id.tvMostSelection))
        // The sort reverses the two; unit 1 then keeps only T05.
        assertEquals(listOf("T05", "T04"), main.listed())
        main.filterByUnit(1) // units in the stand-in's order: CR, BTH, VHH, DNH
        assertEquals(listOf("T05"), main.listed())
    }

    @Test
    fun theSyncPopupTakesTheContractsDataThenOpensThePersonalInformation() {
        AppRunner.backend // the app and the login go to this sandbox's stand-in
        login("001088009999", "Sync@123")
        AppConfig.instance.clearShowedMergePopUpCache() // a once-per-session flag kept in statics
        val main = startApp()
        // The popup's message must name the fields it takes over.
        assertTrue(text(shown<SmallDialogView>().window!!.decorView, R.id.tvMessage).contains("Họ tên và Nhóm máu"))
        ok()
        // OK opens the personal information screen with the name taken from the contracts, and the
        // cached user's isInfoDiff drops to 0.
        assertTrue(destination(main) is InformationFragment)
        assertEquals("Lê Văn Cường", text(main.screen(), R.id.tvName))
        assertEquals(0, cachedUser().isInfoDiff)
    }

    @Test
    fun theNoNetworkBannerFollowsTheConnection() {
        loggedOut()
        val main = startApp()
        val banner = main.findViewById<View>(R.id.layoutNoWifiver2)
        val connectivity = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // Swaps the shadow's active network, sends the connectivity broadcast and idles a second
        // so the app can react.
        fun network(info: NetworkInfo?) = connectivity.setActiveNetworkInfo(info).also {
            context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)); idle(1)
        }
        // No active network shows the banner; a connected Wi-Fi network hides it.
        network(null)
        assertEquals(View.VISIBLE, banner.visibility)
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun rules_threeDayWindow_fullAtTheGoal_sortTogglesAndTheUnitFilterOverARange() {
        val window = LandingPageViewModel().apply { getFilter_2() }.filter!!
        // The landing filter must span three days, to within one second.
        assertEquals(Duration.ofDays(3).toMillis().toDouble(), (window.toDate - window.fromDate).toDouble(), 1000.0)

        loggedOut()
        val main = startApp()
        // One flag per card, in list order, for whether its book button is enabled.
        val bookable = nearEvents(main).map { it.findViewById<View>(R.id.btnBookAnAppointment).isEnabled }
        assertEquals(listOf(true, true, true, true, false), bookable) // T05: 200 of 200 registered

        val landing = main.tab().requireView()
        tap(landing.findViewById(R.id.cbDate))
        tap(landing.findViewById(R.id.etFromDate))
        // A range from today to day 3 lists all five events, nearest first.
        pickDays(0, 3)
        assertEquals(listOf("T01", "T02", "T03", "T04", "T05"), main.listed())
        tap(main.screen().findViewById(R.id.tvMostSelection))
        // The most-selection sort orders them T05, T03, T01, T04, T02.
        assertEquals(listOf("T05", "T03", "T01", "T04", "T02"), main.listed())
        tap(main.screen().findViewById(R.id.tvMostSelection)) // pressed again: back to the nearest first
        assertEquals(listOf("T01", "T02", "T03", "T04", "T05"), main.listed())

        main.filterByUnit(1)
        // Unit 1 keeps T01 and T05.
        assertEquals(listOf("T01", "T05"), main.listed())
        tap(main.screen().findViewById(R.id.tvMostSelection)) // sorting keeps the unit
        assertEquals(listOf("T05", "T01"), main.listed())
        main.filterByUnit(0) // "All"
        // Choosing All restores all five, nearest first.
        assertEquals(listOf("T01", "T02", "T03", "T04", "T05"), main.listed())
    }
}
