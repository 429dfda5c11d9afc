/*
 * Handles results returned to the call context fragment. Action 0 puts the first speech
 * recognition match into the input field; any other action reads a contact phone from the returned
 * intent and sets it, formatted as E.164.
 */
package call

import android.speech.RecognizerIntent
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.formatE164
import app.garvarex.util.readContactPhone

class CallContextActivityResultCallback(
    val action: Int,
    val fragment: CallContextFragment
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult?): Unit = with(fragment) {
        when (action) {
            0 -> {
                result?.data?.run {
                    getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.let {
                        val text = it[0]
                        inputField?.setText(text, TextView.BufferType.NORMAL)
                    }
                }
            }
            else -> {
                // Nothing is set when the fragment has no activity or when no phone can be read
                // from the returned data.
                activity?.let { readContactPhone(it, result?.data) }?.let {
                    setPhoneNumber(activity?.formatE164(it))
                }
            }
        }
    }
}
