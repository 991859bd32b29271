/*
 * Pages through a fixed list of intro images with a single Next button, keeping the current index
 * in page. The last press writes the flag and opens the main screen instead of advancing.
 */
package vn.syrovel.giotmauvang.view.intro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import vn.syrovel.giotmauvang.R
import vn.syrovel.giotmauvang.model.OnBoardingData
import vn.syrovel.giotmauvang.view.MainNavActivity

/**
 * Shown on the first run: steps through the intro pages, then sets the "onBoarding" flag that
 * SplashScreenActivity checks and goes on to MainNavActivity.
 */
class OnBoardingActivity : Activity() {
    private val pages = listOf(
        OnBoardingData(R.drawable.image_donate_event),
        OnBoardingData(R.drawable.image_bdactivity),
        OnBoardingData(R.drawable.image_register_blood_enable)
    )
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        showPage()
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // With three pages, the first two presses show pages 1 and 2. The third press comes at
            // page 2 and finishes instead, so page never passes the last index.
            if (page < pages.size - 1) {
                page++
                showPage()
            } else {
                finishOnBoarding()
            }
        }
    }

    private fun showPage() {
        findViewById<ImageView>(R.id.ivOnBoarding).setImageResource(pages[page].img)
    }

    private fun finishOnBoarding() {
        getSharedPreferences("pref", MODE_PRIVATE).edit().putBoolean("onBoarding", true).apply()
        startActivity(Intent(this, MainNavActivity::class.java))
        // finish drops onboarding from the back stack, so Back from the main screen does not come
        // here again.
        finish()
    }
}
