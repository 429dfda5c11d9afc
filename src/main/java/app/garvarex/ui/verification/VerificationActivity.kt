package app.garvarex.ui.verification

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.client.RequestTaskListener
import app.garvarex.util.formatE164
import app.garvarex.util.logEvent
import com.google.firebase.auth.FirebaseAuth

/**
 * Verifies a phone number the user owns: the server calls it and this screen shows the code to
 * enter (POST /api/twilio/verify/{number}).
 */
class VerificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        val numberView = findViewById<EditText>(R.id.verification_number)
        val progress = findViewById<View>(R.id.verification_progress)
        findViewById<View>(R.id.verification_button).setOnClickListener {
            val number = formatE164(numberView.text.toString())
            if (number.isBlank()) return@setOnClickListener
            logEvent("verify_number", null)
            progress.visibility = View.VISIBLE
            val client = VoypApplication.get(this).voypClient
            // LambdaDispatcher 5 hides the progress and shows the code, or the error.
            val listener = LambdaDispatcher(5, progress, this)
            val task = FirebaseAuth.getInstance().currentUser?.getIdToken(false)
                ?.addOnCompleteListener(RequestTaskListener(client, listener, number, 1))
            if (task == null) {
                listener.invoke(null)
            }
        }
    }
}
