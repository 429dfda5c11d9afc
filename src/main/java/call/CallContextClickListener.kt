/*
 * Dispatches clicks in the call context activity by action code: 0 refreshes the view, 1 closes
 * the activity, and any other code starts speech input. Speech input first checks the record-audio
 * permission. Only when it is granted does it build a free-form recognizer intent in the saved
 * language and launch it through the activity's result launcher.
 */
package call

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.garvarex.R
import app.garvarex.ui.call.CallContextActivity
import app.garvarex.util.getStringPref
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.openAppSettings

class CallContextClickListener(
    val action: Int,
    val activity: CallContextActivity
) : View.OnClickListener {

    override fun onClick(view: View?): Unit = with(activity) {
        when (action) {
            0 -> updateView()
            1 -> finish()
            else -> {
                logEvent("activity_context_speech", null)
                // Without the permission a toast explains the need. The app settings open when a
                // rationale should be shown; otherwise the runtime prompt is requested with
                // request code 2.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.grant_record_audio, Toast.LENGTH_SHORT).show()
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                        openAppSettings()
                    else
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), 2)
                } else {
                    // Falls back to en-US when no language is stored; the same tag goes in as both
                    // the language and the language preference.
                    val language = getStringPref("language", "en-US")
                    val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language)
                        putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
                        putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt_message))
                    }
                    // Launching throws when no app handles the recognizer intent; the error is
                    // logged and a toast is shown instead.
                    try {
                        resultLauncher.launch(speechIntent)
                    } catch (e: Exception) {
                        logError(e)
                        Toast.makeText(this, "Sorry, your device doesn't support speech recognition.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
