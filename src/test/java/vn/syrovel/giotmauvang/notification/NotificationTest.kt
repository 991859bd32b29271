/*
 * Robolectric tests of the notification tab, its detail screen, push messages and the notification
 * settings, each checked against the inbox read back from the backend through api. A test seeds
 * data first, with newAccount or donorWithElevenNotifications, then starts the app. It drives the
 * list through toTab(THIRD) and compares the displayed ids or read markers with the server's
 * records. The NotificationViewModel is fetched through the current tab's ViewModelProvider to
 * check which offset, type and status the list last asked for. cleanUp runs after each test.
 */
package vn.syrovel.giotmauvang.notification

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.next
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.FOURTH
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.THIRD
import vn.syrovel.giotmauvang.landing.bound
import vn.syrovel.giotmauvang.landing.cachedUser
import vn.syrovel.giotmauvang.landing.login
import vn.syrovel.giotmauvang.landing.newAccount
import vn.syrovel.giotmauvang.landing.ok
import vn.syrovel.giotmauvang.landing.screen
import vn.syrovel.giotmauvang.landing.str
import vn.syrovel.giotmauvang.landing.tab
import vn.syrovel.giotmauvang.landing.tap
import vn.syrovel.giotmauvang.landing.text
import vn.syrovel.giotmauvang.landing.toTab
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.login.LoginFragmentVer2
import vn.syrovel.giotmauvang.view.my_appointment.MyAppointmentFragment
import vn.syrovel.giotmauvang.view.notification.NotificationAdapter
import vn.syrovel.giotmauvang.view.notification.NotificationFragment
import vn.syrovel.giotmauvang.view.notification.NotificationViewModel
import vn.syrovel.giotmauvang.view.notification_detail.NotificationDetailFragment
import vn.syrovel.giotmauvang.view.register_blood_donation_user.RegisterBloodDonationUserFragmentVer2
import vn.syrovel.giotmauvang.view.setting_notification.SettingNotificationFragment
import vn.syrovel.giotmauvang.view.splash_screen.SplashScreenActivity
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The notification list, its detail, push messages and the notification settings. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    @After
    fun after() = cleanUp()

    /**
     * Picks the subject field that matches the app's current language, so a row's title can be
     * compared whether or not the locale was switched.
     */
    private fun subject(n: JsonObject) = n[if (LocaleHelper.isVietnamese(context)) "subject" else "subject_EN"].asString
    private fun title(row: View) = text(row, R.id.tvNotificationTitle)
    private fun unread(row: View) = row.findViewById<View>(R.id.ivRedDot).visibility == View.VISIBLE
    /**
     * Finds a row by its displayed title. first throws if the notification is not among the
     * laid-out rows.
     */
    private fun row(rv: RecyclerView, n: JsonObject) = items(rv).first { title(it) == subject(n) }
    /**
     * Returns a notification's server status, or null when its id is no longer in the inbox;
     * deletions are detected this way.
     */
    private fun status(key: String) = inbox().firstOrNull { id(it) == key }?.get("status")?.asInt
    /**
     * Matches on the English subject whatever the app language, so a seeded notification is always
     * found by one fixed key.
     */
    private fun seeded(en: String) = inbox().first { it["subject_EN"].asString == en }
    private fun id(n: JsonObject) = n["notificationId"].asString

    private fun list(main: MainNavActivity, id: Int = R.id.rvNotification): RecyclerView = main.toTab(THIRD).findViewById(id)
    /**
     * The provider is scoped to the tab fragment, so get returns the instance already stored there
     * for that class.
     */
    private fun viewModel(main: MainNavActivity) = ViewModelProvider(main.tab()).get(NotificationViewModel::class.java)

    /**
     * Taps the horizontal picker entry whose label equals the given string resource.
     */
    private fun filter(main: MainNavActivity, label: Int) =
        tap(bound(main.tab().requireView().findViewById(R.id.hpNotification)).first { text(it, R.id.tvHorizontalPicker) == str(label) })

    @Test
    fun theListGroupsByDayPagesByTenAndMarksReadAndDeletesInSelectMode() {
        donorWithElevenNotifications()
        val server = inbox()
        val main = startApp()
        val all = list(main)
        val day = SimpleDateFormat("dd/MM/yyyy")
        // The first page holds exactly the ten newest server notifications, in server order.
        assertEquals(server.take(10).map { id(it) }, shown(all).map { it.notificationId })
        // Group headers are the distinct dd/MM/yyyy days of those ten, in first-seen order; for
        // example, ten notifications created over two days give two groups.
        assertEquals(server.take(10).map { day.format(Date(it["createdAt"].asLong)) }.distinct(),
            (all.adapter as NotificationAdapter).currentList.map { it.date })

        // Scrolling far past the end reaches the last row and makes the list ask for the next
        // page. After that, all eleven ids appear.
        all.scrollBy(0, 100_000)
        idle(2)
        assertEquals(server.map { id(it) }, shown(all).map { it.notificationId })
        assertTrue(items(all).all(::unread))

        val page = main.tab().requireView()
        tap(page.findViewById(R.id.tvRight))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.clSelectAll).visibility)
        assertTrue(items(all).all { it.findViewById<View>(R.id.cbNotification).visibility == View.VISIBLE })
        // The boxes are checked directly, without a click; only these two rows are selected before
        // mark-as-read.
        items(all).take(2).forEach { it.findViewById<CheckBox>(R.id.cbNotification).isChecked = true }
        tap(page.findViewById(R.id.tvMarkAsRead))
        // The first two rows lose their red dot while the third stays unread, and the server
        // agrees: status 1 for read and 0 for unread.
        assertEquals(listOf(false, false, true), items(all).take(3).map(::unread))
        assertEquals(listOf(1, 1, 0), server.take(3).map { status(id(it)) })

        items(all)[2].findViewById<CheckBox>(R.id.cbNotification).isChecked = true
        tap(page.findViewById(R.id.tvDelete))
        ok()
        // Eleven notifications minus the deleted one leaves ten shown.
        assertEquals(10, shown(all).size)
        assertEquals(null, status(id(server[2])))

        filter(main, R.string.IHP_UNREAD)
        // Rows one and two were read and row three was deleted, so the unread list is the inbox
        // from the fourth entry on.
        assertEquals(server.drop(3).map { id(it) }, shown(page.findViewById(R.id.rvNotificationUnRead)).map { it.notificationId })
    }

    @Test
    fun rules_eachFilterAsksForItsTypeOrStatus_pagingStopsAtAShortPage() {
        donorWithElevenNotifications()
        val main = startApp()
        val all = list(main)
        all.scrollBy(0, 100_000)
        idle(2)
        // Eleven notifications load as a page of ten followed by a page of one.
        assertEquals(11, shown(all).size)
        all.scrollBy(0, -100_000)
        all.scrollBy(0, 100_000)
        idle(2)
        // Scrolling back and forth again would ask for a third page, but from stays at 10, the
        // offset of the one-item page, so a page shorter than ten ends the paging.
        assertEquals(10, viewModel(main).getNotification.from)

        // Each entry holds a label, a list view id, an expected type and an expected status, where
        // null means the filter must not set that field. The list holds mixed types, so the
        // destructured values are cast below.
        for ((label, rv, type, status) in listOf(
            listOf(R.string.IHP_UNREAD, R.id.rvNotificationUnRead, null, 0),
            listOf(R.string.IHP_REMINDER, R.id.rvNotificationRemind, 0, null),
            listOf(R.string.IHP_EVENT, R.id.rvNotificationEvent, 1, null),
            listOf(R.string.IHP_NEWS, R.id.rvNotificationNews, 2, null))) {
            filter(main, label as Int)
            val asked = viewModel(main).getNotification
            assertEquals(listOf(type, status), listOf(asked.type, asked.status))
            val rvView = main.tab().requireView().findViewById<RecyclerView>(rv as Int)
            assertEquals(View.VISIBLE, rvView.visibility)
            // The same type and status are applied to the server's inbox, with null meaning no
            // constraint. Only the first ten are compared because one page is shown.
            val expected = inbox().filter { (type == null || it["type"].asInt == type) && (status == null || it["status"].asInt == status) }
            assertEquals(expected.take(10).map { id(it) }, shown(rvView).map { it.notificationId })
        }
    }

    @Test
    fun theDetailShowsNewsAndTheEventCard_marksRead_deletes_andHandsTheResultToTheList() {
        newAccount()
        // Three seeded notifications are found by English subject, each used for one detail case
        // below.
        val (news, event, tip) = listOf("Thank-you donation festival", "New donation site in Hanoi", "Before you donate").map(::seeded)
        val main = startApp()
        tap(row(list(main), news).findViewById(R.id.clMain))
        val detail = main.screen()
        assertTrue(destination(main) is NotificationDetailFragment)
        assertEquals(subject(news), text(detail, R.id.tvNotificationTitle))
        assertTrue(text(detail, R.id.tvContentOfNotification).isNotBlank())
        // Opening the detail alone sets the server status to 1.
        assertEquals(1, status(id(news)))
        tap(detail.findViewById<View>(R.id.header).findViewById(R.id.ivBack))
        // Back on the list, the row no longer shows its red dot.
        assertFalse(unread(row(list(main), news)))

        tap(row(list(main), event).findViewById(R.id.clMain))
        val card = main.screen()
        // This notification's detail shows the donation card with a hospital name and a register
        // button.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.layoutBloodDonation).visibility)
        assertTrue(text(card, R.id.tvHospitalName).isNotBlank())
        assertEquals(str(R.string.IHP_REGISTER_NOW), text(card, R.id.buttonNotificationDetail))
        tap(card.findViewById(R.id.buttonNotificationDetail))
        assertTrue(destination(main) is RegisterBloodDonationUserFragmentVer2)
        // Pops back to homeFragment and keeps it, removing the registration and detail screens
        // from the stack.
        destination(main).findNavController().popBackStack(R.id.homeFragment, false)
        idle(1)

        tap(row(list(main), tip).findViewById(R.id.clMain))
        // After the header's right icon and the confirmation, the app returns to HomeFragment. The
        // server no longer has the item, and the list no longer shows it.
        tap(main.screen().findViewById<View>(R.id.header).findViewById(R.id.ivRight))
        ok()
        assertTrue(destination(main) is HomeFragment)
        assertEquals(null, status(id(tip)))
        assertFalse(shown(list(main)).any { it.notificationId == id(tip) })
    }

    @Test
    fun push_aMessageReachesAppConfigAndTheAppStartedAfterItOpensItsDetail() {
        AppRunner.backend
        val news = seeded("Thank-you donation festival")
        // Type 2 with itemType 0 is the same combination that the tray test below routes to the
        // detail screen.
        push("notificationId" to id(news), "type" to "2", "itemType" to "0")
        // The message is stored in AppConfig's LiveData before any activity exists, and startApp
        // then opens its detail.
        assertEquals(id(news), AppConfig.instance.notification.value?.data?.get("notificationId"))
        val main = startApp()
        assertTrue(destination(main) is NotificationDetailFragment)
        assertEquals(subject(news), text(main.screen(), R.id.tvNotificationTitle))
        main.onBackPressed()
        idle(1)
        // Back from that detail lands on HomeFragment.
        assertTrue(destination(main) is HomeFragment)
    }

    /** The app started by tapping a push in the tray: the message's data comes as the launcher's extras. */
    private fun startFromTray(type: String, itemType: String): MainNavActivity {
        AppRunner.backend
        // Writes onBoarding true to the "pref" file with commit, so it is stored before the splash
        // activity is built.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("onBoarding", true).commit()
        val extras = bundleOf("notificationId" to "N2", "type" to type, "itemType" to itemType)
        // The notification data arrives as intent extras on the splash, and the id is N2 on every
        // call.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, Intent().putExtras(extras)).setup().get()
        // Advances the main looper clock by one second so that work the splash posted within that
        // time runs before next fetches the MainNavActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return next(splash, MainNavActivity::class.java)
    }

    @Test
    fun rules_aPushRoutesByTypeAndItemType() {
        assertTrue(destination(startFromTray("1", "1")) is NotificationDetailFragment)
        assertTrue(destination(startFromTray("2", "0")) is NotificationDetailFragment)
        // Type 0 with itemType 2 stays on HomeFragment but switches the bottom tab to
        // notifications.
        val gift = startFromTray("0", "2")
        assertTrue(destination(gift) is HomeFragment && gift.tab() is NotificationFragment)
        // Without a session, type 0 with itemType 1 leads to login. After login, the same extras
        // open MyAppointmentFragment.
        assertTrue(destination(startFromTray("0", "1")) is LoginFragmentVer2)
        login("079090001234", "Demo@123")
        assertTrue(destination(startFromTray("0", "1")) is MyAppointmentFragment)
    }

    @Test
    fun settingOnTheProfileTabOpensTheSettingsSavedOnLeaving_notificationsOpensTheTab() {
        newAccount()
        val main = startApp()
        tap(main.toTab(FOURTH).findViewById(R.id.tvNotification))
        assertTrue(main.tab() is NotificationFragment)
        tap(main.toTab(FOURTH).findViewById(R.id.tvSettings))
        assertTrue(destination(main) is SettingNotificationFragment)
        val sms = main.screen().findViewById<SwitchCompat>(R.id.scSMSNotification)
        // SMS notifications start switched on for a new account.
        assertTrue(sms.isChecked)
        sms.performClick()
        // Leaving the screen with back is what saves the change; no save button is tapped.
        main.onBackPressed()
        idle(2)
        assertTrue(destination(main) is HomeFragment)
        val saved = api("GET", "user/get/profile")["data"].asJsonObject["userConfigInfo"].asJsonObject
        // After the save, the server config holds SMS at 0, with email and app still at 1.
        assertEquals(listOf(0, 1, 1), listOf("notiSMS", "notiEmail", "notiApp").map { saved[it].asInt })
        // The cached user is updated along with the server.
        assertEquals(0, cachedUser().userConfigInfo?.notiSMS)
        tap(main.tab().requireView().findViewById(R.id.tvSettings))
        // Reopening the settings reads the saved value back, so the SMS switch is now off.
        assertFalse(main.screen().findViewById<SwitchCompat>(R.id.scSMSNotification).isChecked)
    }
}
