/*
 * Robolectric tests that drive the app from startApp through the profile tab and the landing
 * shortcuts. They check each screen's views and, after a save, the profile the backend returns on
 * a fresh fetch. Each test sets the session first with loggedOut, login or newAccount, and only
 * then starts the activity. The private helpers build on MainNavActivity: information opens the
 * personal information page from the fourth tab, choose picks a row in the language dialog, shows
 * reads several text views at once, and savedUser waits for a profile fetch before reading the
 * cached user.
 */
package vn.syrovel.giotmauvang.landing

import android.app.Dialog
import android.view.View
import android.widget.*
import androidx.navigation.fragment.findNavController
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.result
import vn.syrovel.giotmauvang.AppRunner.startApp
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseException
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.FIRST
import vn.syrovel.giotmauvang.custom.BottomNavigation.Companion.FOURTH
import vn.syrovel.giotmauvang.custom.CustomInputField
import vn.syrovel.giotmauvang.dialog.*
import vn.syrovel.giotmauvang.dj.AuthService
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.util.DataAccess
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.cancelregistration.CancelAppointmentFragment
import vn.syrovel.giotmauvang.view.faq.FAQFragment
import vn.syrovel.giotmauvang.view.information.*
import vn.syrovel.giotmauvang.view.login.*
import vn.syrovel.giotmauvang.view.notification.NotificationFragment
import vn.syrovel.giotmauvang.view.searchtour.SearchTourFragment
import vn.syrovel.giotmauvang.view.services.*
import java.time.Year

/** The Profile tab, personal and contact information, language, log out, FAQ, services, search tour. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Switches to the fourth tab and taps its personal information row. It asserts that navigation
     * reached InformationFragment before it returns the new screen's view, so a caller never reads
     * fields from the wrong page.
     */
    private fun MainNavActivity.information(): View {
        tap(toTab(FOURTH).findViewById(R.id.tvViewPersonalInformation))
        assertTrue(destination(this) is InformationFragment)
        return screen()
    }

    /**
     * Reads the first bottom tab's label from the window's decor view, so it works whichever
     * fragment is on screen. Tests compare this label to tell which language the tabs were drawn
     * in.
     */
    private fun MainNavActivity.homeTab() = text(window.decorView, R.id.tvFirst)

    private fun choose(profile: View, language: String) {
        tap(profile.findViewById(R.id.tvLang))
        // Rows are matched on exact text equality. first throws if no row carries that label, so a
        // missing language fails the test here.
        tap(rows(shown<DialogLanguage>().findViewById(R.id.rvPlace)).first { text(it, R.id.tvPlace) == language })
    }

    /**
     * Returns the texts in the order the ids were given, so one assertEquals against a list checks
     * several fields and reports every mismatch together.
     */
    private fun View.shows(vararg ids: Int) = ids.map { text(this, it) }

    /** What the stand-in now holds: the profile fetched again. */
    private fun savedUser() = result(LoginViewModel(context).getProfileUser()).let { cachedUser() }

    /**
     * The logged-out profile tab shows only the login layout. Its button leads to LoginFragment,
     * and after that screen is popped, the cancel-appointment shortcut on the current tab still
     * navigates.
     */
    @Test
    fun loggedOutTheProfileTabOffersLogInAndCancelling() {
        loggedOut()
        val main = startApp()
        val profile = main.toTab(FOURTH)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.layoutLogin).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.clProfile).visibility)
        tap(profile.findViewById(R.id.btnLogin))
        assertTrue(destination(main) is LoginFragment)
        // Pops the login destination so that the next tap looks up the tab fragment's view rather
        // than the login screen's.
        destination(main).findNavController().popBackStack()
        idle(1)
        tap(main.tab().requireView().findViewById(R.id.ivCancelBD))
        assertTrue(destination(main) is CancelAppointmentFragment)
    }

    @Test
    fun loggedInTheProfileTabShowsTheNameAndItsMenuOpensThePersonalInformation() {
        // The value of AppRunner.backend is read and dropped, so only what reading it triggers
        // matters before login.
        AppRunner.backend
        login(DEMO, DEMO_PW)
        val main = startApp()
        val profile = main.toTab(FOURTH)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.layoutLogin).visibility)
        assertEquals("Nguyễn Văn An", text(profile, R.id.tvNameUsers))
        tap(profile.findViewById(R.id.tvNotification))
        // The profile's notification entry switches the bottom tab instead of pushing a
        // destination, so the check is made on main.tab().
        assertTrue(main.tab() is NotificationFragment)

        val info = main.information()
        // The expected values follow the order of the ids passed to shows: identity number, name,
        // birth date, gender label, job, phone and email.
        assertEquals(listOf("079090001234", "Nguyễn Văn An", "15/05/1990", str(R.string.IHP_GENDER_MALE), "Nhân viên", "0901234567", "an.nguyen@example.com"),
            info.shows(R.id.tvIdentifyNumber, R.id.tvName, R.id.tvUserDoB, R.id.tvSexual, R.id.tvUserJob, R.id.tvPhoneNumber, R.id.tvUserEmail))
        assertEquals(View.GONE, info.findViewById<View>(R.id.ivChangeInformation).visibility) // complete: only contact is editable
    }

    @Test
    fun editAndSavePersonalInformation() {
        // newAccount gives a profile whose personal fields are not all filled, which is why the
        // edit icon that the previous test found hidden can be tapped here.
        newAccount()
        val main = startApp()
        tap(main.information().findViewById(R.id.ivChangeInformation))
        assertTrue(destination(main) is EditPersonalInforFragment)
        val form = main.screen()
        type(form.findViewById(R.id.etEditFullName), "Pham Thi Hoa")
        // The birthday field is a composite view, so the click goes to its inner etBirthDay.
        form.findViewById<View>(R.id.etEditBirthDay).findViewById<View>(R.id.etBirthDay).performClick()
        // The month argument is zero-based: 5 here is shown as 06 in the expected 20/06/1995
        // below.
        pickDate(1995, 5, 20)
        form.findViewById<View>(R.id.etEditGender).findViewById<RadioButton>(R.id.rdCustomGenderFemale).performClick()
        tap(form.findViewById(R.id.etEditJob))
        pickRow("Kỹ sư")
        tap(form.findViewById(R.id.btnUpdate))
        ok()

        val expected = listOf("Pham Thi Hoa", "20/06/1995", str(R.string.IHP_GENDER_FEMALE), "Kỹ sư")
        assertTrue(destination(main) is InformationFragment)
        assertEquals(expected, main.screen().shows(R.id.tvName, R.id.tvUserDoB, R.id.tvSexual, R.id.tvUserJob))
        // The refetched profile stores the female choice as gender 0, while the screen shows the
        // localized label.
        assertEquals(listOf("Pham Thi Hoa", "Kỹ sư", 0), savedUser().let { listOf(it.name, it.job, it.gender) })
    }

    @Test
    fun editAndSaveContactInformation() {
        newAccount()
        val main = startApp()
        tap(main.information().findViewById(R.id.ivChangeContact))
        assertTrue(destination(main) is EditContactInformationFragment)
        val form = main.screen()
        tap(form.findViewById(R.id.etEditCity)); pickRow("Thành phố Hà Nội")
        tap(form.findViewById(R.id.etEditDistrict)); pickRow("Quận Ba Đình")
        tap(form.findViewById(R.id.etEditWard)); pickRow("Phường Trúc Bạch")
        form.findViewById<EditText>(R.id.etEditStreet).setText("7 Hàng Bún")
        type(form.findViewById(R.id.etEditPhoneNumber), "0912345000")
        type(form.findViewById(R.id.etEditCustomEmail), "lan@example.com")
        tap(form.findViewById(R.id.btnUpdateContact))
        ok()

        // The displayed address joins street, ward, district and city with ", ", from the
        // narrowest part to the widest.
        val address = "7 Hàng Bún, Phường Trúc Bạch, Quận Ba Đình, Thành phố Hà Nội"
        assertTrue(destination(main) is InformationFragment)
        assertEquals(listOf(address, "0912345000", "lan@example.com"), main.screen().shows(R.id.tvContactAddress, R.id.tvPhoneNumber, R.id.tvUserEmail))
        // The saved address is the same joined string, but cityName, districtName and wardName
        // come back as the short numeric strings listed here, not as the names picked in the form.
        assertEquals(listOf(address, "01", "001", "00004"), savedUser().let { listOf(it.address, it.cityName, it.districtName, it.wardName) })
    }

    @Test
    fun theLanguageDialogRedrawsTheTabsAndTheChoiceOutlivesARestart() {
        AppRunner.backend
        login(DEMO, DEMO_PW)
        var main = startApp()
        assertEquals("Trang chủ", main.homeTab()) // Vietnamese until the user chooses
        // The landing fragment is kept so that, after the language change, the test can check that
        // the first tab was rebuilt rather than reused.
        val landing = main.tab()
        var profile = main.toTab(FOURTH)
        choose(profile, "English")
        assertEquals("English", text(profile, R.id.tvLang))
        val englishHome = main.homeTab()
        assertNotEquals("Trang chủ", englishHome)
        // The expected first nearby place joins the localized tour type to the site's English name
        // with " - ". It only matches once the English resources are in use.
        val englishPlace = "${str(R.string.IHP_TOURTYPE_BLOOD)} - Youth Cultural House"
        main.toTab(FIRST)
        // assertNotSame compares identity, so a new fragment instance shows that the tab was
        // recreated after the language change.
        assertNotSame(landing, main.tab())
        assertEquals(englishPlace, text(bound(main.tab().requireView().findViewById(R.id.rvNearPlace))[0], R.id.tvHospitalName))

        // Starting the app again acts as a restart. The English labels and place name must come
        // back without choosing again, so the choice is kept outside the activity.
        main = startApp()
        assertEquals(englishHome, main.homeTab())
        assertEquals(englishPlace, text(bound(main.tab().requireView().findViewById(R.id.rvNearPlace))[0], R.id.tvHospitalName))
        profile = main.toTab(FOURTH)
        assertEquals("English", text(profile, R.id.tvLang))
        // The label is written with combining accent marks. Kotlin String equality does not
        // normalize, so the label must match the dialog's text in exactly this form.
        choose(profile, "Ti\u00ea\u0301ng Vi\u00ea\u0323t")
        assertEquals("Trang chủ", main.homeTab())
    }

    @Test
    fun logOutEndsTheSessionAndShowsTheLoginPrompt() {
        AppRunner.backend
        login(DEMO, DEMO_PW)
        val main = startApp()
        // The badge view is fetched once from the activity and reused after the tab switches
        // below, so the last assertion checks the same view instance.
        val badge = main.findViewById<View>(R.id.ivBadge)
        assertEquals(View.VISIBLE, badge.visibility) // the notification tab's badge shows for a logged-in user
        val profile = main.toTab(FOURTH)
        tap(profile.findViewById(R.id.tvLogOut))
        ok()
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.layoutLogin).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.clProfile).visibility)
        assertFalse(AuthService.isLogin())
        // Reading a missing key from DataAccess throws CacheException rather than returning null,
        // so assertThrows serves as the absence check.
        assertThrows(BaseException.CacheException::class.java) { DataAccess["userInfo"] } // the cached user is gone
        assertTrue(result(LoginViewModel(context).getProfileUser()) is State.Error) // the server ended the session
        main.toTab(FIRST)
        // Back on the first tab, the same badge must now be hidden for the logged-out session.
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun faqServicesAndSearchTourFromTheLandingShortcuts() {
        // The shortcuts are used logged out, so these screens are reached without any session.
        loggedOut()
        val main = startApp()
        tap(main.tab().requireView().findViewById(R.id.ivFAQ))
        assertTrue(destination(main) is FAQFragment)
        val faq = bound(main.screen().findViewById(R.id.rvNotice))
        // Five questions are expected. The first one's question and answer are compared as a pair
        // through shows.
        assertEquals(5, faq.size)
        assertEquals(listOf("Ai có thể tham gia hiến máu?", "Người từ 18 đến 60 tuổi, nặng từ 45 kg (nữ) hoặc 50 kg (nam), khỏe mạnh."),
            faq[0].shows(R.id.tvQuestion, R.id.tvAnswer))
        main.onBackPressed(); idle(1)

        tap(main.tab().requireView().findViewById(R.id.ivService))
        assertTrue(destination(main) is ServicesFragment)
        tap(main.screen().findViewById(R.id.cvService1))
        assertTrue(destination(main) is DNAFragment)
        // Two back presses are needed: the first leaves DNAFragment for ServicesFragment, and the
        // second returns to the landing tab.
        main.onBackPressed(); main.onBackPressed(); idle(1)

        tap(main.tab().requireView().findViewById(R.id.ivLookup))
        assertTrue(destination(main) is SearchTourFragment)
        tap(main.screen().findViewById(R.id.tvTypeArea))
        // Labels are trimmed before comparing, so surrounding spaces in the row text do not
        // matter. The nationwide entry comes first, then the cities.
        val areas = rows(shown<Dialog>().findViewById(R.id.rvPlace)).map { text(it, R.id.tvPlace).trim() }
        assertEquals(listOf("Toàn quốc", "Thành phố Đà Nẵng", "Thành phố Hà Nội", "Thành phố Hồ Chí Minh"), areas)
        pickRow("Thành phố Hà Nội")
        // The field shows a shorter form of the choice, without the city prefix that the list row
        // carries.
        assertEquals("Hà Nội", text(main.screen(), R.id.tvTypeArea))
    }

    @Test
    fun rules_editFormsRefuseEmptyAndInvalidFields_jobsSortTheVietnameseWay() {
        newAccount()
        val main = startApp()
        tap(main.information().findViewById(R.id.ivChangeInformation))
        val form = main.screen()
        val name = form.findViewById<CustomInputField>(R.id.etEditFullName)
        // Each value is typed and the field's error is read right away, so the list pairs "" with
        // the empty-name message and "Lan@@" with the invalid-name message.
        val names = listOf("", "Lan@@").map { type(name, it); error(name) }
        assertEquals(listOf(str(R.string.IHP_ENTER_FULL_NAME), str(R.string.IHP_INVALID_FULL_NAME)), names)
        type(name, "Pham Thi Lan")
        val (save, birthday) = listOf(R.id.btnUpdate, R.id.etEditBirthDay).map { form.findViewById<View>(it) }
        // With a valid name in place, the first save stops at the empty birth date.
        tap(save)
        assertEquals(str(R.string.IHP_DOB_EMPTY), error(birthday))
        birthday.findViewById<View>(R.id.etBirthDay).performClick()
        // A date ten years before the current year gives an age of about ten, so the error shows
        // as soon as the date is picked, before any save.
        pickDate(Year.now().value - 10, 0, 1) // under 18
        assertEquals(str(R.string.IHP_INVALID_DOB), error(birthday))
        // The next save reports the empty gender. The birth date error is read again only at the
        // end.
        tap(save)
        assertEquals(str(R.string.IHP_ENTER_GENDER), error(form.findViewById(R.id.etEditGender)))
        form.findViewById<View>(R.id.etEditGender).findViewById<RadioButton>(R.id.rdCustomGenderMale).performClick()
        tap(save)
        // The job field reports its error through a separate text view that becomes visible, not
        // through error().
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tvErrorEditJob).visibility)

        tap(form.findViewById(R.id.etEditJob))
        val jobs = bound(shown<DialogJob>().findViewById(R.id.rvPlace)).map { text(it, R.id.tvPlace) }
        assertEquals("Bác sĩ", jobs.first())
        // The expected order is D, then Đ, then G. A plain String sort compares char codes and
        // would put Đ after G, so this checks that the list uses an order that places Đ between D
        // and G.
        assertTrue(jobs.indexOf("Dược sỹ") < jobs.indexOf("Điều dưỡng") && jobs.indexOf("Điều dưỡng") < jobs.indexOf("Giám đốc")) // D < Đ < G
        pickRow("Kỹ sư")
        tap(save) // all filled but the refused birth date
        assertEquals(str(R.string.IHP_INVALID_DOB), error(birthday))
        assertNull(cachedUser().dob) // nothing was sent

        // Back from the edit form returns to the information screen, where the contact edit icon
        // is tapped next.
        main.onBackPressed(); idle(1)
        ok() // leave without saving
        tap(main.screen().findViewById(R.id.ivChangeContact))
        val contact = main.screen()
        tap(contact.findViewById(R.id.btnUpdateContact))
        // Submitting the empty contact form marks the city as missing through its separate error
        // view.
        assertEquals(View.VISIBLE, contact.findViewById<View>(R.id.tvErrorEditCity).visibility)
        // The phone field is typed twice: "0901" gets the invalid-number message, then "" gets the
        // empty message. The landline and email values each fail their own format check.
        val fields = listOf(R.id.etEditPhoneNumber to "0901", R.id.etEditPhoneNumber to "", R.id.etEditLandLine to "123", R.id.etEditCustomEmail to "lan@")
        // Each pair is typed and its error read in list order, and the result is compared with the
        // message ids mapped through str.
        assertEquals(listOf(R.string.IHP_INVALID_MOBILE_NO, R.string.IHP_MOBILE_EMPTY, R.string.IHP_INVALID_LANDLINE_NO, R.string.IHP_INVALID_EMAIL).map(::str),
            fields.map { (id, s) -> contact.findViewById<CustomInputField>(id).also { type(it, s) }.let(::error) })
    }
}
