/*
 * Runs a swipeable welcome pager with back, forward and start controls. onCreate sets a
 * transparent status bar, inflates the layout and wires WelcomePageCallback and three
 * WelcomeNavListener instances to the views. Only after that does it attach WelcomePagerAdapter.
 * The views are lateinit, so they must be assigned here before anything reads them, and onResume
 * writes the welcome preference as true.
 */
package app.garvarex.ui.home

import app.garvarex.util.setBooleanPref

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewpager2.widget.ViewPager2

import app.garvarex.R

import calls.WelcomeNavListener
import calls.WelcomePageCallback
import calls.WelcomePagerAdapter

class WelcomeActivity : AppCompatActivity() {

    lateinit var viewPager: ViewPager2
    lateinit var startButton: View
    lateinit var arrowBack: View
    lateinit var arrowForward: View

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Below API 30 the translucent-status flag is cleared and system-bar background drawing is
        // enabled, so the transparent status bar colour takes effect.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            window.statusBarColor = Color.TRANSPARENT
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            window.statusBarColor = Color.TRANSPARENT
            WindowCompat.setDecorFitsSystemWindows(window, true)
        }

        setContentView(R.layout.welcome_activity_main)
        viewPager = findViewById(R.id.view_pager)
        startButton = findViewById(R.id.welcome_start_button)
        arrowBack = findViewById(R.id.btn_arrow_back)
        arrowForward = findViewById(R.id.btn_arrow_forward)

        viewPager.registerOnPageChangeCallback(WelcomePageCallback(this))

        arrowBack.setOnClickListener(WelcomeNavListener(this, 0))
        arrowForward.setOnClickListener(WelcomeNavListener(this, 1))
        startButton.setOnClickListener(WelcomeNavListener(this, 2))

        val adapter = WelcomePagerAdapter(this, this)
        viewPager.setAdapter(adapter)
    }

    companion object {
        const val startPage = 0
    }
    /**
     * The welcome preference is written on every resume, so it is set as soon as this screen first
     * becomes visible.
     */
    public override fun onResume() {
        super.onResume()
        setBooleanPref("welcome", true)
    }
}
