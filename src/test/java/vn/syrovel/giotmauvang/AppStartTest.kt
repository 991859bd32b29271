/*
 * Robolectric tests of the start-up path, driven through AppRunner's looper helpers and its next,
 * which builds each started activity. The first test starts with no onboarding flag, presses
 * through every intro page, switches between two bottom tabs and saves a screenshot. The second
 * uses startApp, which presets the flag.
 */
package vn.syrovel.giotmauvang

import android.content.Context
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import vn.syrovel.giotmauvang.AppRunner.context
import vn.syrovel.giotmauvang.AppRunner.destination
import vn.syrovel.giotmauvang.AppRunner.idle
import vn.syrovel.giotmauvang.AppRunner.next
import vn.syrovel.giotmauvang.custom.BottomNavigation
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.home.HomeFragment
import vn.syrovel.giotmauvang.view.intro.OnBoardingActivity
import vn.syrovel.giotmauvang.view.landing_page.LandingPageFragmentVer2
import vn.syrovel.giotmauvang.view.profile.ProfileFragment
import vn.syrovel.giotmauvang.view.splash_screen.SplashScreenActivity
import java.time.Duration

/** The start: splash → onboarding on the first run → home with its four tabs. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * Finds the shown tab by container id in HomeFragment's child manager, giving null if the
     * container is empty.
     */
    private fun tab(home: HomeFragment): Fragment? = home.childFragmentManager.findFragmentById(R.id.fragmentContainer)

    @Test
    fun firstRunGoesThroughOnBoardingToHomeAndSwitchesTabs() {
        // Reading backend starts the local server and points the app at it before any activity is
        // built.
        AppRunner.backend
        val prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Moves the looper clock by the splash's one second so it starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val onBoarding = next(splash, OnBoardingActivity::class.java)
        assertTrue(splash.isFinishing)
        // Still unset here, because only finishing onboarding writes the flag.
        assertFalse(prefs.getBoolean("onBoarding", false))

        // Two presses advance the pages and the third finishes onboarding.
        repeat(3) { onBoarding.findViewById<Button>(R.id.btnNext).performClick() }
        assertTrue(prefs.getBoolean("onBoarding", false))
        val main = next(onBoarding, MainNavActivity::class.java)

        val home = destination(main) as HomeFragment
        assertTrue(tab(home) is LandingPageFragmentVer2)
        // idle(1) after each switch lets the fragment change take effect before the check.
        main.findViewById<BottomNavigation>(R.id.myBtnNav).setItemClick(BottomNavigation.FOURTH)
        idle(1)
        assertTrue(tab(home) is ProfileFragment)
        main.findViewById<BottomNavigation>(R.id.myBtnNav).setItemClick(BottomNavigation.FIRST)
        idle(1)
        val shown = tab(home)
        assertTrue(shown is LandingPageFragmentVer2)

        val png = AppRunner.screenshot(main, "home")
        println("Screen reached: ${main.javaClass.simpleName} > ${home.javaClass.simpleName} > ${shown?.javaClass?.simpleName} ($png)")
    }

    @Test
    fun laterRunsSkipTheOnBoarding() {
        // startApp presets the flag, so next fails unless splash goes straight to MainNavActivity.
        val main = AppRunner.startApp()
        assertEquals(HomeFragment::class.java, destination(main).javaClass)
    }
}
