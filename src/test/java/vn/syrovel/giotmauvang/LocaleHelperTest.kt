/*
 * Checks LocaleHelper's stored language. With nothing stored, getLanguage is null and the app
 * counts as Vietnamese. After setLocale to English, an activity built afterwards has an English
 * configuration, and the stored code is still there.
 */
package vn.syrovel.giotmauvang

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.view.splash_screen.SplashScreenActivity

@RunWith(RobolectricTestRunner::class)
class LocaleHelperTest {

    @Test
    fun vietnameseUntilChosenAndTheChoiceIsAppliedAtTheNextStart() {
        assertNull(LocaleHelper.getLanguage(context))
        assertTrue(LocaleHelper.isVietnamese(context))

        LocaleHelper.setLocale(context, Language.ENGLISH.code)
        assertFalse(LocaleHelper.isVietnamese(context))

        // Only an activity built after setLocale is checked, so this shows the choice reaching a
        // fresh start.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        assertEquals("en", splash.resources.configuration.locales[0].language)
        assertEquals(Language.ENGLISH.code, LocaleHelper.getLanguage(context))
    }
}
