/*
 * Routes one asynchronous result to one of many unrelated follow-up actions, chosen by the case
 * index fixed when the callback is built. The two captured values and the result are cast to
 * whatever that case needs. The cases cover several kinds of work: saving preferences, handling
 * server responses, configuring ktor requests and channels, recording subscription state, sending
 * chat history to a language model and loading text-to-speech voices. Case 28 builds a
 * call-context prompt and title, then creates a case-27 dispatcher that shares the title holder,
 * so the translated title comes back to case 27. Every other index parses a speed-test server list
 * and starts a test whose rating is written back to a fragment.
 */
package app.garvarex.callbacks

import android.app.AlarmManager
import android.content.Intent
import android.util.Log
import android.util.Xml
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import app.garvarex.MainActivity
import app.garvarex.R
import app.garvarex.SelectNumbersActivity
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.VoypDeleteCallResponse
import app.garvarex.data.model.VoypNumberVerificationResponse
import app.garvarex.data.model.VoypResponse
import app.garvarex.data.model.VoypUser
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.call.CallContextActivity
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.ui.paywall.PaywallActivity
import app.garvarex.ui.preferences.VoypPreferencesFragment
import app.garvarex.ui.verification.VerificationActivity
import app.aichat.OpenAiConversation
import app.claude.ClaudeConversation
import a.ConversationTools
import com.google.cloud.texttospeech.v1.TextToSpeechClient
import com.google.cloud.texttospeech.v1.TextToSpeechSettings
import com.google.firebase.auth.FirebaseUser
import com.revenuecat.purchases.CustomerInfo
import com.twilio.voice.Voice
import app.garvarex.client.UserLambda
import app.garvarex.client.BillingManager
import app.garvarex.client.NumbersDialogClickListener
import app.garvarex.client.ListenerRegistry
import app.garvarex.client.NotifyListenersContinuation
import app.garvarex.client.DialogConfirmListener
import app.garvarex.client.NumbersDialogDismissListener
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import speedtest.SpeedTester
import java.io.StringReader
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser
import places.PlaceTypes
import app.garvarex.speech.GoogleSpeechProvider
import app.garvarex.util.ConnectionQuality
import app.garvarex.util.RequestBuilder
import app.garvarex.util.Server
import app.garvarex.util.SpeedTestRunner
import app.garvarex.util.findContact
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getDefaultPrefs
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref
import app.garvarex.util.getUserDisplayName
import app.garvarex.util.logEvent
import app.garvarex.util.runIfAdded
import app.garvarex.util.setStringPref
import app.garvarex.util.showToast

/**
 * Shared one-argument callback; [caseIndex] selects which behaviour runs,
 * [owner] and [captured] are the values it works on.
 */
class LambdaDispatcher(
    val caseIndex: Int,
    val owner: Any?,
    val captured: Any?,
) : Lambda<Unit>(1), Function1<Any?, Unit> {
    /**
     * The casts to generic types (function types, List<String>, MutableList<LlmMessage>) cannot
     * check their type arguments at runtime because of erasure, so a wrong element type fails only
     * later, where an element is actually used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Unit {
        // Every branch casts p0, owner and captured to the types it expects, so a caseIndex paired
        // with the wrong values fails with ClassCastException. Any index without a branch here (6 to
        // 11, 13, 21, 22, and any outside 0 to 28) falls through to the XML server-list parsing at the end.
        return when (caseIndex) {
            // The message is saved to preferences before the change listener is asked. A rejected
            // value is still stored, and only the preference's displayed text stays unchanged.
            // When the fragment has no activity, the save is skipped.
            0 -> {
                val value = p0 as String
                val activity = (owner as IncomingCallMenuItemFragment).activity
                if (activity != null) {
                    activity.setStringPref("item_message", value)
                }
                val preference = captured as EditTextPreference
                if (preference.callChangeListener(value)) {
                    preference.text = value
                }
                Unit
            }
            // A null response, a null error and a blank error all count as success and clear the
            // pending flag. The callback always receives the raw error, including null or blank.
            1 -> {
                val response = p0 as VoypResponse?
                val error = response?.error
                if (error == null || error.isBlank()) {
                    (owner as CallMenuTokenSender).hasPendingChanges = false
                }
                (captured as (Any?) -> Any?).invoke(response?.error)
                Unit
            }
            // The list is not applied here. It is wrapped with the preference and fragment in
            // PreferenceActionLambda and handed to the fragment's runIfAdded.
            2 -> {
                val languages = p0 as List<String>
                val preference = captured as ListPreference
                val fragment = owner as VoypPreferencesFragment
                fragment.runIfAdded(PreferenceActionLambda(preference, languages, fragment))
                Unit
            }
            // p0 is ignored and the captured text is used. It is stored in preferences and, if the
            // fragment has a "test_message" preference, shown there too.
            3 -> {
                val fragment = owner as VoypPreferencesFragment
                val activity = fragment.activity
                val message = captured as String
                if (activity != null) {
                    activity.setStringPref("test_message", message)
                }
                val preference = fragment.findPreference<EditTextPreference>("test_message")
                if (preference != null) {
                    preference.text = message
                }
                Unit
            }
            4 -> {
                // ktor's wss(...) request block: the secure WebSocket protocol and the given port.
                val request = p0 as HttpRequestBuilder
                val url = request.url
                url.protocol = URLProtocol.WSS
                // A null port leaves the URL's existing port untouched.
                val port = owner as Int?
                if (port != null) {
                    url.port = port
                }
                (captured as (Any?) -> Any?).invoke(request)
                Unit
            }
            // The progress view is hidden first, whatever the outcome.
            5 -> {
                val response = p0 as VoypNumberVerificationResponse?
                val progress = owner as View
                progress.visibility = View.GONE
                val error = response?.error
                val activity = captured as VerificationActivity
                // A non-blank error only shows a toast, and the activity stays open for another
                // try.
                if (error != null && !error.isBlank()) {
                    Toast.makeText(activity, R.string.verification_error, Toast.LENGTH_LONG).show()
                } else {
                    val code = response?.code
                    if (code != null && !code.isBlank()) {
                        activity.findViewById<View>(R.id.verification_input).visibility = View.GONE
                        activity.findViewById<View>(R.id.verification_code_layout).visibility = View.VISIBLE
                        val codeView = activity.findViewById<TextView>(R.id.verification_code)
                        codeView.text = response?.code
                    } else {
                        Toast.makeText(activity, R.string.verification_no_code, Toast.LENGTH_LONG).show()
                        activity.finish()
                    }
                }
                Unit
            }
            // The captured channel fills the buffer, and the byte count it returns is stored in
            // the shared IntRef for the caller to read. By the ReadableByteChannel contract, that
            // count is -1 at end of stream.
            12 -> {
                val buffer = p0 as ByteBuffer
                val read = (captured as ReadableByteChannel).read(buffer)
                (owner as Ref.IntRef).element = read
                Unit
            }
            // A null cause means normal completion and leaves both write channels open. A failure
            // cancels both with the same cause.
            14 -> {
                val cause = p0 as Throwable?
                if (cause != null) {
                    (owner as ByteWriteChannel).cancel(cause)
                    (captured as ByteWriteChannel).cancel(cause)
                }
                Unit
            }
            // Same rule as case 14, for two read channels.
            15 -> {
                val cause = p0 as Throwable?
                if (cause != null) {
                    (owner as ByteReadChannel).cancel(cause)
                    (captured as ByteReadChannel).cancel(cause)
                }
                Unit
            }
            16 -> {
                val user = p0 as VoypUser?
                val activity = owner as MainActivity
                // The display name is saved first, and the assistant defaults to "Voyp" when the
                // user or its assistant is null.
                val name = activity.getUserDisplayName()
                activity.setStringPref("name", name)
                activity.setStringPref("assistant", user?.assistant ?: "Voyp")
                val firebaseUser = captured as FirebaseUser
                // The synced user takes uid and email from the signed-in Firebase user, and takes
                // the FCM token and language from preferences. Either preference is null if it was
                // never stored.
                val updatedUser = VoypUser(
                    firebaseUser.uid,
                    name,
                    activity.getStringPref("fcm_token", null),
                    email = firebaseUser.email,
                    language = activity.getStringPref("language", null),
                )
                // The rebuilt user is sent through the application's client with a case-2
                // UserLambda bound to this activity.
                activity.voypApplication.voypClient.syncUser(updatedUser, UserLambda(activity, 2))
                Unit
            }
            17 -> {
                // When not allowed, the number dialog is never built and the user is sent to the
                // paywall with a toast instead.
                val allowed = p0 as Boolean
                val activity = owner as SelectNumbersActivity
                if (allowed) {
                    activity.logEvent("add_number", null)
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(2131951648)
                    builder.setMessage(2131951649)
                    builder.setIcon(2131231002)
                    val number = captured as String
                    builder.setPositiveButton(android.R.string.ok, DialogConfirmListener(activity, number, 1))
                    builder.setNeutralButton(android.R.string.cancel, NumbersDialogClickListener(activity, 1))
                    builder.setOnDismissListener(NumbersDialogDismissListener(activity, 1))
                    val dialog = builder.create()
                    // Back presses and outside taps cannot close the dialog, so it only closes
                    // through its buttons.
                    dialog.setCancelable(false)
                    dialog.show()
                    // The dialog is kept on the activity so the activity can reach it later.
                    activity.dialog = dialog
                } else {
                    activity.startActivity(Intent(activity, PaywallActivity::class.java))
                    activity.showToast(2131952268)
                }
                Unit
            }
            18 -> {
                val token = p0 as String?
                val application = owner as VoypApplication
                // A null token skips registration, but the next refresh is still scheduled below.
                if (token != null) {
                    val twilioManager = application.callManager.twilioManager
                    val fcmToken = captured as String
                    twilioManager.app.logEvent("twilio_register", null)
                    Voice.register(token, Voice.RegistrationChannel.FCM, fcmToken, twilioManager)
                }
                // next token refresh in twelve hours
                val nextRefresh = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY
                val editor = application.getDefaultPrefs().edit()
                editor.putLong("next_twilio_token", nextRefresh)
                editor.apply()
                // "alarm" is the value of Context.ALARM_SERVICE.
                val alarmManager = application.getSystemService("alarm") as AlarmManager
                val refreshIntent = application.tokenRefreshIntent
                // The pending refresh intent is cancelled and re-armed, so the new time replaces
                // any earlier one. RTC with setAndAllowWhileIdle may fire during idle, but it does
                // not wake a sleeping device.
                alarmManager.cancel(refreshIntent.value)
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC, nextRefresh, refreshIntent.value)
                Unit
            }
            19 -> {
                val customerInfo = p0 as CustomerInfo
                // A missing "subscription" entitlement counts as not subscribed.
                val entitlement = customerInfo.entitlements["subscription"]
                val active = entitlement != null && entitlement.isActive
                (owner as BillingManager).isSubscribed = active
                (captured as (Any?) -> Any?).invoke(active)
                Unit
            }
            20 -> {
                val session = captured as ClaudeConversation
                // A null input is replaced with the default English text. The message is appended
                // to the shared history list itself, and the whole history is then sent.
                val text = p0 as String? ?: ConversationTools.defaultEnglishText()
                val message = LlmMessage(text, LlmMessageType.USER)
                val messages = owner as MutableList<LlmMessage>
                messages.add(message)
                session.requestReply(messages)
                Unit
            }
            23 -> {
                val session = captured as OpenAiConversation
                // Same flow as case 20, for the OpenAI conversation through sendRequest.
                val text = p0 as String? ?: ConversationTools.defaultEnglishText()
                val message = LlmMessage(text, LlmMessageType.USER)
                val messages = owner as MutableList<LlmMessage>
                messages.add(message)
                session.sendRequest(messages)
                Unit
            }
            24 -> {
                val settings = p0 as TextToSpeechSettings
                // The client is created on the calling thread. Voice loading then runs on the IO
                // dispatcher in a fresh MainScope that is not kept or cancelled here.
                val client = TextToSpeechClient.create(settings)
                val callback = owner as (List<String>) -> Unit
                val provider = captured as GoogleSpeechProvider
                MainScope().launch(Dispatchers.IO) {
                    provider.loadVoices(client, callback)
                }
                Unit
            }
            25 -> {
                // ktor's merged request headers: the request's own, then the content's.
                val headers = p0 as HeadersBuilder
                // appendAll adds values rather than replacing them, so a name present in both sets
                // keeps both values, the request's first.
                headers.appendAll(owner as Headers)
                headers.appendAll((captured as OutgoingContent).headers)
                Unit
            }
            26 -> {
                val response = p0 as VoypDeleteCallResponse?
                if (response != null) {
                    val deleted = response.deleted
                    // The call is removed from the call history and the screen closed only when
                    // deleted equals 1. A null response or any other count leaves the activity open.
                    if (deleted != null && deleted == 1) {
                        val activity = owner as CallActivity
                        // The notification is launched with the captured string and the app's
                        // listener registry. finish() runs right away, without waiting for it.
                        MainScope().launch(block = NotifyListenersContinuation(activity.app.listenerRegistry.value as ListenerRegistry, captured as String, null) as suspend CoroutineScope.() -> Unit)
                        activity.finish()
                    }
                }
                Unit
            }
            27 -> {
                // A null reply means the English title held in the shared holder is shown instead.
                // Each opened chat gets a new random UUID.
                val reply = p0 as String?
                val title = captured as Ref.ObjectRef<*>
                val activity = owner as CallContextActivity
                // The translated title, or the English one, opens the chat as the assistant's line.
                activity.showContext((reply ?: title.element) as String, UUID.randomUUID().toString(), true)
                Unit
            }
            28 -> {
                // A non-null p0 becomes the system prompt as given, skipping the template, contact
                // details and language line below.
                var prompt = p0 as String?
                val title = Ref.ObjectRef<String>()
                title.element = "How can I help you with this call?"
                val activity = owner as CallContextActivity
                // A chat opened without a number has no number set and keeps the generic question.
                if (!activity.callSpeechTag().isBlank()) {
                    val displayNumber = activity.formatPhoneNumber(activity.number)
                    title.element = "Please explain the reason for calling $displayNumber"
                    var placeTitled = false
                    // Title precedence: a labelled place comes first, then a non-blank contact
                    // name, then the number alone.
                    val place = activity.place
                    if (place != null) {
                        // label of the first place type that has one
                        val typeLabel = place.types
                            ?.firstOrNull { it in PlaceTypes.supported }
                            ?.let { PlaceTypes.labels[it] as String? }
                        if (typeLabel != null) {
                            // For example, a place named N whose first supported type has label L
                            // gives "Please explain the reason for calling L 'N' (number)".
                            title.element = "Please explain the reason for calling $typeLabel '${place.name}' ($displayNumber)"
                            placeTitled = true
                        }
                    }
                    if (!placeTitled) {
                        val contact = activity.findContact(activity.number)
                        if (contact != null) {
                            val name = contact.name
                            // A contact with a blank name keeps the number-only title.
                            if (name != null && !name.isBlank()) {
                                title.element = "Please explain the reason for calling '${contact.name}' ($displayNumber)"
                            }
                        }
                    }
                }
                val language = captured as String
                if (prompt == null) {
                    // The name is empty when there is no current user.
                    val name = activity.app.currentUser?.name ?: ""
                    val remotePrompt = getRemoteString("context_prompt") ?: ""
                    // The built-in template is used when the "local_prompt" preference is on, or
                    // when the remote "context_prompt" is missing or blank.
                    val template = if (activity.getBooleanPref("local_prompt", false) || remotePrompt.isBlank()) {
                        "Now it's [date]. My name is [name]. You are my assistant that helps me make calls. I need to make a call and I need you to gather all the possible details about the call before making a phone call. You need to have a very detailed context of the call. For example if you're asked to order a pizza you'll need to gather all the details about the order like pizza size, toppings, extras, drinks, address, phone number. If you're asked to schedule an appointment you'll need to gather all the details about the appointment, if it's a hair salon you'll need to ask what the date or dates, the type of appointment (haircut, styling, wash, etc..). If you're calling a veterinary you'll need to ask the details about the pet, type of appointment, date and time and so on. Users can also upload documents to provide more context to the calls like bills or receipt if they want to call customer service or help desk. User might also ask for prank calls, you can help them craft scenarios that are not harmful to other persons. After you gathered all the details you have to confirm the number to call and all the details. You can only start the call after the user confirmed the details. When you are done make the call."
                    } else {
                        remotePrompt
                    }
                    val locale = Locale.US
                    // The date is always written in US form, long date with short time, whatever
                    // the device locale.
                    val dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale)
                    // replace swaps every occurrence, so a template with several [name] or [date]
                    // markers gets each one filled.
                    val withName = template.replace("[name]", name)
                    val date = dateTimeInstance.format(Date())
                    prompt = withName.replace("[date]", date)
                    // "contact_details" defaults to on. Email and number are each appended only
                    // when present. With a number but no email, the text goes straight from the
                    // date sentence to " and phone number is …".
                    if (activity.getBooleanPref("contact_details", true)) {
                        val email = activity.app.currentUser?.email
                        if (email != null) {
                            prompt = "$prompt. My email is $email"
                        }
                        val number = activity.app.currentUser?.number
                        if (number != null) {
                            val formattedNumber = activity.formatPhoneNumber(number)
                            prompt = "$prompt and phone number is $formattedNumber"
                        }
                    }
                    // Any tag starting with "en", such as "en-GB", adds nothing. "de" adds ".
                    // Reply in German", because the display name is given in US English.
                    if (!language.startsWith("en")) {
                        val displayLanguage = Locale.forLanguageTag(language).getDisplayLanguage(locale)
                        prompt = "$prompt. Reply in $displayLanguage"
                    }
                }
                activity.systemPrompt = prompt
                // The progress shows while the title is translated into the call language. Case 27
                // receives the same title holder for the reply. (The input already has the focus
                // and the keyboard from onCreate.)
                activity.setProgressVisible(true)
                // When aiService is null, no translation is requested, so case 27 never runs and
                // the progress stays visible.
                val client = activity.app.aiService
                client?.translateEnglishText(title.element, language, LambdaDispatcher(27, activity, title))
                Unit
            }
            else -> {
                // A null result is treated as an empty string. Any parse exception is caught and
                // logged, and the servers collected before it are kept.
                val xml = p0 as String? ?: ""
                val servers = ArrayList<Server>()
                try {
                    val parser = Xml.newPullParser()
                    // With namespace processing off, tag names are compared exactly as written.
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
                    parser.setInput(StringReader(xml))
                    var eventType = parser.eventType
                    var server: Server? = null
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        val name = parser.name
                        if (eventType == XmlPullParser.START_TAG) {
                            // Each <server> start tag builds a server from its attributes. An
                            // attribute that is absent comes back as null.
                            if (name == "server") {
                                server = Server(
                                    parser.getAttributeValue(null, "url"),
                                    parser.getAttributeValue(null, "lat"),
                                    parser.getAttributeValue(null, "lon"),
                                    parser.getAttributeValue(null, "name"),
                                    parser.getAttributeValue(null, "country"),
                                    parser.getAttributeValue(null, "cc"),
                                    parser.getAttributeValue(null, "sponsor"),
                                    parser.getAttributeValue(null, "id"),
                                    parser.getAttributeValue(null, "host")
                                )
                            }
                        } else if (eventType == XmlPullParser.END_TAG) {
                            // A server is added only at its closing tag, so a document cut off
                            // inside a <server> element drops that entry.
                            if (server != null && name == "server") {
                                servers.add(server)
                            }
                        } else if (eventType == XmlPullParser.TEXT) {
                            // Text nodes are read and discarded.
                            parser.text
                        }
                        eventType = parser.next()
                    }
                } catch (e: Exception) {
                    Log.w("SpeedTest", "Error parsing speed test settings xml", e)
                }
                // Only the first listed server is used. An empty list starts no test and leaves
                // the fragment untouched.
                val server = servers.firstOrNull()
                if (server != null) {
                    val activity = owner as FragmentActivity
                    // The download test file is fetched over plain http from the server's host
                    // attribute, while the server's url attribute is passed as the upload target.
                    val downloadUrl = "http://" + server.host + "/speedtest/random350x350.jpg"
                    val speedTest = RequestBuilder(activity, downloadUrl, server.url)
                    val fragment = captured as CallContextFragment
                    // The rated connection (or FAIL) is kept and shown on the fragment while it is there.
                    val callback: (Any?, Any?) -> Unit = { quality, _ -> fragment.runIfAdded { fragment.quality = quality as ConnectionQuality; fragment.updateStatus() } }
                    // third holds the upload URL; the download and upload results (fourth, fifth)
                    // are the slots to clear.
                    speedTest.fifth = null
                    speedTest.fourth = null
                    val tester = SpeedTester()
                    // The listener is registered before the test starts, so no results are missed.
                    tester.listeners.add(SpeedTestRunner(speedTest, tester, callback))
                    // The test itself runs on the IO dispatcher, and results reach the fragment
                    // through the runner's callback.
                    MainScope().launch(Dispatchers.IO) {
                        SpeedTestRunner.start(speedTest, tester)
                    }
                }
                Unit
            }
        }
    }
}
