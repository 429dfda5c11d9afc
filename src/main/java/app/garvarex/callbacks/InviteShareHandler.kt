/*
 * Receives the shortened invite link and logs an invite_share event. It then offers the
 * remote-config share_message, a space and the link through a plain-text share chooser.
 */
package app.garvarex.callbacks

import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import com.google.firebase.dynamiclinks.ShortDynamicLink
import kotlin.jvm.internal.Lambda

// Opens the share sheet with the invite message and the short link.
class InviteShareHandler(private val context: android.content.Context, private val remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig, private val fragment: VoypPreferencesFragment) : Lambda<Unit>(1), (ShortDynamicLink) -> Unit {
    override fun invoke(shortDynamicLink: ShortDynamicLink) {
        val shortLink = shortDynamicLink.shortLink
        context.logEvent("invite_share", null)
        val shareMessage = remoteConfig.getString("share_message")
        val activity = fragment.activity
        // A detached fragment has no activity, so only the event is logged.
        if (activity != null) {
            val chooserIntent = androidx.core.app.ShareCompat.IntentBuilder(activity).setType("text/plain").setChooserTitle(activity.getString(app.garvarex.R.string.share_title)).setText(shareMessage.plus(" ").plus(shortLink)).createChooserIntent()
            // Launch failures are logged instead of being passed on; any result comes back under
            // request code 1002.
            try {
                activity.startActivityForResult(chooserIntent, 1002)
            } catch (e: Exception) {
                activity.logError(e)
            }
        }
    }
}
