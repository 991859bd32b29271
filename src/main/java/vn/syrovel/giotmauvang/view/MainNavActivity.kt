/*
 * Hosts the navigation layout, copies notification fields into the shared AppConfig singleton and
 * pins the font scale to 1. onCreate runs the base setup, sets the layout, then reads
 * AppConfig.instance.latestNotificationData. Only keys present in that map overwrite the matching
 * AppConfig fields, so absent keys leave earlier values untouched.
 */
package vn.syrovel.giotmauvang.view

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.AppConfig
import vn.syrovel.giotmauvang.base.BaseActivity
import vn.syrovel.giotmauvang.util.SoftInputAssist

class MainNavActivity : BaseActivity(){
    private val soft: SoftInputAssist by lazy { SoftInputAssist(this) }
    /**
     * Set only by the two-argument onSaveInstanceState; when it is non-null, onCreate gives it to
     * the base class instead of the state the system passed in.
     */
    private var bundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        if (bundle != null) {
            super.onCreate(bundle)
        } else {
            super.onCreate(savedInstanceState)
        }
        setContentView(R.layout.activity_main_nav)
        val data = AppConfig.instance.latestNotificationData
        if (data != null) {
            if (data.containsKey("notificationId")) {
                AppConfig.instance.notificationId = data["notificationId"]
            }
            if (data.containsKey("type")) {
                AppConfig.instance.notificationType = data["type"]
            }
            if (data.containsKey("itemType")) {
                AppConfig.instance.notificationItemType = data["itemType"]
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        bundle = outState
        super.onSaveInstanceState(outState, outPersistentState)
    }

    // Ignore the system font scale
    override fun attachBaseContext(newBase: Context?) {
        try {
            // Copies the incoming configuration with fontScale forced to 1 and applies it before
            // super.attachBaseContext. Any exception is only printed, and the base context is
            // still attached unchanged.
            applyOverrideConfiguration(Configuration(newBase?.resources?.configuration)
                    .apply { fontScale = 1f })
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.attachBaseContext(newBase)
    }
}
