/*
 * Receives a dial intent and logs it. If the intent carries a tel: URI, it starts an outgoing call
 * to that number through the application's call manager. It then closes without showing any UI.
 */
package app.garvarex.ui.call

import app.garvarex.util.logEvent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.garvarex.VoypApplication

class DialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.logEvent("dial", null)

        val dialIntent = intent

        if (dialIntent.data != null) {

            Log.d("DialActivity", dialIntent.data.toString())
            // Parse phone number (tel:xxx), decoded
            val number = dialIntent.data!!.schemeSpecificPart
            Log.d("DialActivity", "Received phone number : $number")

            val callManager = VoypApplication.get(this).callManager

            // Call the new phone number
            callManager.startOutgoingCall(number, null, null)
        }

        // Runs whether or not a number was given, so the activity never stays on screen.
        finish()
    }
}
