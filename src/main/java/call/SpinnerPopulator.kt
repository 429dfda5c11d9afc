/*
 * Fills one of the call context spinners. Kind 0 lists language codes in rightSpinner and then
 * asks the call manager for voices. Those voices come back through ListLoadCallback as kind 1,
 * which fills leftSpinner and stores a default voice when needed. Each kind keeps two parallel
 * fragment lists, one of codes or voices and one of labels, and the spinner adapter shows the
 * labels. The indices of the two lists must stay aligned, because selection looks positions up in
 * the first list.
 */
package call

import android.content.Context
import android.widget.ArrayAdapter
import app.garvarex.data2.TtsVoice
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref
import java.util.Locale

class SpinnerPopulator(val fragment: CallContextFragment, val items: List<*>, val selected: String?, val kind: Int) : (Context) -> Unit
{
    override fun invoke(context: Context)
    {
        when (kind)
        {
            0 ->
            {
                // Both lists are cleared before being refilled so their indices stay matched.
                fragment.languageCodes.clear()
                val languageLabels = fragment.languageLabels
                languageLabels.clear()
                // map casts every item first, so a non-String item throws before anything is
                // added, leaving both lists empty.
                for (code in items.map { it as String })
                {
                    try
                    {
                        // The code is added before the label is built, so a failed label falls
                        // back to the raw code and the pair stays aligned.
                        fragment.languageCodes.add(code)
                        val lang = Locale.forLanguageTag(code)
                        // With an English default locale, "fr-CA" becomes "French (fr-CA)".
                        languageLabels.add("${lang.displayLanguage} (${code})")
                    }
                    catch (e: Exception)
                    {
                        languageLabels.add(code)
                    }
                }

                val adapter = ArrayAdapter(
                    fragment.requireContext(),
                    android.R.layout.simple_spinner_item,
                    languageLabels
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                fragment.rightSpinner?.adapter = adapter

                val currentLang = selected
                // A null or unknown selected code gives -1, and the spinner stays on its first
                // row.
                val index = fragment.languageCodes.indexOf(currentLang)
                if (index >= 0)
                {
                    fragment.rightSpinner?.setSelection(index)
                }

                fragment.rightSpinner?.onItemSelectedListener = CallContextItemSelectedListener(1, fragment)

                val currentVoice = fragment.app.getStringPref("voice", null)
                val push = fragment.app.callManager
                // A null selection fetches the "en-US" voices. The stored voice id is passed along
                // so kind 1 can preselect it.
                push.fetchVoicesForLanguage(selected ?: "en-US", ListLoadCallback(fragment, currentVoice, 1))
                // Ready is set once the voice fetch is requested, before the voices arrive.
                fragment.isReady = true
            }
            else ->
            {
                fragment.voices.clear()
                val voiceLabels = fragment.voiceLabels
                voiceLabels.clear()
                // Each item is cast to TtsVoice up front, the same way as the language codes.
                for (voice in items.map { it as TtsVoice })
                {
                    try
                    {
                        fragment.voices.add(voice)
                        // Labels take the form "name (engine)".
                        voiceLabels.add("${voice.name} (${voice.engine})")
                    }
                    catch (_: Exception)
                    {
                        voiceLabels.add(voice.name)
                    }
                }

                val adapter = ArrayAdapter(
                    fragment.requireContext(),
                    android.R.layout.simple_spinner_item,
                    voiceLabels
                )
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                fragment.leftSpinner?.adapter = adapter

                val preferredVoiceId = selected
                // Voices are matched by voiceId. A null preferred id matches only a voice whose id
                // is null.
                val index = fragment.voices.indexOfFirst { it.voiceId == preferredVoiceId }
                if (index >= 0) fragment.leftSpinner?.setSelection(index)
                else
                {
                    // No voice matched, so the first item's id, the one the spinner shows on row 0,
                    // is stored as the "voice" pref. An empty list stores nothing.
                    val firstVoice = items.firstOrNull() as TtsVoice?
                    firstVoice?.let {
                        fragment.app.setStringPref("voice", it.voiceId)
                    }
                }

                val user = fragment.app.currentUser
                if (user != null)
                {
                    // The user is synced only when one is signed in, with NOOP_USER_SECOND as the
                    // callback.
                    fragment.app.voypClient.syncUser(user, UserOrJsonConfigLambda.NOOP_USER_SECOND)
                }
            }
        }
    }
}
