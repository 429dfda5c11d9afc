/*
 * Builds the main settings screen from root_preferences, binds each actionable preference to a
 * PreferenceClickHandler chosen by integer, and reacts to edits through a SharedPreferences
 * listener that is registered in onCreatePreferences and removed in onDestroy. Setup starts an
 * account reload, sets visibility from Firebase Remote Config and stored flags, empties the
 * language and voice lists, and asks the TTS voice manager to fill the languages later. onResume
 * adjusts the number-related preferences from the current user's numbers.
 * onSharedPreferenceChanged dispatches on the changed key: language fetches voices and translates
 * the test message, name, personality and assistant sync the user to the server, and calendar and
 * voice go through ensureConfigured.
 */
package app.garvarex.ui.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.PowerManager
import android.provider.CalendarContract
import androidx.core.os.bundleOf
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data.model.VoypUser
import calendar.CalendarItem
import app.garvarex.callbacks.CallbackDispatcher as EditTextBindListener
import app.garvarex.callbacks.AccountActionLambda as FragmentCallback
import app.garvarex.callbacks.FragmentLazyProvider
import app.garvarex.callbacks.PreferenceClickHandler
import app.garvarex.callbacks.LambdaDispatcher as PreferenceEntriesCallback
import app.garvarex.callbacks.PreferenceActionLambda as PreferenceResultCallback
import app.garvarex.callbacks.PreferenceUpdateHandler
import app.garvarex.callbacks.UserSelectionCallback
import app.garvarex.client.CallManager
import app.garvarex.client.ForwardingCallback
import app.garvarex.client.SubscriptionCheck as PendingAction
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.garvarex.util.checkMaintenanceMode
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.getDeviceCountry
import app.garvarex.util.getRemoteBoolean
import app.garvarex.util.getStringPref
import app.garvarex.util.getUserDisplayName
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.setStringPref

class VoypPreferencesFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both lazies resolve through FragmentLazyProvider on first access. The app and callManager
     * getters cast the resulting values, so a value of any other type throws ClassCastException.
     */
    val appLazy = lazy(FragmentLazyProvider(this, 0))
    val callManagerLazy = lazy(FragmentLazyProvider(this, 1))

    val app: VoypApplication
        get() = appLazy.value as VoypApplication
    /**
     * This is null when the fragment is detached or hosted by an activity other than MainActivity,
     * and then onResume skips the intro animation.
     */
    val mainActivity: MainActivity? get() = this.activity as? MainActivity
    private val callManager: CallManager
        get() = callManagerLazy.value as CallManager

    /**
     * Fills the calendar_id list from the device calendars, but only while the stored calendar
     * flag is on; with the flag off, the list keeps whatever entries it had. Each calendar's
     * display name becomes an entry and its _ID, as text, becomes the matching entry value, so
     * index i of both arrays describes the same calendar.
     */
    fun loadCalendars() {
        val calendarPref = this.findPreference<ListPreference>("calendar_id")
        if (this.app.getBooleanPref("calendar", false)) {
            var entries = arrayOf<CharSequence>()
            var entryValues = arrayOf<CharSequence>()
            val context = this.app.calendarStore.context
            val calendars = ArrayList<CalendarItem>()
            try {
                val projection = arrayOf(
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                )

                val calendarUri = CalendarContract.Calendars.CONTENT_URI.buildUpon().build()

                // A null cursor adds no calendars, and use closes the cursor even if reading a row
                // throws.
                context.contentResolver.query(
                    calendarUri,
                    projection,
                    null,
                    null,
                    null
                )?.use { cursor ->
                    for (i in 0 until cursor.count) {
                        cursor.moveToPosition(i)
                        // Column 0 is _ID and column 1 is the display name, matching the order of
                        // projection.
                        val name = cursor.getString(1)
                        val id = cursor.getInt(0)
                        calendars.add(CalendarItem(id, name))
                    }
                }
            } catch (se: Exception) {
                // Any failure, such as a SecurityException for a missing calendar permission, is
                // logged and swallowed. Rows read before the failure still fill the list, and if
                // none were read both arrays end up empty.
                context.logError(se)
            }
            calendars.forEach { calendar ->
                entries = entries + calendar.name
                // For calendars with ids 3 and 7, entries get the two names in cursor order and
                // entryValues get "3" and "7".
                entryValues = entryValues + calendar.id.toString()
            }
            calendarPref?.entries = entries
            calendarPref?.entryValues = entryValues
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The coroutine runs on the main dispatcher after this method returns, so the rest of
        // setup does not wait for the account reload.
        MainScope().launch {
            loadAccountState(this@VoypPreferencesFragment)
        }
        // The assistant name is stored before the XML is inflated, so the assistant preference
        // starts from the user's value, or from "Voyp" when the user has none.
        app.currentUser?.let { user ->
            app.setStringPref("assistant", user.assistant ?: "Voyp")
        }
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
        // Without an activity no listener is registered, and onSharedPreferenceChanged then never
        // fires for this fragment.
        this.activity?.getDefaultPrefs()?.registerOnSharedPreferenceChangeListener(this)
        val devPreference = this.findPreference<Preference>("dev")
        devPreference?.isVisible = false
        val namePreference = this.findPreference<EditTextPreference>("name")
        // In demo mode the name summary is fixed, and the name field gets no edit-text bind
        // listener.
        if (app.getBooleanPref("demo", false)) {
            namePreference?.summary = "John Doe"
        } else {
            namePreference?.summary = app.getUserDisplayName()
            namePreference?.setOnBindEditTextListener(EditTextBindListener(0))
        }
        val assistantPreference = this.findPreference<EditTextPreference>("assistant")
        assistantPreference?.setOnBindEditTextListener(EditTextBindListener(1))
        val testVoicePreference = this.findPreference<Preference>("test_voice")
        // The integer passed with this fragment selects the click action, so each preference key
        // must keep its own number when preferences are added or moved.
        testVoicePreference?.onPreferenceClickListener = PreferenceClickHandler(this, 2)
        val calendarPreference = this.findPreference<Preference>("calendar")
        val calendarIdPreference = this.findPreference<Preference>("calendar_id")
        // The calendar switch shows only when Remote Config enables it, and the calendar picker
        // also needs the stored calendar flag to be true.
        calendarPreference?.isVisible = FirebaseRemoteConfig.getInstance().getBoolean("calendar")
        calendarIdPreference?.isVisible =
            FirebaseRemoteConfig.getInstance().getBoolean("calendar") && app.getBooleanPref(
                "calendar",
                false
            )
        val reviewPreference = this.findPreference<Preference>("review")
        reviewPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 3)
        val subscriptionPreference = this.findPreference<Preference>("subscription")
        subscriptionPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 4)
        val manageSubscriptionPreference = this.findPreference<Preference>("manage_subscription")
        manageSubscriptionPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 5)
        val deletePreference = this.findPreference<Preference>("delete")
        deletePreference?.onPreferenceClickListener = PreferenceClickHandler(this, 6)
        val sharePreference = this.findPreference<Preference>("share")
        sharePreference?.onPreferenceClickListener = PreferenceClickHandler(this, 7)
        val aboutPreference = this.findPreference<Preference>("about")
        aboutPreference?.let {
            // The text is appended to the summary that the XML inflation just set, so it appears
            // once per creation of the preferences.
            it.summary = "${it.summary} 0.263.86"
        }
        aboutPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 8)
        val feedbackPreference = this.findPreference<Preference>("feedback")
        feedbackPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 10)
        val contextAssistantPreference = this.findPreference<Preference>("context_assistant")
        contextAssistantPreference?.isVisible =
            FirebaseRemoteConfig.getInstance().getBoolean("context_assistant")
        val verifyPreference = this.findPreference<Preference>("verify")
        verifyPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 9)
        val logoutPreference = this.findPreference<Preference>("logout")
        logoutPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 11)
        val selectNumberPreference = this.findPreference<Preference>("select_number")
        selectNumberPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 12)
        val selectNumberDevPreference = this.findPreference<Preference>("select_number_dev")
        selectNumberDevPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 13)
        val clearDataPreference = this.findPreference<Preference>("clear_data")
        clearDataPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 14)
        val incomingCallMenuPreference = this.findPreference<Preference>("incoming_call_menu")
        incomingCallMenuPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 15)
        val incomingCallPref = this.findPreference<Preference>("incoming_call")
        incomingCallPref?.onPreferenceClickListener = PreferenceClickHandler(this, 16)
        val incomingCallMenuDevPreference =
            this.findPreference<Preference>("incoming_call_menu_dev")
        incomingCallMenuDevPreference?.onPreferenceClickListener = PreferenceClickHandler(this, 17)
        val welcomeScreenPref = this.findPreference<Preference>("welcome_screen")
        welcomeScreenPref?.onPreferenceClickListener = PreferenceClickHandler(this, 18)
        val batteryOptimizationPref = this.findPreference<Preference>("battery_optimization")
        // Only the click handler is set here; in this fragment, onResume is the only place that
        // makes this preference visible.
        batteryOptimizationPref?.onPreferenceClickListener = PreferenceClickHandler(this, 0)
        val settingsPref = this.findPreference<Preference>("settings")
        settingsPref?.onPreferenceClickListener = PreferenceClickHandler(this, 1)
        val languagePreference = this.findPreference<ListPreference>("language")
        val voicePreference = this.findPreference<ListPreference>("voice")
        // Both lists start empty. Languages are filled by the voice manager callback, and voices
        // only after a language is chosen in onSharedPreferenceChanged.
        languagePreference?.entryValues = arrayOf()
        languagePreference?.entries = arrayOf()
        voicePreference?.entryValues = arrayOf()
        voicePreference?.entries = arrayOf()
        // The language list arrives asynchronously and fills the language preference
        this.callManager.app.ttsVoiceManager.loadLanguages(
            ForwardingCallback(PreferenceEntriesCallback(2, this, languagePreference), 0)
        )
        // This runs after the XML is inflated, because before that findPreference would return
        // null and no calendar entries would be set.
        this.loadCalendars()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener here pairs with the registration in onCreatePreferences, so
        // preference changes made after destruction no longer reach this fragment.
        this.activity?.getDefaultPrefs()
            ?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        // Number-dependent visibility is recomputed on each resume, so it follows whatever the
        // current user holds by then, including data reloaded after onCreatePreferences.
        super.onResume()
        val selectNumberPreference = this.findPreference<Preference>("select_number")
        // True when the user owns a number from a provider other than "user"
        val hasProviderNumber = this.app.currentUser?.numbers?.any { n ->
            !(n.provider ?: "").isBlank() && n.provider != "user"
        } == true

        val incomingCallMenuPreference = this.findPreference<Preference>("incoming_call_menu")
        // With no user or no numbers, hasProviderNumber is false and the incoming call menu is
        // hidden.
        incomingCallMenuPreference?.isVisible = hasProviderNumber

        val callerIdPreference = this.findPreference<ListPreference>("caller_id")
        // When the voyp_number flag is on, select_number is first shown and then hidden again if
        // the user has a provider number. A user with no numbers list keeps it visible, and
        // caller_id is left untouched.
        if (getRemoteBoolean("voyp_number")) {
            selectNumberPreference?.isVisible = true
            this.app.currentUser?.numbers?.let { numbers ->
                selectNumberPreference?.isVisible = !hasProviderNumber
                // With one number, caller_id is set to that number and hidden. With two numbers,
                // say A and B, it is shown with two entries: the raw numbers as values and their
                // formatted forms as labels.
                if (numbers.size == 1) {
                    callerIdPreference?.value = numbers[0].number
                    callerIdPreference?.setDefaultValue(numbers[0].number)
                }
                callerIdPreference?.isVisible = numbers.size > 1
                callerIdPreference?.entryValues = numbers.map { it.number }.toTypedArray()
                callerIdPreference?.entries =
                    numbers.map { app.formatPhoneNumber(it.number) }.toTypedArray()
            }
        } else {
            selectNumberPreference?.isVisible = false
        }

        (this.activity?.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.also {
            // The preference is shown only while the app is still subject to battery optimization
            // and the user has a provider number; nothing in this method hides it again.
            if (!it.isIgnoringBatteryOptimizations(this.context?.packageName) && hasProviderNumber) {
                val batteryOptimizationPreference =
                    this.findPreference<Preference>("battery_optimization")
                batteryOptimizationPreference?.isVisible = true
            }
        }
        mainActivity?.playIntroAnimation()
    }

    /**
     * Each block runs only for its own key. The early returns in the name and assistant blocks end
     * the call at that point.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "language") {
            // A removed language key reads as null. The event then logs an empty string, and no
            // voices are fetched or text translated.
            val languageCode = sharedPreferences?.getString(key, null)
            this.activity?.logEvent(
                "preferences_language",
                bundleOf("language" to (languageCode ?: ""))
            )
            if (languageCode != null) {
                val voicePreference = this.findPreference<ListPreference>("voice")
                // The voice value is read before the fetch, so the callback receives the selection
                // as it stood before the language changed.
                val previousValue = voicePreference?.value
                callManager.fetchVoicesForLanguage(
                    languageCode,
                    PreferenceResultCallback(this, 0, voicePreference, previousValue)
                )
                // Translates the stored test message, or the default string, into the newly chosen
                // language; FragmentCallback 2 takes the result.
                this.activity?.getStringPref(
                    "test_message", getString(R.string.test_message)
                )?.let {
                    app.aiService?.translateText(
                        it, languageCode, FragmentCallback(this, 2)
                    )
                }
            }
        }

        if (key == "name") {
            // In maintenance mode a name edit stays in local preferences and is not sent to the
            // server.
            if (this.app.checkMaintenanceMode()) {
                return
            }
            val name = sharedPreferences?.getString(key, null)
            // A non-blank name that differs from the loaded user's name is synced with the device
            // country. When no user is loaded, any non-blank name is synced.
            if (name != null && name.isNotBlank()) {
                if (name != this.app.currentUser?.name) {
                    this.app.voypClient.syncUser(
                        VoypUser(
                            name = name,
                            country = this.app.getDeviceCountry()
                        ), PreferenceResultCallback(this, key, name, 2)
                    )
                }
            } else {
                // A blank or removed name is replaced by the Firebase display name. Without a
                // signed-in Firebase user nothing is written.
                FirebaseAuth.getInstance().currentUser?.let {
                    this.app.setStringPref("name", it.displayName)
                    return
                }
            }
        }

        if (key == "calendar") {
            // Calendar and voice changes are not applied here. Each is wrapped in a
            // PreferenceUpdateHandler inside PendingAction and handed to ensureConfigured.
            val settings = this.app.appSettings
            settings.ensureConfigured(
                PendingAction(PreferenceUpdateHandler(sharedPreferences, key, this), settings)
            )
        }
        if (key == "personality") {
            // The whole loaded user is sent again, and with no user loaded the change is not
            // synced.
            this.app.currentUser?.let {
                this.app.voypClient.syncUser(it, UserSelectionCallback)
            }
        }
        if (key == "assistant") {
            if (this.app.checkMaintenanceMode()) {
                return
            }
            var assistant = sharedPreferences?.getString(key, null)
            // A blank or removed assistant name falls back to "Voyp" both in storage and in the
            // synced value, so this branch never sends a blank assistant.
            if (assistant == null || assistant.isBlank()) {
                this.app.setStringPref("assistant", "Voyp")
                assistant = "Voyp"
            }
            // Only country and assistant are set on the VoypUser sent here, while the name branch
            // sets name and country.
            this.app.voypClient.syncUser(
                VoypUser(country = this.app.getDeviceCountry(), assistant = assistant),
                FragmentCallback(this, 3)
            )
        }
        if (key == "voice") {
            val voiceKey = sharedPreferences?.getString(key, null)
            // When the voice key was removed, an empty string is logged.
            this.activity?.logEvent("preferences_voice", bundleOf("voice" to (voiceKey ?: "")))
            val settings = this.app.appSettings
            settings.ensureConfigured(
                PendingAction(PreferenceUpdateHandler(voiceKey, this, sharedPreferences), settings)
            )
        }
    }

}

/**
 * Reloads the signed-in user's profile, so the numbers and names this screen shows on its next
 * resume are the server's.
 */
private fun loadAccountState(fragment: VoypPreferencesFragment) {
    // No request is made unless a Firebase user is signed in.
    if (FirebaseAuth.getInstance().currentUser == null) return
    // The empty callback discards the loaded result, so this fragment does not redraw from it
    // directly.
    fragment.app.voypClient.loadUser { }
}
