/*
 * Activity that runs the BaseActivity setup and then shows the activity_main layout, with no
 * further logic.
 */
package vn.syrovel.giotmauvang.view

import android.os.Bundle
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.base.BaseActivity

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
    }
}
