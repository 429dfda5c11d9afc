/*
 * Turns a click on a settings preference into one action, chosen by the index each handler is
 * built with and run against the fragment it holds. The actions open system, store and in-app
 * screens, play test speech, confirm account deletion, share an invite link, send a feedback email
 * with a zipped log, and log out. Asynchronous work is handed to other listeners: the invite short
 * link result goes through SuccessCallback index 0 into InviteShareHandler, and its failure goes
 * to FailureCallback index 0. Analytics events are sent only while the fragment still has an
 * activity, because they are called through fragment.activity?.let.
 */
package app.garvarex.callbacks

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.preference.Preference
import app.garvarex.R
import app.garvarex.SelectNumbersActivity
import app.garvarex.client.SayCallbackLambda
import app.garvarex.client.SubscriptionCheck
import app.garvarex.extensions.resetAppState
import app.garvarex.ui.home.WelcomeActivity
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.ui.preferences.IncomingCallMenuActivity
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.util.getStringPref
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.showToast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream
import org.apache.commons.io.IOUtils

/**
 * Keeps no state besides its constructor values; indices 0 to 17 each have an action, and any
 * other index reaches the WelcomeActivity launch at the end of onPreferenceClick.
 */
class PreferenceClickHandler(
    val fragment: VoypPreferencesFragment,
    val index: Int
) : Preference.OnPreferenceClickListener {

    /**
     * Returns true for every action, which marks the click as consumed; the one false result comes
     * from index 2 when no language or voice is saved.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (index) {
            0 -> {
                val name = fragment.context?.packageName
                val intent = Intent()
                // Asks the system to exempt this package from battery optimizations; the data URI
                // names the package in package:<name> form, which this request expects.
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$name")
                fragment.startActivity(intent)
                return true
            }

            1 -> {
                fragment.activity?.let { it.logEvent("preferences_settings", null) }
                fragment.activity?.let { context ->
                    try {
                        // Opens this app's system details page; any exception is shown as a long
                        // toast with its message instead of propagating.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", context.packageName, null)
                        intent.data = uri
                        fragment.startActivity(intent)
                    } catch (ex: Exception) {
                        Toast.makeText(context, ex.message, Toast.LENGTH_LONG).show()
                    }
                }
                return true
            }

            2 -> {
                fragment.activity?.let { it.logEvent("preferences_test", null) }

                val language = fragment.activity?.let {
                    it.getStringPref("language", null)
                }
                val voice = fragment.activity?.let { it.getStringPref("voice", null) }

                // isNullOrEmpty smart-casts both values to non-null String for synthesizeSpeech
                // below; a missing setting shows error_preferences and returns false, so the click
                // counts as not handled.
                if (language.isNullOrEmpty() || voice.isNullOrEmpty()) {
                    fragment.activity?.showToast(R.string.error_preferences)

                    return false
                }

                val callManager = fragment.app.callManager

                val message = fragment.activity?.let {
                    it.getStringPref("test_message", fragment.getString(R.string.demo_call))
                }

                message?.let { msg ->
                    callManager.synthesizeSpeech(
                        msg,
                        language,
                        voice,
                        SayCallbackLambda(callManager, 1)
                    )
                }

                return true
            }

            3 -> {
                fragment.activity?.let { it.logEvent("preferences_review", null) }

                // A detached fragment ends the action here, but the click is still reported as
                // handled.
                val context = fragment.context ?: return true
                val appPackageName = context.packageName
                try {
                    // Tries the market: scheme first so a store app opens directly; if no activity
                    // handles it, ActivityNotFoundException leads to the web page fallback, and if
                    // that also fails a link_error toast is shown.
                    fragment.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=$appPackageName".toUri()
                        )
                    )
                } catch (exception: ActivityNotFoundException) {
                    try {
                        fragment.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                            )
                        )
                    } catch (exception: ActivityNotFoundException) {
                        Toast.makeText(
                            context,
                            context.getString(R.string.link_error),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                return true
            }

            4 -> {
                fragment.activity?.let { it.logEvent("preferences_paywall", null) }

                fragment.startActivity(Intent(fragment.activity, PaywallActivity::class.java))

                return true
            }

            5 -> {
                fragment.activity?.let {
                    it.logEvent("preferences_manage_subscription", null)
                }

                // If no app can open the subscriptions page, the failure is only logged as a
                // warning and the user sees nothing.
                try {
                    fragment.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions")
                        )
                    )

                } catch (exception: ActivityNotFoundException) {
                    Log.w("Preferences", "Play Store Error", exception)
                }
                return true
            }

            6 -> {
                fragment.activity?.let {
                    it.logEvent("preferences_delete", null)
                }

                // Deletion proceeds only from this dialog: OK is handled by DialogClickListener
                // with index 2, Cancel by CancelClickListener with index 0.
                val builder = AlertDialog.Builder(fragment.activity)
                builder.setTitle(R.string.confirm_delete_account)
                builder.setMessage(R.string.confirm_delete_account_message)
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                builder.setPositiveButton(
                    android.R.string.ok,
                    DialogClickListener(fragment, 2)
                )
                builder.setNegativeButton(
                    android.R.string.cancel,
                    CancelClickListener(0)
                )

                val dialog = builder.create()
                // Not cancelable, so back or a touch outside cannot dismiss it; one of the two
                // buttons must be chosen.
                dialog.setCancelable(false)
                dialog.show()

                return true
            }

            7 -> {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                val context = fragment.requireContext()
                val url = remoteConfig.getString("share_url")

                // The invite link is the share_url value from Remote Config with the signed-in
                // user's uid appended.
                val link = url + FirebaseAuth.getInstance().currentUser?.uid
                // ShortLinkBuilder configures the dynamic link from the long link and Remote
                // Config; the call returns a Task whose outcome reaches the listeners attached
                // below.
                val shortLinkTask = Firebase.dynamicLinks.shortLinkAsync(
                    ShortLinkBuilder(link, context, remoteConfig)
                )
                val inviteShareHandler = InviteShareHandler(context, remoteConfig, fragment)
                // On success the short link result goes to InviteShareHandler through
                // SuccessCallback index 0; on failure FailureCallback index 0 logs a share error
                // and an invite_failed event.
                shortLinkTask.addOnSuccessListener(
                    SuccessCallback(inviteShareHandler as (Any?) -> Unit, 0)
                ).addOnFailureListener(FailureCallback(context, 0))

                return true
            }

            8 -> {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                // The page address is read from the about key in Remote Config; any failure to
                // open it is only logged.
                val url = remoteConfig.getString("about")

                val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                try {
                    fragment.startActivity(intent)
                } catch (ex: Exception) {
                    Log.e("Preferences", "about error", ex)
                }
                return true
            }

            9 -> {
                fragment.activity?.let {
                    it.logEvent("preferences_verify", null)
                }

                // Verification runs through ensureConfigured; SubscriptionCheck receives the
                // settings together with an AccountActionLambda of index 1.
                val appSettings = fragment.app.appSettings
                val callback = AccountActionLambda(fragment, 1)
                appSettings.ensureConfigured(SubscriptionCheck(callback, appSettings))
                return true
            }

            10 -> {
                // Builds a feedback email and attaches a zipped copy of the device log when it can
                // be produced; without the attachment the email is still offered.
                val intentBuilder = ShareCompat.IntentBuilder(fragment.requireContext())

                var attachment: File? = null

                try {
                    // Both files sit in the app-specific external files directory and are
                    // overwritten on each run.
                    val file = File(fragment.requireActivity().getExternalFilesDir(null), "logcat.txt")
                    val zipFile =
                        File(fragment.requireActivity().getExternalFilesDir(null), "voyp.log.zip")

                    // logcat -d dumps the current log buffer and exits, so readLines below reaches
                    // end of stream instead of waiting on a live log.
                    val process = Runtime.getRuntime().exec("logcat -d")
                    val bufferedReader = BufferedReader(
                        InputStreamReader(process.inputStream, Charsets.UTF_8)
                    )

                    val fileWriter = OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8)
                    val bufferedWriter = BufferedWriter(fileWriter)

                    for (line in bufferedReader.readLines()) {
                        bufferedWriter.write(line + "\n")
                    }
                    // The writer is closed before zipping so all buffered text is on disk when the
                    // file is read back into the archive.
                    bufferedWriter.close()
                    bufferedReader.close()

                    val fileOutputStream: OutputStream = BufferedOutputStream(
                        FileOutputStream(zipFile)
                    )
                    val zipArchiveOutputStream = ZipArchiveOutputStream(fileOutputStream)

                    val archiveEntry = ZipArchiveEntry(file, file.name)
                    zipArchiveOutputStream.putArchiveEntry(archiveEntry)

                    FileInputStream(file).use { IOUtils.copy(it, zipArchiveOutputStream) }

                    // The entry must be closed before the archive is closed, which writes the
                    // zip's central directory.
                    zipArchiveOutputStream.closeArchiveEntry()
                    zipArchiveOutputStream.close()
                    fileOutputStream.close()

                    // attachment is set only after every step has succeeded; any exception above
                    // leaves it null and is reported through logError.
                    attachment = zipFile
                } catch (e: Exception) {
                    fragment.activity?.let {
                        it.logError(e)
                    }
                }


                attachment?.let {
                    try {
                        // getUriForFile turns the zip into a content URI; the authority
                        // <package>.fileprovider must match a provider declared for this app, or
                        // the call throws and the email goes without an attachment.
                        intentBuilder.setStream(
                            FileProvider.getUriForFile(
                                fragment.requireContext(),
                                "${fragment.requireActivity().packageName}.fileprovider",
                                it
                            )
                        )
                    } catch (e: Exception) {
                        fragment.activity?.let { activity ->
                            activity.logError(e)
                        }
                    }
                }

                // ACTION_SENDTO with a mailto: URI limits the choices to email apps, and
                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the attached content
                // URI.
                val intent = intentBuilder.intent.setAction(Intent.ACTION_SENDTO)
                    .setData(Uri.parse("mailto:feedback@mail.example"))
                    .putExtra(Intent.EXTRA_SUBJECT, "Voyp Feedback")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                try {
                    fragment.startActivity(Intent.createChooser(intent, "Feedback via Email..."))
                } catch (ex: Exception) {
                    fragment.context?.let { context ->
                        Toast.makeText(context, ex.message, Toast.LENGTH_LONG).show()
                    }
                }

                return true
            }

            11 -> {
                fragment.activity?.let { it.logEvent("preferences_logout", null) }

                // Order: sign out of Firebase, clear app settings, reset local state, then restart
                // through restartAfterDelay.
                FirebaseAuth.getInstance().signOut()

                val appSettings = fragment.app.appSettings
                appSettings.logOut()

                fragment.requireContext().resetAppState()

                // restartAfterDelay runs in a new MainScope on the main thread, after this method
                // has already returned true.
                MainScope().launch { restartAfterDelay(fragment) }

                return true
            }

            12 -> {
                // Indices 12 and 13 both open SelectNumbersActivity, as indices 15 and 17 both
                // open IncomingCallMenuActivity.
                fragment.startActivity(Intent(fragment.requireActivity(), SelectNumbersActivity::class.java))
                return true
            }
            13 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), SelectNumbersActivity::class.java))
                return true
            }

            14 -> {
                // Resets local app state only, without the sign-out, settings logout and restart
                // that index 11 performs.
                fragment.requireContext().resetAppState()
                return true
            }
            15 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), IncomingCallMenuActivity::class.java))
                return true
            }

            16 -> {
                val callManager = fragment.app.callManager
                callManager.showIncomingCallNotification("+15555550100")
                return true
            }
            17 -> {
                fragment.startActivity(Intent(fragment.requireActivity(), IncomingCallMenuActivity::class.java))
                return true
            }
        }

        // Reached only for an index outside 0 to 17, since every case above returns; with no
        // activity the safe call skips building the intent, so nothing happens.
        fragment.activity?.startActivity(Intent(fragment.requireActivity(), WelcomeActivity::class.java))
        return true
    }
}
