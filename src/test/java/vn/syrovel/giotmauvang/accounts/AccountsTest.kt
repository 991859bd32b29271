/*
 * Drives the account screens the way a user would, against the local backend server that AppRunner
 * starts. Each test begins at home with the session cleared, seeds accounts over HTTP where it
 * needs them, and reads OTP codes from the server instead of an SMS. It waits on screens, labels
 * and dialogs through until. The Ver2 screens, opened from the landing page's profile icon, and
 * the older ones, opened from the profile tab, are both covered, and each success ends in
 * assertLoggedInAtHome. Random ids and phones keep tests from sharing server accounts.
 */
package vn.syrovel.giotmauvang.accounts

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.custom.CustomEditText
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.stubs.BackendStandIn
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.util.Hash
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.createNewPassword.CreateNewPasswordFragment
import vn.syrovel.giotmauvang.view.createNewPassword.CreateNewPasswordFragmentVer2
import vn.syrovel.giotmauvang.view.createpassword.CreatePasswordFragment
import vn.syrovel.giotmauvang.view.forgotPassword.ForgotPasswordFragment
import vn.syrovel.giotmauvang.view.forgotPassword.ForgotPasswordFragmentVer2
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.login.LoginFragment
import vn.syrovel.giotmauvang.view.login.LoginFragmentVer2
import vn.syrovel.giotmauvang.view.login.LoginWithUsernameFragment
import vn.syrovel.giotmauvang.view.otp.OTPFragment
import vn.syrovel.giotmauvang.view.otp.OTPFragmentVer2
import vn.syrovel.giotmauvang.view.register.FindIdentifyFragment
import vn.syrovel.giotmauvang.view.register.RegisterFragment
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.random.Random

/** Log in, register, OTP activation, create and reset password, log out. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountsTest {
    /**
     * Rebuilt by start before every test; screen and every view helper read through it.
     */
    private lateinit var a: MainNavActivity
    /**
     * The six one-digit boxes of the Ver2 OTP screen, in the order the code's digits go into them.
     */
    private val otpBoxes = listOf(R.id.etOTP1, R.id.etOTP2, R.id.etOTP3, R.id.etOTP4, R.id.etOTP5, R.id.etOTP6)

    @Before
    fun start() {
        AuthService.setTypeUser(AuthService.UNAUTHORIZED) // the session lives in statics, which outlive a test
        AuthService.token = null
        a = AppRunner.startApp()
    }

    // ------------------------------------------------------------ the user's hands

    private val screen: Fragment get() = AppRunner.destination(a)
    /**
     * The view of the child fragment in HomeFragment's container. It throws if there is none,
     * which until counts as not done yet.
     */
    private fun tab(): View = screen.childFragmentManager.findFragmentById(R.id.fragmentContainer)!!.requireView()
    /**
     * Searches the current destination's view. The cast to T is unchecked, so a wrong type fails
     * where the value is used.
     */
    private fun <T : View> v(id: Int): T = screen.requireView().findViewById(id)
    /**
     * Sends a down and an up 30 ms apart at (1,1) instead of performClick, so the touch goes
     * through the gesture handling behind the app's click helper.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // onClick's GestureDetector takes a second tap within the double-tap timeout as a double tap, not a click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50L))
        // Then runs any work still posted after the wait.
        idle()
    }
    private fun tap(id: Int) = tap(v<View>(id))
    /**
     * idle after each entry lets the field's listeners react before the next step.
     */
    private fun type(id: Int, s: String) { v<CustomEditText>(id).doAfterText().setText(s); idle() }
    private fun dialogOk() {
        // A lambda rather than a value, so every check looks at the newest dialog again; a
        // dismissed dialog gives null.
        val button = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<Button>(R.id.btnDialog) }
        until({ button() != null }) { "no dialog with an OK button" }
        button()!!.performClick(); idle()
    }
    /**
     * Reads the error line inside a custom field through the shared tvError id.
     */
    private fun fieldError(id: Int) = v<View>(id).findViewById<TextView>(R.id.tvError).text.toString()
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun str(id: Int) = context.getString(id)
    /**
     * Runs the app (network answers, posted delays) until [done], for at most ~100 steps.
     */
    private fun until(done: () -> Boolean, why: () -> String) {
        // A check that throws, as for a view not there yet, counts as not done. Each step takes at
        // least 100 ms of real time, so the app gets at least ten seconds before the test fails.
        repeat(100) { if (runCatching(done).getOrDefault(false)) return; AppRunner.step() }
        fail(why())
    }
    /**
     * Waits until the destination is a T and resumed, so its views and listeners are ready for the
     * next tap.
     */
    private inline fun <reified T : Fragment> on() = until({ screen is T && screen.isResumed }) { "not on ${T::class.simpleName} but $screen" }
    /**
     * Compares with the resource text in the current locale. The failure message shows the last
     * value seen, or null if reading it threw.
     */
    private fun shows(expected: Int, actual: () -> String) = until({ actual() == str(expected) }) { "wanted '${str(expected)}', saw '${runCatching(actual).getOrNull()}'" }
    /**
     * A hidden label reads as empty, so an old message left in a gone view never matches.
     */
    private fun label(id: Int) = v<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else "" }

    private fun openLoginVer2() { tap(tab().findViewById<View>(R.id.ivProfile)); on<LoginFragmentVer2>() }
    private fun openProfileTab() { a.findViewById<BottomNavigation>(R.id.myBtnNav).setItemClick(BottomNavigation.FOURTH); idle() }
    private fun openOldLogin() { openProfileTab(); tap(tab().findViewById<View>(R.id.btnLogin)); on<LoginFragment>() }
    private fun loginVer2(id: String, pw: String) { type(R.id.etUserName, id); type(R.id.etEnterPassword, pw); tap(R.id.btnLogin) }
    private fun loginOld(id: String, pw: String) { type(R.id.etUsername, id); type(R.id.etPassword, pw); tap(R.id.btnLogin) }
    /**
     * The last OTP the server issued for this id; !! fails the test if none was sent.
     */
    private fun sms(id: String) = BackendStandIn.lastOtp(id)!!
    /**
     * code needs at least six characters, because substring throws on a shorter one; idle runs
     * once after all six boxes are set.
     */
    private fun enterOtpVer2(code: String) { otpBoxes.forEachIndexed { i, b -> v<EditText>(b).setText(code.substring(i, i + 1)) }; idle() }

    private fun assertLoggedInAtHome(id: String) {
        on<HomeFragment>()
        assertTrue(AuthService.isLogin())
        assertTrue(DataAccess["userInfo"].contains(id)) // the profile is cached
        openProfileTab()
        assertEquals(View.GONE, tab().findViewById<View>(R.id.layoutLogin).visibility)
    }

    /**
     * Twelve digits: 100,000,000,000 plus a value below 900,000,000,000 gives 100,000,000,000 to
     * 999,999,999,999.
     */
    private fun newId() = (100_000_000_000L + Random.nextLong(900_000_000_000L)).toString()
    /**
     * 09 then eight digits, from 0910000000 to 0999999998, since nextInt excludes its upper bound.
     */
    private fun newPhone() = "09" + Random.nextInt(10_000_000, 99_999_999)

    /** An account the donation site made on the server (no password unless [pw] is given). */
    private fun seed(id: String, phone: String, pw: String? = null) {
        // The password goes through Hash.md5 and then Hash.getPublicKey before entering the JSON;
        // without pw the field is left out.
        val password = pw?.let { ",\"password\":\"${Hash.getPublicKey(Hash.md5(it))}\"" } ?: ""
        (URL(AppRunner.backend + "user/register").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.write("{\"personalId\":\"$id\",\"name\":\"Tran Test\",\"phone\":\"$phone\"$password}".toByteArray())
            // The test fails unless the answer body contains USER_REGISTER_2000.
            assertTrue(inputStream.reader().readText().contains("USER_REGISTER_2000"))
        }
    }

    /**
     * Ver2 route to the OTP screen: forgot password from the landing login, then id and phone,
     * then continue.
     */
    private fun toOtpVer2(id: String, phone: String) {
        openLoginVer2(); tap(R.id.tvForgotPassword); on<ForgotPasswordFragmentVer2>()
        type(R.id.etIdentify, id); type(R.id.etNumberOrEmailFP, phone); tap(R.id.btnContinueFP); on<OTPFragmentVer2>()
    }

    private fun toOtpOld(id: String, phone: String) {
        openOldLogin(); tap(R.id.tvGetPassword); on<ForgotPasswordFragment>()
        type(R.id.etPersonalId, id); type(R.id.etPhone, phone); tap(R.id.btnGetNewPass); on<OTPFragment>()
    }

    // ------------------------------------------------------------ the jobs

    @Test
    fun logInFromTheLandingProfileIcon() {
        // Nothing seeds this id, so the server must already hold this account and password.
        openLoginVer2()
        loginVer2("079090001234", "Demo@123")
        assertTrue(AuthService.token != null)
        assertLoggedInAtHome("079090001234")
    }

    @Test
    fun oldLogInActivatesAPasswordlessAccountByOtpThenCreatesAPassword() {
        // Seeded with no password, so the account is not activated yet.
        val id = newId(); seed(id, newPhone())
        openOldLogin()
        loginOld(id, "Abc@1234") // LOGIN_4003: "not activated" dialog, which moves on by itself
        on<LoginWithUsernameFragment>()
        type(R.id.etUsername, id); tap(R.id.btnLogin)
        on<OTPFragment>()
        // The code is set straight into the field with no tap, so the screen must move on from the
        // text alone.
        v<EditText>(R.id.etCode).setText(sms(id))
        on<CreatePasswordFragment>()
        type(R.id.etPassword, "Abc@1234"); tap(R.id.btnCreatPassword)
        assertLoggedInAtHome(id)
    }

    @Test
    fun registerLogInLogOutAndLogInAgain() {
        val id = newId()
        openLoginVer2(); tap(R.id.tvRegister); on<FindIdentifyFragment>()
        type(R.id.etInputIdentify, id); tap(R.id.btnContinueIdentify)
        on<RegisterFragment>()
        type(R.id.etFullName, "Le Van C"); type(R.id.etPhoneNumber, newPhone())
        type(R.id.etInputEmail, "c@example.com"); type(R.id.etSetPassword, "Abc@1234")
        // Registration ends in a dialog, and its OK leads back to the Ver2 login.
        tap(R.id.btnRegisterAccount); dialogOk()
        on<LoginFragmentVer2>()
        loginVer2(id, "Abc@1234")
        assertLoggedInAtHome(id)

        tap(tab().findViewById<View>(R.id.tvLogOut)); dialogOk() // confirm → DELETE user/logout
        // Logout waits on the server's answer, so the test polls until the login panel shows
        // again.
        until({ tab().findViewById<View>(R.id.layoutLogin).visibility == View.VISIBLE }) { "still logged in" }
        assertFalse(AuthService.isLogin())
        // Logging back in on the older screen checks that an account made by the Ver2 flow works
        // there too.
        tap(tab().findViewById<View>(R.id.btnLogin)); on<LoginFragment>()
        loginOld(id, "Abc@1234")
        assertLoggedInAtHome(id)
    }

    @Test
    fun forgotPasswordResetsItByOtp() {
        // Seeded with a password, so the reset runs on an activated account.
        val id = newId(); val phone = newPhone(); seed(id, phone, "Old@1234")
        toOtpVer2(id, phone)
        enterOtpVer2(sms(id))
        on<CreateNewPasswordFragmentVer2>()
        type(R.id.etNewPassword, "New@1234"); tap(R.id.btnContinueNP); dialogOk()
        on<LoginFragmentVer2>()
        loginVer2(id, "New@1234")
        assertLoggedInAtHome(id)
    }

    @Test
    fun oldForgotPasswordResetsItByOtp() {
        val id = newId(); val phone = newPhone(); seed(id, phone, "Old@1234")
        toOtpOld(id, phone)
        v<EditText>(R.id.etCode).setText(sms(id))
        on<CreateNewPasswordFragment>()
        type(R.id.etPassword, "New@1234"); tap(R.id.btnCreatePassword); dialogOk()
        on<LoginFragment>()
        loginOld(id, "New@1234")
        assertLoggedInAtHome(id)
    }

    // ------------------------------------------------------------ error paths

    @Test
    fun logInErrors_emptyField_wrongPassword_locked_unknownUser() {
        val id = newId(); seed(id, newPhone(), "Abc@1234")
        openLoginVer2()
        tap(R.id.btnLogin) // nothing typed: no request, the ID field says so
        assertEquals(str(R.string.IHP_ID_NO_EMPTY), fieldError(R.id.etUserName))
        loginVer2(id, "Wrong@123")
        shows(R.string.DIC_LC_LOGIN_WRONG) { label(R.id.tvErrorLoginInfo) }
        // Each retap resends the wrong password still typed, and must show the same label.
        repeat(4) { tap(R.id.btnLogin); shows(R.string.DIC_LC_LOGIN_WRONG) { label(R.id.tvErrorLoginInfo) } } // five wrong tries in all
        // Even the right password is refused once the account is locked.
        loginVer2(id, "Abc@1234")
        shows(R.string.IHP_NOTE_USER_LOCKED) { label(R.id.tvErrorLoginInfo) }
        on<LoginFragmentVer2>()

        tap(R.id.btnCloseLogin); on<HomeFragment>()
        openOldLogin() // the older screen words the two failures apart
        loginOld(id, "Wrong@123")
        shows(R.string.IHP_NOTE_USER_LOCKED) { label(R.id.tvErrorLogin) }
        // A fresh id the server has never seen.
        loginOld(newId(), "Wrong@123")
        shows(R.string.IHP_USERNAME_NOT_EXITS) { label(R.id.tvErrorLogin) }
        // A second account for the plain wrong-password message, since the first stays locked.
        val other = newId(); seed(other, newPhone(), "Abc@1234")
        loginOld(other, "Wrong@123")
        shows(R.string.IHP_WRONG_PASSWORD) { label(R.id.tvErrorLogin) }
        assertFalse(AuthService.isLogin())
    }

    @Test
    fun identityStep_takenIdIsRefused_notActivatedAccountSetsItsPasswordThenLogsIn() {
        openLoginVer2(); tap(R.id.tvRegister); on<FindIdentifyFragment>()
        type(R.id.etInputIdentify, "079090001234"); tap(R.id.btnContinueIdentify) // CHECK_USERNAME_2001
        shows(R.string.IHP_ID_NO_EXISTED) { fieldError(R.id.etInputIdentify) }
        on<FindIdentifyFragment>()
        tap(R.id.ivBackIdentify); on<LoginFragmentVer2>()

        val id = newId(); seed(id, newPhone())
        loginVer2(id, "Abc@1234") // LOGIN_4003: dialog, then the identity step
        on<FindIdentifyFragment>()
        type(R.id.etInputIdentify, id); tap(R.id.btnContinueIdentify) // CHECK_USERNAME_2003: password only
        on<RegisterFragment>()
        // The password-only form changes its title and hides the name field.
        assertEquals(str(R.string.IHP_SET_UP_YOUR_PASSWORD), text(R.id.tvTitleInputInformation))
        assertEquals(View.GONE, v<View>(R.id.etFullName).visibility)
        type(R.id.etSetPassword, "Abc@1234"); tap(R.id.btnRegisterAccount); dialogOk()
        on<LoginFragmentVer2>()
        loginVer2(id, "Abc@1234")
        assertLoggedInAtHome(id)
    }

    /** Expired OTP is not tested: the stand-in times OTPs with System.currentTimeMillis, which a test can't move. */
    @Test
    fun otpErrors_wrongCode_tooManyWrongCodes() {
        val id = newId(); val phone = newPhone(); seed(id, phone, "Abc@1234")
        toOtpVer2(id, phone)
        val code = sms(id)
        // Changes only the last digit. With a last digit of 7, k from 1 to 5 gives 8, 9, 0, 1 and
        // 2, each different from 7 and from the others.
        fun wrong(k: Int) = ((code.last() - '0' + k) % 10).toString()
        // First wrong try: five digits right, the sixth off by one.
        enterOtpVer2(code.dropLast(1) + wrong(1))
        shows(R.string.IHP_INCORRECT_OTP) { ShadowToast.getTextOfLatestToast() }
        on<OTPFragmentVer2>()
        // k from 2 to 5 retypes only the sixth box, giving four more distinct wrong codes.
        for (k in 2..5) { v<EditText>(R.id.etOTP6).setText(wrong(k)); idle() } // OTP_4003 on the fifth
        shows(R.string.IHP_HEADER_MANY_WRONG_OTP) { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString() }
        dialogOk()
        // OK on this dialog returns to the forgot-password step.
        on<ForgotPasswordFragmentVer2>()

        tap(R.id.ivBackFP); on<LoginFragmentVer2>(); tap(R.id.btnCloseLogin); on<HomeFragment>()
        toOtpOld(id, phone)
        // Any six-digit code unlike the real one; 111111 is used only when the real code is
        // 000000.
        v<EditText>(R.id.etCode).setText(if (sms(id) == "000000") "111111" else "000000")
        shows(R.string.IHP_NOTICE_WRONG_OTP) { label(R.id.tvOtpMessage) }
        on<OTPFragment>()
    }
}
