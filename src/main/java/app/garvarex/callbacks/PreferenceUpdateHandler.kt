/*
 * Implements one callback with three behaviours for the preferences fragment, chosen by the public
 * constructor that built it; the three constructors differ only in argument order. Mode 0 reacts
 * to a Boolean for the calendar option, and a false value while the option is stored on undoes the
 * option. Mode 1 passes a loaded voice list on through runIfAdded, and mode 2 starts loading
 * voices when it gets false. Mode 2 hands a new mode-1 instance to fetchVoicesForLanguage, so the
 * fetched list comes back into this class with the same key and preferences.
 */
package app.garvarex.callbacks

import android.content.SharedPreferences
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.logEvent
import app.garvarex.util.runIfAdded
import kotlin.jvm.internal.Lambda

// mode 0 handles the calendar preference, mode 1 a loaded voice list and mode 2 loads the voices of the stored language.
class PreferenceUpdateHandler private constructor(private val mode: Int, private val fragment: VoypPreferencesFragment, private val key: String?, private val preferences: SharedPreferences?) : Lambda<Unit>(1), (Any?) -> Unit {
    constructor(preferences: SharedPreferences?, key: String?, fragment: VoypPreferencesFragment) : this(0, fragment, key, preferences) {}
    constructor(fragment: VoypPreferencesFragment, key: String?, preferences: SharedPreferences?) : this(1, fragment, key, preferences) {}
    constructor(key: String?, fragment: VoypPreferencesFragment, preferences: SharedPreferences?) : this(2, fragment, key, preferences) {}
    override fun invoke(p: Any?) {
        when (mode) {
            0 -> {
                // A null or non-Boolean argument makes this cast throw.
                val booleanValue = p as Boolean
                val i: Int
                if (preferences != null) {
                    // i is 1 when the option under key is stored on, and 0 when it is off or no
                    // preferences were given.
                    i = if (preferences.getBoolean(key, false)) 1 else 0
                } else {
                    i = 0
                }
                val activity = fragment.activity
                if (activity != null) {
                    val preference = fragment.findPreference<CheckBoxPreference>("calendar")
                    // When the option is stored on but false arrives, a long toast is shown and
                    // the option is switched off in both the stored value and the checkbox.
                    if (i != 0 && !booleanValue) {
                        val activity2 = activity
                        activity2.logEvent("preferences_calendar_no_subscription", null)
                        android.widget.Toast.makeText(activity2, app.garvarex.R.string.calendar_subscription_required, android.widget.Toast.LENGTH_LONG).show()
                        if (preferences != null) {
                            val edit = preferences.edit()
                            if (edit != null) {
                                val putBoolean = edit.putBoolean("calendar", false)
                                if (putBoolean != null) {
                                    putBoolean.apply()
                                }
                            }
                        }
                        if (preference != null) {
                            preference.isChecked = false
                        }
                    } else {
                        val activity3 = fragment.findPreference<ListPreference>("calendar_id")
                        val activity4 = fragment.activity
                        // This check runs whenever the branch above is not taken, even when the
                        // option is stored off; 0 means granted, so any other result for either
                        // permission triggers the request.
                        if (activity4 != null && (androidx.core.content.ContextCompat.checkSelfPermission(activity4, "android.permission.READ_CALENDAR") != 0 || androidx.core.content.ContextCompat.checkSelfPermission(activity4, "android.permission.WRITE_CALENDAR") != 0)) {
                            // Both permissions are requested under request code 10; meanwhile the
                            // checkbox is unchecked and the calendar_id list is hidden.
                            androidx.core.app.ActivityCompat.requestPermissions(activity4, arrayOf("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"), 10)
                            if (preference != null) {
                                preference.isChecked = false
                            }
                            if (activity3 != null) {
                                activity3.isVisible = false
                            }
                        } else if (i != 0) {
                            // With both permissions held and the option on, the calendars are
                            // loaded and the calendar_id list is shown; otherwise the list stays
                            // hidden.
                            fragment.loadCalendars()
                            if (activity3 != null) {
                                activity3.isVisible = true
                            }
                        } else if (activity3 != null) {
                            activity3.isVisible = false
                        }
                    }
                }
            }
            1 -> {
                val voices = p as List<app.garvarex.data2.TtsVoice>
                fragment.runIfAdded(CallbackDispatcher2(voices, fragment, preferences, key, 1))
            }
            else -> {
                val z = p as Boolean
                // Only false starts a fetch, and only with a non-null key, an attached activity
                // and a stored language.
                if (!z) {
                    val language: String?
                    if (key != null) {
                        val activity = fragment.activity
                        if (activity != null) {
                            language = activity.getDefaultPrefs().getString("language", null)
                        } else {
                            language = null
                        }
                        if (language != null) {
                            val callManager = (fragment.callManagerLazy.value as app.garvarex.client.CallManager)
                            callManager.fetchVoicesForLanguage(language, PreferenceUpdateHandler(fragment, key, preferences))
                        }
                    }
                }
            }
        }
    }
}
