/*
 * Shows the disclaimer layout and closes on either of its two buttons. Each button writes the
 * "main_screen_hide_disclaimer" preference before finishing: the close button stores false and the
 * always-hide button stores true.
 */
package app.garvarex.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import app.garvarex.R
import app.garvarex.util.getDefaultPrefs

class DisclaimerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)
        findViewById<View>(R.id.button_close).setOnClickListener {
            getDefaultPrefs()
                .edit { putBoolean("main_screen_hide_disclaimer", false) }
            finish()
        }
        findViewById<View>(R.id.button_always_hide).setOnClickListener {
            getDefaultPrefs()
                .edit { putBoolean("main_screen_hide_disclaimer", true) }
            finish()
        }
    }
}
