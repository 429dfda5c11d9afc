/*
 * Handles clicks and value changes on the preferences of one incoming-call menu item screen, and
 * kind decides which branch runs. A value change writes the new title, message or voice into
 * fragment.originalItem and sets menuSender.hasPendingChanges. A click opens the icon dialog,
 * sends the menu, asks to confirm a revert, closes the activity or previews the message as speech.
 * Sending copies originalItem into currentItem first, so edits stay in originalItem until then.
 */
package app.garvarex.callbacks

import androidx.preference.Preference
import app.garvarex.client.SayCallbackLambda
import app.garvarex.util.getStringPref
import app.garvarex.util.showToast

// kind selects which preference of the item screen this listener serves.
class IncomingCallPreferenceListener(private val fragment: IncomingCallMenuItemFragment, private val kind: Int) : Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Every branch returns true, so the preference always keeps the new value; any kind other than
     * 1 or 2 falls into the voice branch.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        when (kind) {
            1 -> {
                // A null newValue throws here.
                fragment.originalItem.title = newValue!!.toString()
                fragment.app.menuSender.hasPendingChanges = true
                return true
            }
            2 -> {
                // A value that is not a String is still accepted but leaves the message and the
                // pending flag unchanged.
                if (newValue is String) {
                    fragment.originalItem.message = newValue
                    fragment.app.menuSender.hasPendingChanges = true
                }
                return true
            }
            else -> {
                fragment.originalItem.voice = newValue?.toString()
                fragment.app.menuSender.hasPendingChanges = true
                return true
            }
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            0 -> {
                fragment.iconDialog.show(fragment.getChildFragmentManager(), "icon")
                return true
            }
            4 -> {
                // The five editable fields are copied from originalItem before the menu is sent;
                // the listener gets the server's reply.
                fragment.currentItem.icon = fragment.originalItem.icon
                fragment.currentItem.title = fragment.originalItem.title
                fragment.currentItem.message = fragment.originalItem.message
                fragment.currentItem.language = fragment.originalItem.language
                fragment.currentItem.voice = fragment.originalItem.voice
                val menuSender = fragment.app.menuSender
                val listener = VoiceSettingsLambda(fragment, 1)
                menuSender.sendMenuWithToken(listener)
                return true
            }
            5 -> {
                val builder = android.app.AlertDialog.Builder(fragment.requireActivity())
                builder.setTitle(app.garvarex.R.string.revert_messages)
                builder.setMessage(app.garvarex.R.string.are_you_sure)
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                builder.setPositiveButton(android.R.string.ok, DialogClickListener(fragment, 0))
                builder.setNegativeButton(android.R.string.cancel, CancelClickListener(0))
                val dialog = builder.create()
                // The dialog is not cancelable, so it closes only through OK, which runs
                // DialogClickListener, or through Cancel.
                dialog.setCancelable(false)
                dialog.show()
                return true
            }
            6 -> {
                val activity = fragment.activity
                if (activity != null) {
                    activity.finish()
                }
                return true
            }
            else -> {
                val activity = fragment.activity
                // With no attached activity all three values are null, so the branch takes the
                // error path, which then shows no toast either.
                val message = if (activity != null) activity.getStringPref("item_message", null) else null
                val language = if (activity != null) activity.getStringPref("item_language", null) else null
                val itemVoice = if (activity != null) activity.getStringPref("item_voice", null) else null
                var handled = false
                // Speech needs a non-blank language and a non-blank voice; for example, language
                // "en" with a blank voice shows the preview error and returns false.
                if (language != null && !language.isBlank()) {
                    if (itemVoice != null && !itemVoice.isBlank()) {
                        val callManager = fragment.app.callManager
                        // A null message skips synthesis but the click still counts as handled.
                        if (message != null) {
                            callManager.synthesizeSpeech(message.toString(), language, itemVoice, SayCallbackLambda(callManager, 1))
                        }
                        handled = true
                    } else {
                        if (activity != null) {
                            activity.showToast(app.garvarex.R.string.menu_item_preview_error)
                        }
                    }
                } else {
                    if (activity != null) {
                        activity.showToast(app.garvarex.R.string.menu_item_preview_error)
                    }
                }
                // False tells the preference framework that the click was not handled.
                return handled
            }
        }
    }
}
