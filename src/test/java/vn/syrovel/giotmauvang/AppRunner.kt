package vn.syrovel.giotmauvang

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import vn.syrovel.giotmauvang.dj.mvi.State
import vn.syrovel.giotmauvang.stubs.BackendStandIn
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.splash_screen.SplashScreenActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Starts the app as the host would, against the backend stand-in on this machine. */
object AppRunner {
    private val server by lazy { BackendStandIn.start(0) }

    /**
     * The stand-in's base URL, also set as the app's "giotmauvang.backend" setting. Each Robolectric sandbox has its own
     * stand-in, and the setting is JVM-wide, so every read points the app at this sandbox's one again.
     */
    val backend: String
        get() = "http://127.0.0.1:${server.address.port}/".also { System.setProperty("giotmauvang.backend", it) }

    val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the main looper for [seconds], letting posted work and network answers arrive. It pauses the choreographer
     * first: unpaused, Robolectric moves the clock on by a frame each time a frame is asked for, so a running animation
     * (the loading dialog's 15 s bar) plays out whole inside one idle, and the app's 15 s timeouts fire with it before
     * the backend has answered. Paused, frames come as the looper's clock is moved.
     */
    fun idle(seconds: Long = 0) {
        ShadowChoreographer.setPaused(true)
        val end = System.currentTimeMillis() + seconds * 1000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** One step of a wait on the app: 100 ms of looper time, with as much real time for the backend to answer in. */
    fun step() {
        idle()
        Thread.sleep(80)
    }

    /** Runs a view model call to its end (Loading(false)), step by step, and gives the state it answered. */
    fun result(data: LiveData<State>): State {
        val states = mutableListOf<State>()
        data.observeForever { states += it }
        val end = System.currentTimeMillis() + 20000
        while (states.lastOrNull() != State.Loading(false) && System.currentTimeMillis() < end) step()
        assertEquals(State.Loading(false), states.last())
        return states[states.size - 2]
    }

    /** Splash (1 s) → MainNavActivity, with the onboarding already seen. */
    fun startApp(): MainNavActivity {
        backend
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("onBoarding", true).commit()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return next(splash, MainNavActivity::class.java)
    }

    /** Builds the activity that [from] started last, which must be of [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == type.name) { "started ${intent?.component?.className}, not ${type.name}" }
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get()
        idle(1)
        return activity
    }

    /** The host ends [activity] with its state saved, then builds it again from that state, as on a process restore. */
    fun restored(activity: MainNavActivity): MainNavActivity {
        val state = Bundle()
        ReflectionHelpers.getField<ActivityController<*>>(shadowOf(activity), "controller").pause().stop().saveInstanceState(state).destroy()
        return Robolectric.buildActivity(MainNavActivity::class.java, activity.intent).setup(state).visible().get().also { idle(1) }
    }

    /** The destination fragment the NavHostFragment shows. */
    fun destination(activity: FragmentActivity): Fragment {
        val host = activity.supportFragmentManager.fragments.first { it is NavHostFragment }
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** Draws the window into target/screens/[name].png. */
    fun screenshot(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val width = if (view.width > 0) view.width else 1080
        val height = if (view.height > 0) view.height else 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
