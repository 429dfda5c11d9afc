/*
 * Edits one menu entry through ordinary preference screens. Before inflating the XML it copies the
 * item's title, message, language and voice into shared preferences, so the inflated preferences
 * open on the item's values. Each control then gets an IncomingCallPreferenceListener that carries
 * this fragment and a code from 0 to 7; the language list gets a CallbackAdapter, which also holds
 * the message preference. The language choices and the voices arrive later through callbacks, and
 * a picked icon sets originalItem and raises the sender's pending-changes flag.
 */
package app.garvarex.callbacks

import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.util.setStringPref
import com.maltaisn.icondialog.IconDialog
import com.maltaisn.icondialog.IconDialogSettings
import com.maltaisn.icondialog.data.Icon
import com.maltaisn.icondialog.pack.IconPack

/**
 * Edits one item of the incoming-call menu (argument "item": its index, -1 for a new one).
 * Edits go to originalItem; Save copies them into the menu's item and sends the menu.
 */
class IncomingCallMenuItemFragment : PreferenceFragmentCompat(), IconDialog.Callback {

    /**
     * Resolved again on every access through requireContext, so it throws if read while the
     * fragment is not attached.
     */
    val app: VoypApplication get() = VoypApplication.get(requireContext())
    lateinit var currentItem: IncomingCallMenuItem
    lateinit var originalItem: IncomingCallMenuItem
    lateinit var voicePreference: ListPreference
    val iconDialog: IconDialog by lazy { IconDialog.newInstance(IconDialogSettings()) }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val items = app.menuSender.menuItems
        val index = arguments?.getInt("item", -1) ?: -1
        // A missing argument gives -1, and getOrNull gives null for any index outside the list. In
        // that case a blank item is appended at once: with three items, index 5 creates a new item
        // at index 3.
        currentItem = items.getOrNull(index) ?: IncomingCallMenuItem().also { items.add(it) }
        originalItem = currentItem.copy()
        // The preferences below edit these stored values.
        val context = requireActivity()
        // These writes must come before setPreferencesFromResource, because each preference reads
        // its stored value when it is inflated.
        context.setStringPref("title", currentItem.title)
        context.setStringPref("item_message", currentItem.message)
        context.setStringPref("item_language", currentItem.language)
        context.setStringPref("item_voice", currentItem.voice)
        setPreferencesFromResource(R.xml.incoming_call_menu_item, rootKey)
        // The !! throws if the XML has no "item_voice" entry. The other lookups use ?. and skip a
        // missing key.
        voicePreference = findPreference("item_voice")!!
        val messagePreference = findPreference<EditTextPreference>("item_message")
        // The second argument is the code that tells the shared listener class which control
        // fired.
        findPreference<Preference>("icon")?.onPreferenceClickListener = IncomingCallPreferenceListener(this, 0)
        findPreference<Preference>("title")?.onPreferenceChangeListener = IncomingCallPreferenceListener(this, 1)
        messagePreference?.onPreferenceChangeListener = IncomingCallPreferenceListener(this, 2)
        voicePreference.onPreferenceChangeListener = IncomingCallPreferenceListener(this, 3)
        findPreference<Preference>("save")?.onPreferenceClickListener = IncomingCallPreferenceListener(this, 4)
        findPreference<Preference>("delete")?.onPreferenceClickListener = IncomingCallPreferenceListener(this, 5)
        findPreference<Preference>("cancel")?.onPreferenceClickListener = IncomingCallPreferenceListener(this, 6)
        findPreference<Preference>("preview")?.onPreferenceClickListener = IncomingCallPreferenceListener(this, 7)
        val languagePreference = findPreference<ListPreference>("item_language")
        languagePreference?.onPreferenceChangeListener = CallbackAdapter(0, this, messagePreference)
        // The entries are filled only when the languages arrive; until then the list keeps what
        // the XML gives it.
        app.ttsVoiceManager.loadLanguages { languages: List<String> ->
            languagePreference?.entries = languages.toTypedArray()
            languagePreference?.entryValues = languages.toTypedArray()
        }
        // The voices are fetched only when the item already has a language.
        currentItem.language?.let { app.callManager.fetchVoicesForLanguage(it, VoiceSettingsLambda(this, 0)) }
    }

    /** Leaves the editor. */
    fun finish() {
        // Does nothing once the fragment is detached and activity is null.
        activity?.finish()
    }

    override val iconDialogIconPack: IconPack?
        get() = app.iconPack

    override fun onIconDialogIconsSelected(dialog: IconDialog, icons: List<Icon>) {
        // Only the first selected icon is kept; an empty selection clears the icon to null.
        originalItem.icon = icons.firstOrNull()?.id
        app.menuSender.hasPendingChanges = true
    }
}
