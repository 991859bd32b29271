/*
 * Application subclass that records process-wide state in its companion object. On creation it
 * registers itself for process lifecycle events, which are only logged. It then reads the public
 * key asset twice: once parsed into an RSA PublicKey, and once as raw bytes. It stores the
 * application context last. Any exception in that sequence is swallowed, so later steps are
 * skipped and their companion fields stay null.
 */
package vn.syrovel.giotmauvang

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.DataInputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import vn.syrovel.giotmauvang.util.LogCat
import kotlin.jvm.JvmStatic

class App : Application(), LifecycleObserver {

    companion object {
        var context: Context? = null

        /**
         * Raw bytes of the key asset, assigned only by getByte and exposed to Java as a static
         * getter.
         */
        var fileBytes: ByteArray? = null
            @JvmStatic get
            private set

        /**
         * The setter ignores values not larger than the current one, so setting 1080 then 720
         * leaves 1080.
         */
        var maxWidth = 0
            set(w) {
                if (maxWidth < w) {
                    field = w
                    LogCat.d("setMaxWidth = $w")
                }
            }

        /**
         * Like maxWidth, this only grows, and each increase is logged.
         */
        var maxHeight = 0
            @JvmStatic get
            set(h) {
                if (maxHeight < h) {
                    field = h
                    LogCat.d("setMaxHeight = $h")
                }
            }

        var statusBarHeight = 0
        var heightCutout = 0
        /**
         * Set as a side effect of get().
         */
        var publicKey: PublicKey? = null
    }

    private val appContext: Context? = null
    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // If get() throws, getByte and the context assignment never run.
        try {
            get()
            getByte()
            context = applicationContext
        } catch (e: Exception) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        LogCat.d("App in Background")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        LogCat.d("App in Foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyApp() {
        LogCat.d("App in onDestroyApp")
    }

    private fun setDisplaySize() {
        val wm = applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        maxWidth = size.x
        maxHeight = size.y
    }

    /**
     * Treats the asset as an X.509-encoded key, builds an RSA public key from it, and caches that
     * in publicKey before returning it.
     */
    fun get(): PublicKey {
        val inputStream = assets.open("raw/public.rsa")
        val dataInputStream = DataInputStream(inputStream)
        val encodedKey = ByteArray(inputStream.available())
        // readFully fills exactly the array's length or throws EOFException if the stream ends
        // first.
        dataInputStream.readFully(encodedKey)
        dataInputStream.close()
        val keySpecification = X509EncodedKeySpec(encodedKey)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpecification).also { publicKey = it }
    }

    /**
     * Reads the same asset again, keeping the bytes unparsed.
     */
    fun getByte() {
        val stream = assets.open("raw/public.rsa")
        val dataInputStream = DataInputStream(stream)
        val bytes = ByteArray(stream.available())
        // The array is published before it is filled, so a failed read still leaves fileBytes
        // pointing at it.
        fileBytes = bytes
        dataInputStream.readFully(bytes)
        dataInputStream.close()
    }

}
