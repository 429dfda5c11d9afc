/*
 * Handles taps on MainActivity controls, with one instance per control and action choosing its
 * behaviour. Every branch except close first logs an analytics event. Each branch then works
 * directly on the activity's views and helpers. It may toggle the search field, dialpad or menu
 * buttons, start the contact picker, or open a confirmation dialog for deleting all calls. The
 * toggles flip a view's visibility and then read it again to decide whether to show or hide the
 * keyboard.
 */
package app.garvarex.client

import android.content.Intent
import android.provider.ContactsContract
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.util.hideKeyboard
import app.garvarex.util.logEvent
import app.garvarex.util.setViewVisibilityAnimated
import app.garvarex.util.showKeyboard
import app.garvarex.util.vibrate

// action: 0 = close, 1 = dial number, 2 = pick contact, 3 = delete calls, 4 = search, 5 = menu, else = dialpad
class ClickHandler(private val activity: MainActivity, private val action: Int) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Closing hides the menu buttons and resets the call context to an empty string
                // with a null second argument.
                activity.hideMenuButtons()
                activity.showCallContext("", null)
            }

            1 -> {
                activity.logEvent("dialer_call", null)
                // The number is passed to submitNumber exactly as typed in numberText.
                activity.submitNumber(activity.numberText.text.toString())
            }

            2 -> {
                activity.logEvent("contacts_pick", null)
                // The menu is hidden at once here, without the 500 ms animation used by action 5.
                activity.menuButtons.visibility = View.GONE
                // The picker is launched only when checkContactsPermission returns true; otherwise
                // this branch does nothing further.
                if (activity.checkContactsPermission()) {
                    try {
                        val intent = Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI
                        )
                        // The picked contact is delivered to whatever callback preferencesLauncher
                        // was registered with.
                        activity.preferencesLauncher.launch(intent)
                    } catch (ex: Exception) {
                        // Any exception while launching, such as no app handling ACTION_PICK, is
                        // shown to the user as the no-permission message.
                        Toast.makeText(
                            activity,
                            R.string.message_no_permission,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

            3 -> {
                activity.logEvent("calls_delete", null)
                // A 200 ms vibration marks the destructive action before the dialog appears.
                activity.vibrate(200L)
                val confirm = AlertDialog.Builder(activity)
                confirm.setTitle(R.string.title_delete_all_calls)
                confirm.setMessage(R.string.message_delete_all_calls)
                confirm.setIcon(android.R.drawable.ic_dialog_alert)
                // OK and Cancel use the same listener class, told apart by the codes 9 and 10.
                confirm.setPositiveButton(android.R.string.ok, (PermissionDialogListener(activity, 9)))
                confirm.setNeutralButton(android.R.string.cancel, (PermissionDialogListener(activity, 10)))
                confirm.setOnDismissListener(DismissClearListener(activity, 2))
                val dialog = confirm.create()
                // Back presses and outside taps do not close the dialog, so the user closes it
                // through its buttons, and DismissClearListener runs on that dismissal.
                dialog.setCancelable(false)
                dialog.show()
                activity.currentDialog = dialog
            }

            4 -> {
                activity.logEvent("calls_search", null)
                activity.hideMenuButtons()
                activity.searchText.visibility =
                    if (activity.searchText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                // Visibility is read again after the toggle, so focus and keyboard follow the new
                // state.
                if (activity.searchText.visibility == View.VISIBLE) {
                    activity.searchText.requestFocus()
                    activity.showKeyboard(activity.searchText)
                } else activity.hideKeyboard(activity.searchText)
            }

            5 -> {
                activity.logEvent(
                    "menu",
                    bundleOf("visible" to (activity.menuButtons.visibility != View.VISIBLE).toString())
                )
                if (activity.menuButtons.visibility != View.VISIBLE) setViewVisibilityAnimated(
                    View.VISIBLE,
                    500L, activity.menuButtons
                )
                else setViewVisibilityAnimated(
                    View.GONE, 500L,
                    activity.menuButtons
                )
            }

            else -> {
                activity.logEvent("dialpad", null)
                activity.hideMenuButtons()
                // This toggle works like the search toggle but focuses numberText instead.
                activity.dialerView.visibility =
                    if (activity.dialerView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                if (activity.dialerView.visibility == View.VISIBLE) {
                    activity.numberText.requestFocus()
                    activity.showKeyboard(activity.numberText)
                } else activity.hideKeyboard(activity.numberText)
            }
        }
    }
}
