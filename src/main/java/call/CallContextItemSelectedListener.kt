/*
 * Handles spinner selections in the call context fragment. Action 0 stores the chosen voice id and
 * syncs the signed-in user; any other action stores the chosen language and reloads that
 * language's voices. Clearing the selection does nothing for either action.
 */
package call

import android.view.View
import android.widget.AdapterView
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref

class CallContextItemSelectedListener(
    val action: Int,
    val fragment: CallContextFragment
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Unit = with(fragment) {
        when (action) {
            0 -> {
                // The position indexes voices directly, so the spinner items must be in the same
                // order as this list.
                val voice = voices[position]
                activity?.setStringPref("voice", voice.voiceId)
                app.currentUser?.let {
                    // The sync runs only when there is a current user, and its callback does
                    // nothing with the result beyond a cast.
                    app.voypClient.syncUser(it, UserOrJsonConfigLambda.NOOP_USER_FIRST)
                }
            }
            else -> {
                val language = languageCodes[position]
                activity?.setStringPref("language", language)
                // The saved voice is read before the language changes. The voices of the new
                // language are loaded with it preselected.
                val currentVoiceId = app.getStringPref("voice", null)
                app.ttsVoiceManager.loadVoicesForLanguage(language, ListLoadCallback(this, currentVoiceId, 1))
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?): Unit = when (action) {
        0 -> ignoreSelectionFirst(parent)
        else -> ignoreSelectionSecond(parent)
    }

    private fun ignoreSelectionFirst(parent: AdapterView<*>?) { }

    private fun ignoreSelectionSecond(parent: AdapterView<*>?) { }
}
