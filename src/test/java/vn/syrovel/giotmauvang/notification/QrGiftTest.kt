/*
 * Drives the app under Robolectric through two QR paths: a scanned code that loads in the web
 * view, and the gift exchange, where a donor enters a blood bag id and then either shows a
 * redemption QR or passes the gift on. Private extensions on MainNavActivity chain taps through
 * the bottom tabs and hand back the current screen, so each step reads its views from what the
 * previous tap opened. The gift tests start from demoApp, which restarts the app, resets the
 * backend and logs in, in that order; after() runs cleanUp once every test ends.
 */
package vn.syrovel.giotmauvang.notification

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.google.zxing.client.android.Intents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import vn.syrovel.giotmauvang.AppRunner.backend
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.FOURTH
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.SECOND
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.landing.cachedUser
import vn.syrovel.giotmauvang.landing.login
import vn.syrovel.giotmauvang.landing.loggedOut
import vn.syrovel.giotmauvang.landing.screen
import vn.syrovel.giotmauvang.landing.str
import vn.syrovel.giotmauvang.landing.tap
import vn.syrovel.giotmauvang.landing.text
import vn.syrovel.giotmauvang.landing.toTab
import vn.syrovel.giotmauvang.model.DonationHistoryBlood
import vn.syrovel.giotmauvang.model.GiftExchange
import vn.syrovel.giotmauvang.model.NetworkResponse
import vn.syrovel.giotmauvang.registration.qr
import vn.syrovel.giotmauvang.util.JSON
import vn.syrovel.giotmauvang.util.SharedPreferencesManager
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.camera_qr_activity.CameraActivity
import vn.syrovel.giotmauvang.view.donation_history.DonationHistoryDetailFragment
import vn.syrovel.giotmauvang.view.redeem_gift.ReceiveOrPassFragment
import vn.syrovel.giotmauvang.view.redeem_gift.RedeemGiftFragment
import vn.syrovel.giotmauvang.view.redeem_gift.RedeemQRFragment
import vn.syrovel.giotmauvang.view.webview.WebViewFragment

/** A scanned QR opens in the web view; a donor redeems a gift to its QR or passes it on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrGiftTest {

    /**
     * JUnit runs this after each test, pass or fail, and hands off to the shared cleanUp helper.
     */
    @After
    fun after() = cleanUp()

    /** Scan tab: the camera starts; the capture hands back what it read, as the host delivers it. */
    private fun MainNavActivity.scan(contents: String): String {
        // The scan icon must start the camera screen for a result; nextStartedActivityForResult
        // takes that pending start, and the check below confirms it targets CameraActivity before
        // any result is faked.
        tap(toTab(SECOND).findViewById(R.id.ivScanQR))
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, started.intent.component?.className)
        // The result carries the read text under ZXing's scan result extra with RESULT_OK, the
        // shape a real capture returns, so the app's own result handler runs unchanged.
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        // Lets the navigation started by the result finish before the destination is checked.
        idle(1)
        assertTrue(destination(this) is WebViewFragment)
        // This is the URL the web view was last told to load, so callers can compare it with the
        // exact query string the app built.
        return shadowOf(screen() as WebView).lastLoadedUrl
    }

    @Test
    fun aScannedUrlOpensInTheWebView_withTokenAndGenderWhenLoggedIn() {
        // The URL already has a query, so any parameters the app appends must join with "&".
        val url = "${backend}event?id=7"
        loggedOut()
        // Logged out, the page loads exactly as scanned; startApp is called before every scan, so
        // each check begins on a fresh activity.
        assertEquals(url, startApp().scan(url))
        login("079090001234", "Demo@123")
        // Logged in, the same scan gains "&token=" with AuthService.token and "&gender=" with the
        // cached user's gender, in that order.
        assertEquals("$url&token=${AuthService.token}&gender=${cachedUser().gender}", startApp().scan(url))
        assertEquals("https://example.org/event?id=7", startApp().scan("https://example.org/event?id=7")) // no token to another site
    }

    /** The app with the demo donor logged in, against a stand-in whose gifts are still unclaimed. */
    private fun demoApp(): MainNavActivity = startApp().also {
        // The reset comes after the app starts and before login, so the login goes to the reset
        // backend.
        freshBackend()
        login("079090001234", "Demo@123")
    }

    /** Profile tab's gift icon, then the blood bag id typed and sent when the redeem screen opens. */
    private fun MainNavActivity.giftIcon(bag: String? = null): View {
        // The icon is on the fourth tab; when no bag is given, the screen returned is whatever the
        // icon opens, which depends on a saved exchange (see the last test).
        tap(toTab(FOURTH).findViewById(R.id.ivExchangeGift))
        if (bag != null) send(bag)
        return screen()
    }

    private fun MainNavActivity.send(bag: String) {
        // The bag id goes into the EditText nested inside the etRedeemGift field, and Continue
        // then submits it.
        screen().findViewById<View>(R.id.etRedeemGift).findViewById<EditText>(R.id.editText).setText(bag)
        tap(screen().findViewById(R.id.btnContinuerRedeem))
    }

    /**
     * The history detail screen receives its record as a JSON string argument under
     * DONATION_HISTORY; decoding it lets the tests check giftExchangeType without reading views.
     */
    private fun history(main: MainNavActivity): DonationHistoryBlood {
        assertTrue(destination(main) is DonationHistoryDetailFragment)
        return JSON.decode(destination(main).requireArguments().getString("DONATION_HISTORY"), DonationHistoryBlood::class.java)
    }

    /** What the gift counter reads from the QR on the screen. */
    private fun scanned(image: ImageView): GiftExchange = JSON.decode(qr(image), GiftExchange::class.java)

    @Test
    fun aDonorRedeemsAGiftToItsQr_theCounterScansIt_andDoneOpensTheHistory() {
        val main = demoApp()
        val choice = main.giftIcon("TB-2400-0001")
        assertTrue(destination(main) is ReceiveOrPassFragment)
        // Continuing without touching the pass option takes the receive path to the QR screen.
        tap(choice.findViewById(R.id.btnContinueFP))
        val qr = main.screen()
        assertTrue(destination(main) is RedeemQRFragment)
        assertTrue(text(qr, R.id.tvBloodCode).contains("TB-2400-0001"))
        val done = qr.findViewById<Button>(R.id.btnComplete)
        // Done stays unclickable until the counter's scan is confirmed.
        assertFalse(done.isClickable)

        // Acts as the gift counter: it decodes the QR's JSON for its refKey and calls the redeem
        // endpoint with it.
        api("GET", "standin/gift/redeem/${scanned(qr.findViewById(R.id.imageViewQR)).refKey}")
        // The push with type 0 and itemType 2 reaches the open QR screen, which then shows the
        // done mark and enables Done, as the asserts below check.
        push("type" to "0", "itemType" to "2")
        assertEquals(View.VISIBLE, qr.findViewById<View>(R.id.imageViewDone).visibility)
        assertTrue(done.isClickable)
        tap(done)
        // giftExchangeType 1 means received; the pass test below expects 0.
        assertEquals(1L, history(main).giftExchangeType)
        // Finishing clears the saved exchange, so the gift icon stops reopening this QR.
        assertEquals("", SharedPreferencesManager(context).giftExchange)
    }

    @Test
    fun aDonorPassesAGiftOn_andTheHistoryDetailOpens() {
        val main = demoApp()
        val choice = main.giftIcon("TB-2400-0001")
        // Selecting pass before Continue switches the choice sent.
        tap(choice.findViewById(R.id.viewPass))
        tap(choice.findViewById(R.id.btnContinueFP))
        assertEquals(0L, history(main).giftExchangeType)
    }

    /**
     * The dialog text follows the device language, so the expected text is chosen the same way,
     * from the code's Vietnamese or English message.
     */
    private fun message(code: NetworkResponse) = if (LocaleHelper.isVietnamese(context)) code.vnMessage else code.engMessage

    @Test
    fun rules_eachGiftErrorCodeShowsItsText() {
        val main = demoApp()
        val choice = main.giftIcon("TB-2400-0001")
        // The choice screen holds the gift as JSON under GIFT_EXCHANGE; redeeming its refKey
        // directly means the pass that follows meets a gift already redeemed, and the dialog shows
        // USER_GIFT_4004.
        val gift = JSON.decode(destination(main).requireArguments().getString("GIFT_EXCHANGE"), GiftExchange::class.java)
        api("GET", "standin/gift/redeem/${gift.refKey}")
        tap(choice.findViewById(R.id.viewPass))
        tap(choice.findViewById(R.id.btnContinueFP))
        assertEquals(message(NetworkResponse.USER_GIFT_4004), ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.tvMessage).text)

        // Back from the choice screen returns to bag entry, which every later send in this test
        // reuses.
        tap(choice.findViewById<View>(R.id.receiveOrPassHeader).findViewById(R.id.ivBack))
        val redeem = main.screen()
        assertTrue(destination(main) is RedeemGiftFragment)
        // A blank id fails the app's own check and shows the field's invalid-id error.
        main.send(" ")
        assertEquals(str(R.string.IHP_INVALID_BLOOD_ID), text(redeem.findViewById(R.id.etRedeemGift), R.id.tvError))
        // Each bag id is paired with the error code expected for it, and each response error text
        // is asserted in turn on the same screen.
        for ((bag, code) in listOf("TB-9999-0000" to NetworkResponse.USER_GIFT_4001, "TB-2300-0042" to NetworkResponse.USER_GIFT_4002,
                "TB-2400-0001" to NetworkResponse.USER_GIFT_4003, "TB-2412-0100" to NetworkResponse.USER_GIFT_4000)) {
            // The 4000 case needs a different account, so the login switches just before that bag;
            // its place last in the list keeps the other cases on the demo donor.
            if (code == NetworkResponse.USER_GIFT_4000) login("001088009999", "Sync@123")
            main.send(bag)
            assertEquals(message(code), text(redeem, R.id.tvErrorResponse))
        }
    }

    @Test
    fun rules_aSavedQrReopensFromTheGiftIcon_anExpiredOneSaysSoAndIsForgotten() {
        val main = demoApp()
        // Continuing straight to the QR saves the exchange in preferences.
        tap(main.giftIcon("TB-2400-0001").findViewById(R.id.btnContinueFP))
        // Three backs unwind the QR, choice and bag entry screens to the profile tab.
        tap(main.screen().findViewById<View>(R.id.redeemQRHeader).findViewById(R.id.ivBack))
        tap(main.screen().findViewById<View>(R.id.receiveOrPassHeader).findViewById(R.id.ivBack))
        tap(main.screen().findViewById<View>(R.id.redeemHeader).findViewById(R.id.ivBack))
        // With an exchange saved, the icon skips bag entry and opens its QR directly.
        val reopened = main.giftIcon()
        assertTrue(destination(main) is RedeemQRFragment)
        assertTrue(text(reopened, R.id.tvBloodCode).contains("TB-2400-0001"))
        tap(reopened.findViewById<View>(R.id.redeemQRHeader).findViewById(R.id.ivBack))

        // An exchange for another bag, written straight into preferences, makes the reopened QR
        // screen say it has expired and swaps Done for Got it.
        SharedPreferencesManager(context).saveGiftExchange("""{"bloodBagId":"TB-2300-0042","bloodVol":"250"}""")
        val expired = main.giftIcon()
        assertEquals(str(R.string.IHP_QR_EXPIRED), text(expired, R.id.tvShowQR))
        assertEquals(str(R.string.IHP_GOT_IT), text(expired, R.id.btnComplete))
        // Got it drops the saved exchange.
        tap(expired.findViewById(R.id.btnComplete))
        assertEquals("", SharedPreferencesManager(context).giftExchange)
        SharedPreferencesManager(context).saveGiftExchange("""{"bloodBagId":"TB-2300-0042","bloodVol":"250"}""")
        main.giftIcon()
        main.onBackPressed(); idle(1) // the system back forgets it too
        assertEquals("", SharedPreferencesManager(context).giftExchange)
        // With nothing saved, the icon falls back to the bag entry screen.
        main.giftIcon()
        assertTrue(destination(main) is RedeemGiftFragment)
    }
}
