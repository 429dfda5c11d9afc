/*
 * Handles one dialog's positive click, with `opcode` choosing the action and the type `target` is
 * cast to. Opcode 0 removes the current menu item and resends the menu. Opcode 1 finishes the
 * activity. Opcode 2 logs an event and starts account deletion with the signed-in user's ID token.
 * Any other opcode logs out through LoginManager.
 */
package app.garvarex.callbacks

import android.app.Activity
import android.content.DialogInterface
import app.garvarex.client.AccountRequestCallback
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.util.logEvent
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth

class DialogClickListener(
    val target: Any?,
    val opcode: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (opcode) {
            0 -> {
                // Menu item delete dialog
                val self = target as IncomingCallMenuItemFragment
                val menuSender = self.app.menuSender
                val item = self.currentItem
                // The dirty flag is only set if the item was actually in the list. The menu is
                // sent either way. VoiceSettingsLambda opcode 2 then finishes the activity on a
                // null or blank error, or shows a toast otherwise.
                if (menuSender.menuItems.remove(item)) {
                    menuSender.hasPendingChanges = true
                }
                self.app.menuSender.sendMenuWithToken(VoiceSettingsLambda(self, 2))
            }

            1 -> {
                val self = target as Activity
                self.finish()
            }

            2 -> {
                // Account delete action
                val self = target as VoypPreferencesFragment
                self.activity?.logEvent("preferences_delete_confirm", null)
                val client = self.app.voypClient
                val callback = AccountActionLambda(self, 0)
                val currentUser = FirebaseAuth.getInstance().currentUser
                // With no signed-in user or no token task, nothing is sent, and only the logged
                // event remains.
                if (currentUser != null) {
                    val idToken = currentUser.getIdToken(false)
                    if (idToken != null) {
                        idToken.addOnCompleteListener(AccountRequestCallback(client, callback, 1))
                    }
                }
            }

            // Opcode 3 was Facebook DeviceAuthDialog's own confirmation lambda (private members only).
            // The logout confirmation of Facebook's LoginButton.
            else -> (target as LoginManager).logOut()
        }
    }
}
