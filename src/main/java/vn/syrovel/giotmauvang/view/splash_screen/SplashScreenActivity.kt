/*
 * Launch screen that saves notification extras, picks the next screen and sets up push messaging.
 * onCreate does its steps in this order. It first copies the notification fields from the
 * launching intent into AppConfig. It then schedules a jump, one second later, to MainNavActivity
 * or OnBoardingActivity, chosen by the "onBoarding" flag in the "pref" preferences. After that it
 * locks portrait, goes fullscreen, applies the locale and starts the Firebase token, installation
 * ID and topic requests. onNewIntent sends later intents through the same extras handling, and
 * attachBaseContext forces font scale to 1.0 before the context attaches.
 */
package vn.syrovel.giotmauvang.view.splash_screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import vn.syrovel.giotmauvang.App
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.Language
import vn.syrovel.giotmauvang.base.LocaleHelper
import vn.syrovel.giotmauvang.util.LogCat
import vn.syrovel.giotmauvang.view.MainNavActivity
import vn.syrovel.giotmauvang.view.intro.OnBoardingActivity

class SplashScreenActivity : Activity() {
    var sharedPreferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // Extras are stored before checkDestination schedules navigation, so the AppConfig
        // notification fields are already set when the delayed start runs.
        handleNotification()
        checkDestination()
        setPortraitScreen()
        setFullScreen()
        setLanguage()
        setUpFirebaseMessage()
    }

    override fun attachBaseContext(newBase: Context?) {
        //loại bỏ thuộc tính font to hơn của hệ thống làm xô lệch giao diện
        try {
            // Copies the incoming configuration and resets fontScale to 1.0, so a larger system
            // font does not enlarge this screen's layout. Any exception is printed, and the base
            // context still attaches.
            val newOverride = Configuration(newBase?.resources?.configuration)
            newOverride.fontScale = 1.0f
            applyOverrideConfiguration(newOverride)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.attachBaseContext(newBase)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val extra = intent?.extras
        LogCat.d("extra $extra")
        // An intent without extras is ignored, and earlier AppConfig notification values stay as
        // they were.
        if (extra != null) {
            handleNewIntent(extra)
        }
    }

    private fun handleNotification() {
        val intent = intent
        val extra = intent?.extras
        LogCat.d("extra $extra")
        if (extra != null) {
            handleNewIntent(extra)
        }
    }

    private fun handleNewIntent(extra: Bundle) {
        // A missing key gives null from getString, and that null overwrites any earlier value in
        // AppConfig.
        val notificationId = extra.getString("notificationId")
        val type = extra.getString("type")
        val itemType = extra.getString("itemType")
        LogCat.d("notificationId handleNotification $notificationId")
        LogCat.d("notificationId handleNotification Type $type")
        LogCat.d("notificationId handleNotification itemType $itemType")
        AppConfig.instance.notificationId = notificationId
        AppConfig.instance.notificationType = type
        AppConfig.instance.notificationItemType = itemType
    }

    private fun setUpFirebaseMessage() {
        // Initialize Firebase
        FirebaseApp.initializeApp(this)
        val firebaseMsg = FirebaseMessaging.getInstance()
        // The listener runs asynchronously, so pushKey keeps its previous value until the token
        // task finishes. If the task fails, pushKey is not set here.
        firebaseMsg.token.addOnCompleteListener { regTokenTask ->
            if (regTokenTask.isSuccessful) {
                Log.d("setUpFirebaseMessage", "FCM registration token retrieved")
                // Now use the registrationToken object
                AppConfig.instance.pushKey = regTokenTask.result
            } else {
                Log.e("setUpFirebaseMessage", "Unable to retrieve registration token", regTokenTask.exception)
            }
        }

        val firebaseInstallations = FirebaseInstallations.getInstance()
        firebaseInstallations.id.addOnCompleteListener { installationIdTask ->
            if (installationIdTask.isSuccessful) {
                Log.d("setUpFirebaseMessage", "Firebase Installations ID: ${installationIdTask.result}")
            } else {
                Log.e("setUpFirebaseMessage", "Unable to retrieve installations ID", installationIdTask.exception)
            }
        }

        // Subscribes the device to the "all" topic on every launch. The result is only logged.
        Firebase.messaging.subscribeToTopic("all")
            .addOnCompleteListener { task ->
                var msg = "Subscribed"
                if (!task.isSuccessful) {
                    msg = "Subscribe failed"
                }
                Log.d("setUpFirebaseMessage", msg)
            }
    }

    private fun setLanguage() {
        // Applies Vietnamese when LocaleHelper reports Vietnamese, and English for any other
        // locale.
        LocaleHelper.setLocale(
            this, if (LocaleHelper.isVietnamese(this)) {
                Language.VIETNAM.code
            } else {
                Language.ENGLISH.code
            }
        )
    }

    private fun setPortraitScreen() {
        // Lock screen
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun setFullScreen() {
        // Fullscreen
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // On API 28 and later, content may extend into the short-edge display cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    private fun checkDestination() {
        sharedPreferences =
            applicationContext.getSharedPreferences("pref", MODE_PRIVATE)
        // The safe call makes isStarted a Boolean?. Only true leads to MainNavActivity, and false
        // or a missing preferences object leads to onboarding.
        val isStarted = sharedPreferences?.getBoolean("onBoarding", false)
        Log.d("dev", "check $isStarted")
        if (isStarted == true) {
            // Both branches wait 1000 ms, start the next screen and call finish, so this splash
            // screen does not stay on the back stack.
            Handler().postDelayed({
                startActivity(Intent(this, MainNavActivity::class.java))
                finish()
            }, 1000L)
        } else {
            Handler().postDelayed({
                startActivity(Intent(this, OnBoardingActivity::class.java))
                finish()
            }, 1000L)
        }
    }

    fun getStatusBarHeight(context: Context) {
        var result = 0
        // When the platform has no status_bar_height dimen, resourceId is 0 and
        // App.statusBarHeight is set to 0. The value is stored globally, not returned.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        LogCat.d("getStatusBarHeight $result")
        App.statusBarHeight = result
    }
}
