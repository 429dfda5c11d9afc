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
import app.garvarex.SelectNumbersActivity
import app.garvarex.VoypApplication
import app.garvarex.data.LlmMessage
import app.garvarex.data.LlmMessageType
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
import chat.ChatSession
import clients.ClientFactory
import com.google.cloud.texttospeech.v1.TextToSpeechClient
import com.google.cloud.texttospeech.v1.TextToSpeechSettings
import com.google.firebase.auth.FirebaseUser
import com.revenuecat.purchases.CustomerInfo
import com.twilio.voice.Voice
import common.Helpers
import core.ActivityCallback
import app.garvarex.client.BillingManager
import core.CancelClickListener
import core.ConfirmClickListener
import core.DismissListener
import events.ListenerList
import java.io.StringReader
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.X509TrustManager
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import llm.LlmSession
import org.xmlpull.v1.XmlPullParser
import places.PlaceTypes
import speech.SpeechProvider
import app.garvarex.util.AppUtils
import util.SharedHolder
import util.SpeedTestCallback
import util.SpeedTestServer

/**
 * Shared one-argument callback; [caseIndex] selects which behaviour runs,
 * [owner] and [captured] are the values it works on.
 */
class LambdaDispatcher(
    val caseIndex: Int,
    val owner: Any?,
    val captured: Any?,
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? {
        // Every branch casts p0, owner and captured to the types it expects, so a caseIndex paired
        // with the wrong values fails with ClassCastException. Any index other than 0 to 28,
        // negative ones included, falls through to the XML server-list parsing at the end.
        return when (caseIndex) {
            0 -> {
                val value = p0 as String
                val activity = (owner as ItemMessageFragment).activity
                if (activity != null) {
                    AppUtils.setStringPref(activity, "item_message", value)
                }
                val preference = captured as EditTextPreference
                // The preference is stored even if the change listener rejects the value. Only the
                // displayed text depends on the listener.
                if (preference.callChangeListener(value)) {
                    preference.text = value
                }
                Unit
            }
            1 -> {
                val response = p0 as VoypResponse?
                val error = response?.error
                // A null or blank error clears the failed flag. The callback always runs and
                // receives null when there is no response.
                if (error == null || error.isBlank()) {
                    (owner as RequestStatus).failed = false
                }
                (captured as (Any?) -> Any?).invoke(response?.error)
                Unit
            }
            2 -> {
                val languages = p0 as List<String>
                val preference = captured as ListPreference
                val fragment = owner as VoypPreferencesFragment
                AppUtils.checkIfFragmentAttached(fragment, LanguageListUpdater(preference, languages, fragment))
                Unit
            }
            3 -> {
                val fragment = owner as VoypPreferencesFragment
                val activity = fragment.activity
                val message = captured as String
                if (activity != null) {
                    AppUtils.setStringPref(activity, "test_message", message)
                }
                val preference = fragment.findPreference<EditTextPreference>("test_message")
                if (preference != null) {
                    preference.text = message
                }
                Unit
            }
            4 -> {
                val request = p0 as C1.d
                val url = request.a_3
                url.c(H1.K_2.e)
                val port = owner as Int?
                if (port != null) {
                    url.c = port
                }
                (captured as (Any?) -> Any?).invoke(request)
                Unit
            }
            5 -> {
                val response = p0 as VoypNumberVerificationResponse?
                val progress = owner as View
                // The progress view is hidden whatever the outcome.
                progress.visibility = View.GONE
                val error = response?.error
                val activity = captured as VerificationActivity
                // An error shows a toast and keeps the screen. A code swaps the visible views, and
                // neither one shows a toast and finishes.
                if (error != null && !error.isBlank()) {
                    Toast.makeText(activity, 2131952312, Toast.LENGTH_LONG).show()
                } else {
                    val code = response?.code
                    if (code != null && !code.isBlank()) {
                        activity.findViewById<View>(2131297082).visibility = View.GONE
                        activity.findViewById<View>(2131297079).visibility = View.VISIBLE
                        val codeView = activity.findViewById<TextView>(2131297078)
                        codeView.text = response?.code
                    } else {
                        Toast.makeText(activity, 2131952176, Toast.LENGTH_LONG).show()
                        activity.finish()
                    }
                }
                Unit
            }
            6 -> {
                val accessorName = p0 as T3.g
                val property = owner as x3.M_2
                if (property.name == accessorName) {
                    listOf(property)
                } else {
                    val scope = captured as H3.p_2
                    H3.p_2.v(scope, accessorName) + H3.p_2.w(scope, accessorName)
                }
            }
            7 -> {
                val name = p0 as T3.g
                val scope = owner as H3.p_2
                val contains = (scope.r.invoke() as Set<*>).contains(name)
                val context = captured as SharedHolder
                val n = scope.n
                var result: Any? = null
                // The three name sets are checked in order, and only the first one containing the
                // name is used. A name in none of them yields null.
                if (contains) {
                    val classFinder = (context.first as G3.a_2).b
                    val outerClassId = a4.f.f(n)!!
                    val classId = outerClassId.d(name)
                    val packageFqName = classId.g()
                    // Nested names are joined with '$' to form the name the class loader expects.
                    // For example, package "a.b" and relative name "Outer.Inner" become
                    // "a.b.Outer$Inner".
                    val relativeName = classId.h().b().replace('.', '$')
                    // When packageFqName.d() is true, no package prefix or dot is added and the
                    // relative name is used alone.
                    val className = if (!packageFqName.d()) packageFqName.b() + "." + relativeName else relativeName
                    val found = z3.c.e(classFinder.b as ClassLoader, className)
                    val javaClass = if (found != null) A3.q_2(found) else null
                    if (javaClass != null) {
                        result = H3.j_2(context, n, javaClass, null)
                    }
                } else if ((scope.s.invoke() as Set<*>).contains(name)) {
                    val list = buildList<Any?> {
                        ((context.first as G3.a_2).x as b4.a_2).c(context, n, name, this)
                    }
                    val size = list.size
                    // No generated class gives null and exactly one gives that class. Two or more
                    // means the name is ambiguous, so this throws rather than picking one.
                    if (size != 0) {
                        if (size != 1) {
                            throw IllegalStateException("Multiple classes with same name are generated: $list")
                        }
                        result = list.single() as u3.f
                    }
                } else {
                    val javaClass = (scope.t.invoke() as Map<*, *>)[name] as A3.w_2?
                    if (javaClass != null) {
                        val storageManager = (context.first as G3.a_2).a as j4.l
                        val enumEntries = j4.i_2(storageManager, H3.o_2(scope, 2))
                        val components = context.first as G3.a_2
                        val annotations = Helpers.resolveAnnotations(context, javaClass)
                        val source = components.j.b(javaClass)
                        result = x3.s_2.Y(components.a, scope.n, name, enumEntries, annotations, source)
                    }
                }
                result
            }
            8 -> {
                val request = p0 as H3.t_2
                val scope = owner as H3.x_2
                val classId = T3.b_2(scope.o.e, request.a)
                val context = captured as SharedHolder
                var javaClass = request.b
                val kotlinClass: C2.g?
                if (javaClass != null) {
                    val classFinder = (context.first as G3.a_2).c
                    H3.x_2.v(scope)
                    val found = z3.c.e(classFinder.b as ClassLoader, javaClass.c().b())
                    kotlinClass = if (found != null) {
                        val binary = z3.d.b(found)
                        if (binary != null) C2.g(binary, 10) else null
                    } else {
                        null
                    }
                } else {
                    kotlinClass = (context.first as G3.a_2).c.r(classId, H3.x_2.v(scope))
                }
                val binaryClass = kotlinClass?.b as z3.e?
                val binaryClassId = if (binaryClass != null) A3.e.a(binaryClass.a) else null
                var result: Any? = null
                // A result is computed only when no binary class id was found, or when
                // binaryClassId.b.e().d() holds and c_2 is false. Otherwise this case returns
                // null.
                if (binaryClassId == null || binaryClassId.b.e().d() && !binaryClassId.c_2) {
                    var lookup: g3.a_2 = H3.v_2.a
                    if (binaryClass != null) {
                        if ((binaryClass.b.c as N3.b_2) == N3.b_2.CLASS) {
                            val deserializer = (scope.b.first as G3.a_2).d_2
                            val classData = deserializer.f(binaryClass)
                            val descriptor = if (classData == null) {
                                null
                            } else {
                                deserializer.c().s.a(A3.e.a(binaryClass.a), classData)
                            }
                            if (descriptor != null) {
                                lookup = H3.u_2(descriptor)
                            }
                        } else {
                            lookup = H3.w_2.a
                        }
                    }
                    // An H3.u_2 lookup carries the result directly and an H3.w_2 lookup yields
                    // null. H3.v_2 falls back to the Java class. Any other lookup type throws.
                    if (lookup is H3.u_2) {
                        result = lookup.a
                    } else if (lookup !is H3.w_2) {
                        if (lookup !is H3.v_2) {
                            throw NoWhenBranchMatchedException()
                        }
                        // Without a Java class from the request, the Java class is found through
                        // the class loader by binary name, the same way as in case 7.
                        if (javaClass == null) {
                            val classFinder = (context.first as G3.a_2).b
                            val packageFqName = classId.g()
                            val relativeName = classId.h().b().replace('.', '$')
                            val className = if (!packageFqName.d()) packageFqName.b() + "." + relativeName else relativeName
                            val found = z3.c.e(classFinder.b as ClassLoader, className)
                            javaClass = if (found != null) A3.q_2(found) else null
                        }
                        if (K3.f.BINARY == null) {
                            val builder = StringBuilder("Couldn't find kotlin binary class for light class created by kotlin binary file\nJavaClass: ")
                                .append(javaClass).append("\nClassId: ").append(classId)
                                .append("\nfindKotlinClass(JavaClass) = ")
                            val classFinder = (context.first as G3.a_2).c
                            H3.x_2.v(scope)
                            val found = z3.c.e(classFinder.b as ClassLoader, javaClass!!.c().b())
                            val binary = if (found != null) z3.d.b(found) else null
                            val byJavaClass = if (binary != null) C2.g(binary, 10) else null
                            val message = builder.append(byJavaClass?.b as z3.e?)
                                .append("\nfindKotlinClass(ClassId) = ")
                                .append(g6.p_2.s((context.first as G3.a_2).c, classId, H3.x_2.v(scope))).append('\n')
                                .toString()
                            throw IllegalStateException(message)
                        }
                        if (javaClass != null) {
                            val fqName = javaClass.c()
                            // A result is built only when the class's fqName is non-null, its d()
                            // is false, and its e() matches the package fragment's e.
                            if (fqName != null && !fqName.d()) {
                                val packageFragment = scope.o
                                if (fqName.e() == packageFragment.e) {
                                    result = H3.j_2(context, packageFragment, javaClass, null)
                                }
                            }
                        }
                    }
                }
                result
            }
            9 -> {
                val parameter = p0 as H1.n_2
                val builder = StringBuilder().append(parameter.a).append('=')
                var value = parameter.b
                // Branch on the captured mode's ordinal. Ordinal 0 applies H1.p_2.b only when
                // H1.p_2.a accepts the value. Ordinal 1 always applies it, and ordinal 2 uses
                // H1.d.f instead. The result has the form "name=value".
                when ((captured as I1.a_2).ordinal) {
                    0 -> {
                        if (H1.p_2.a(value)) {
                            value = H1.p_2.b(value)
                        }
                    }
                    1 -> value = H1.p_2.b(value)
                    2 -> value = H1.d.f(value, false)
                    else -> throw NoWhenBranchMatchedException()
                }
                builder.append(value).toString()
            }
            10 -> {
                // Lookup order is: the overrides map first, then the captured array with bounds
                // checked, then L3.e.e. With a three-element array and no override, index 5 or -1
                // both give L3.e.e.
                val index = (p0 as Number).toInt()
                val overrides = owner as L3.s_2?
                val fromMap = overrides?.a?.get(index) as L3.e?
                if (fromMap != null) {
                    fromMap
                } else if (index >= 0 && index <= (captured as Array<L3.e>).lastIndex) {
                    captured[index]
                } else {
                    L3.e.e
                }
            }
            11 -> {
                val type = (captured as L3.a_2).a
                val qualifiers = owner as L3.q_2
                val annotated = p0 as v3.b_2
                // For H3.f, true is returned early when g_2 is set or the qualifiers are for
                // type-parameter bounds. This happens even if type is null.
                if (annotated is H3.f) {
                    if (annotated.g_2) {
                        return true
                    }
                    if (qualifiers.d_2 == D3.a_2.TYPE_PARAMETER_BOUNDS) {
                        return true
                    }
                }
                if (type != null) {
                    val classifier = (type as k4.x_2).q0().g()
                    if (classifier != null && r3.h_2.r(classifier) != null) {
                        val targetAnnotation = D3.c.c(annotated, r3.m_2.t)
                        if (targetAnnotation != null) {
                            val targets = D3.c.a(targetAnnotation, false)
                            // Otherwise true only when the classifier passes r3.h_2.r and the
                            // annotation's target list includes "TYPE".
                            if (targets.any { (it as String) == "TYPE" }) {
                                return true
                            }
                        }
                    }
                }
                false
            }
            12 -> {
                val buffer = p0 as ByteBuffer
                // ReadableByteChannel.read returns -1 at end of stream, so the caller sees -1 in
                // the IntRef rather than 0.
                val read = (captured as ReadableByteChannel).read(buffer)
                (owner as Ref.IntRef).element = read
                Unit
            }
            13 -> {
                val lock = owner as T4.g
                val task = captured as F2.u_2
                // task.e() runs while holding lock, so it cannot overlap other code synchronized
                // on the same object.
                synchronized(lock) {
                    task.e()
                }
                Unit
            }
            14 -> {
                // A null cause means normal completion, and nothing is forwarded. A non-null cause
                // is passed to both objects, owner first.
                val cause = p0 as Throwable?
                if (cause != null) {
                    (owner as io.ktor.utils.io.N_2).a(cause)
                    (captured as io.ktor.utils.io.N_2).a(cause)
                }
                Unit
            }
            15 -> {
                val cause = p0 as Throwable?
                if (cause != null) {
                    (owner as io.ktor.utils.io.F_2).l(cause)
                    (captured as io.ktor.utils.io.F_2).l(cause)
                }
                Unit
            }
            16 -> {
                val user = p0 as VoypUser?
                val activity = owner as MainActivity
                val name = AppUtils.getUserName(activity)
                AppUtils.setStringPref(activity, "name", name)
                // "Voyp" is stored when there is no user or no assistant name.
                AppUtils.setStringPref(activity, "assistant", user?.assistant ?: "Voyp")
                val firebaseUser = captured as FirebaseUser
                val updatedUser = VoypUser(
                    firebaseUser.uid,
                    name,
                    AppUtils.getStringPref(activity, "fcm_token", null),
                    email = firebaseUser.email,
                    language = AppUtils.getLanguage(activity),
                )
                activity.viewModel.repository.updateUser(updatedUser, ActivityCallback(activity, 2))
                Unit
            }
            17 -> {
                val allowed = p0 as Boolean
                val activity = owner as SelectNumbersActivity
                // When not allowed, the paywall opens instead of the add-number dialog.
                if (allowed) {
                    AppUtils.logEvent(activity, "add_number", null)
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(2131951648)
                    builder.setMessage(2131951649)
                    builder.setIcon(2131231002)
                    val number = captured as String
                    builder.setPositiveButton(android.R.string.ok, ConfirmClickListener(activity, number, 1))
                    builder.setNeutralButton(android.R.string.cancel, CancelClickListener(activity, 1))
                    builder.setOnDismissListener(DismissListener(activity, 1))
                    val dialog = builder.create()
                    // The dialog cannot be dismissed by back or outside taps, so one of its
                    // buttons must be chosen.
                    dialog.setCancelable(false)
                    dialog.show()
                    activity.dialog = dialog
                } else {
                    activity.startActivity(Intent(activity, PaywallActivity::class.java))
                    AppUtils.showToast(activity, 2131952268)
                }
                Unit
            }
            18 -> {
                val token = p0 as String?
                val application = owner as VoypApplication
                if (token != null) {
                    val listener = application.voiceClient.registrationListener
                    val fcmToken = captured as String
                    AppUtils.logEvent(listener.context, "twilio_register", null)
                    Voice.register(token, Voice.RegistrationChannel.FCM, fcmToken, listener)
                }
                // next token refresh in twelve hours
                val nextRefresh = System.currentTimeMillis() + 43200000
                // The next refresh time is stored and scheduled even when token is null, so a
                // failed fetch is retried on the same schedule.
                val editor = AppUtils.getPrefs(application).edit()
                editor.putLong("next_twilio_token", nextRefresh)
                editor.apply()
                val manager = application.getSystemService("alarm") as AlarmManager
                val refreshIntent = application.tokenRefreshIntent
                // Cancelling first leaves at most one pending alarm for this intent.
                // setAndAllowWhileIdle lets it fire during Doze, and RTC does not wake a sleeping
                // device.
                manager.cancel(refreshIntent.value)
                manager.setAndAllowWhileIdle(AlarmManager.RTC, nextRefresh, refreshIntent.value)
                Unit
            }
            19 -> {
                val customerInfo = p0 as CustomerInfo
                val entitlement = customerInfo.entitlements["subscription"]
                // A missing "subscription" entitlement counts as not subscribed. The callback
                // receives the same value that was stored.
                val active = entitlement != null && entitlement.isActive
                (owner as BillingManager).isSubscribed = active
                (captured as (Any?) -> Any?).invoke(active)
                Unit
            }
            20 -> {
                val session = captured as LlmSession
                // A null reply becomes the default user message. The message is appended to the
                // owner's list in place, and the whole history is sent.
                val text = p0 as String? ?: Helpers.defaultUserMessage()
                val message = LlmMessage(text, LlmMessageType.USER)
                val messages = owner as MutableList<LlmMessage>
                messages.add(message)
                session.sendMessages(messages)
                Unit
            }
            21 -> {
                val name = p0 as T3.g
                val classData = owner as A3.b_2
                val proto = (classData.b as LinkedHashMap<*, *>)[name] as O3.t_2?
                var result: Any? = null
                // Names with no proto entry give null.
                if (proto != null) {
                    val descriptor = captured as i4.h_2
                    result = x3.s_2.Y(
                        (descriptor.r.a as g4.k_2).a,
                        descriptor,
                        name,
                        classData.d_2 as j4.i_2,
                        i4.a_2((descriptor.r.a as g4.k_2).a, E3.c(11, descriptor, proto)),
                        u3.Q_2.a
                    )
                }
                result
            }
            22 -> {
                val tls = p0 as Q1.N_2
                val config = (owner as io.ktor.client.engine.cio.o_2).e.c
                tls.a.addAll(config.a)
                tls.b = config.b
                tls.d = config.d
                var serverName = config.e
                tls.e = serverName
                val trustManager = config.c
                // Only a null or X509TrustManager trust manager is accepted. Any other type throws
                // before the TLS config is changed further.
                if (trustManager != null && trustManager !is X509TrustManager) {
                    throw IllegalStateException("Failed to set [trustManager]: $trustManager. Only [X509TrustManager] supported.")
                }
                tls.c = trustManager
                // The configured server name is used when present. Otherwise it falls back to the
                // host name of the captured address, overwriting the value set earlier.
                if (serverName == null) {
                    serverName = (captured as P1.l).a.hostName
                }
                tls.e = serverName
                Unit
            }
            23 -> {
                val session = captured as ChatSession
                // A null reply becomes the default user message. The message is appended to the
                // owner's list in place, and the whole history is sent.
                val text = p0 as String? ?: Helpers.defaultUserMessage()
                val message = LlmMessage(text, LlmMessageType.USER)
                val messages = owner as MutableList<LlmMessage>
                messages.add(message)
                session.sendMessages(messages)
                Unit
            }
            24 -> {
                val settings = p0 as TextToSpeechSettings
                // The client is created on the calling thread, and only voice loading moves to the
                // IO dispatcher. The callback is invoked from there.
                val client = TextToSpeechClient.create(settings)
                val callback = owner as (Any?) -> Any?
                val provider = captured as SpeechProvider
                MainScope().launch(Dispatchers.IO) {
                    provider.loadVoices(client, callback)
                }
                Unit
            }
            25 -> {
                val headers: X1.y_2 = p0 as H1.s_2
                headers.e(owner as H1.r_2)
                headers.e((captured as L1.g).c())
                Unit
            }
            26 -> {
                val response = p0 as VoypDeleteCallResponse?
                if (response != null) {
                    val deleted = response.deleted
                    // The call is removed and the screen closed only when deleted equals 1. A null
                    // response or any other count leaves the activity open.
                    if (deleted != null && deleted == 1) {
                        val activity = owner as CallActivity
                        val store = activity.viewModel.callStore.value
                        val sid = captured as String
                        // Deletion is launched as a coroutine, so finish() runs without waiting
                        // for the store to update.
                        MainScope().launch(Dispatchers.Main) {
                            store.deleteCall(sid)
                        }
                        activity.finish()
                    }
                }
                Unit
            }
            27 -> {
                val reply = p0 as String?
                val title = captured as Ref.ObjectRef<*>
                val activity = owner as CallContextActivity
                activity.runOnUiThread(com.facebook.bolts.f(activity, 12, reply, title))
                Unit
            }
            28 -> {
                var prompt = p0 as String?
                val title = Ref.ObjectRef<String>()
                // The title falls back in this order: a generic question, then the display number,
                // then a place type label with the place name. A contact name is tried only when
                // no place label was found.
                title.element = "How can I help you with this call?"
                val activity = owner as CallContextActivity
                if (!activity.number.isBlank()) {
                    val displayNumber = AppUtils.getDisplayNumber(activity, activity.number)
                    title.element = "Please explain the reason for calling $displayNumber"
                    var placeTitled = false
                    val place = activity.place
                    if (place != null) {
                        // label of the first place type that has one
                        val typeLabel = place.types
                            ?.firstOrNull { it in PlaceTypes.supported }
                            ?.let { PlaceTypes.labels[it] as String? }
                        if (typeLabel != null) {
                            title.element = "Please explain the reason for calling $typeLabel '${place.name}' ($displayNumber)"
                            placeTitled = true
                        }
                    }
                    if (!placeTitled) {
                        val contact = AppUtils.findContact(activity, activity.number)
                        if (contact != null) {
                            val name = contact.name
                            if (name != null && !name.isBlank()) {
                                title.element = "Please explain the reason for calling '${contact.name}' ($displayNumber)"
                            }
                        }
                    }
                }
                val language = captured as String
                // A prompt passed in is used unchanged. Only a null prompt is built from a
                // template, contact details and a language hint.
                if (prompt == null) {
                    val name = activity.viewModel.user?.name ?: ""
                    val remotePrompt = AppUtils.getRemoteString("context_prompt") ?: ""
                    // The built-in template is used when the local_prompt preference is on or the
                    // remote string is blank or missing.
                    val template = if (AppUtils.getBooleanPref(activity, "local_prompt", false) || remotePrompt.isBlank()) {
                        "Now it's [date]. My name is [name]. You are my assistant that helps me make calls. I need to make a call and I need you to gather all the possible details about the call before making a phone call. You need to have a very detailed context of the call. For example if you're asked to order a pizza you'll need to gather all the details about the order like pizza size, toppings, extras, drinks, address, phone number. If you're asked to schedule an appointment you'll need to gather all the details about the appointment, if it's a hair salon you'll need to ask what the date or dates, the type of appointment (haircut, styling, wash, etc..). If you're calling a veterinary you'll need to ask the details about the pet, type of appointment, date and time and so on. Users can also upload documents to provide more context to the calls like bills or receipt if they want to call customer service or help desk. User might also ask for prank calls, you can help them craft scenarios that are not harmful to other persons. After you gathered all the details you have to confirm the number to call and all the details. You can only start the call after the user confirmed the details. When you are done make the call."
                    } else {
                        remotePrompt
                    }
                    val locale = Locale.US
                    // The US locale keeps the date in English whatever the device language is,
                    // matching the English template.
                    val dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale)
                    val withName = template.replace("[name]", name)
                    val date = dateTimeInstance.format(Date())
                    prompt = withName.replace("[date]", date)
                    // Contact details are included unless the preference is turned off. Email and
                    // number are each appended only when present.
                    if (AppUtils.getBooleanPref(activity, "contact_details", true)) {
                        val email = activity.viewModel.user?.email
                        if (email != null) {
                            prompt = "$prompt. My email is $email"
                        }
                        val number = activity.viewModel.user?.number
                        if (number != null) {
                            val formattedNumber = AppUtils.formatPhoneNumber(activity.viewModel, number)
                            prompt = "$prompt and phone number is $formattedNumber"
                        }
                    }
                    // Any tag not starting with "en" adds a reply instruction using the language's
                    // English display name; for example, "de" gives "German".
                    if (!language.startsWith("en")) {
                        val displayLanguage = Locale.forLanguageTag(language).getDisplayLanguage(locale)
                        prompt = "$prompt. Reply in $displayLanguage"
                    }
                }
                activity.prompt = prompt
                // The call button stays disabled while the title request is in flight. Case 27
                // receives the same title holder for the reply.
                activity.binding.callButton.isEnabled = false
                val client = ClientFactory.create(activity.viewModel)
                client?.send(title.element, language, LambdaDispatcher(27, activity, title))
                val keyboardHelper = activity.keyboardHelper
                if (keyboardHelper != null) {
                    // The 300 ms delay lets the screen settle before focus is requested.
                    AppUtils.requestFocusDelayed(300L, keyboardHelper.second as View)
                }
                Unit
            }
            else -> {
                val xml = p0 as String? ?: ""
                val servers = ArrayList<SpeedTestServer>()
                try {
                    val parser = Xml.newPullParser()
                    // With namespace processing off, attributes are read with a null namespace.
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false)
                    parser.setInput(StringReader(xml))
                    var eventType = parser.eventType
                    var server: SpeedTestServer? = null
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        val name = parser.name
                        if (eventType == XmlPullParser.START_TAG) {
                            if (name == "server") {
                                server = SpeedTestServer(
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
                            // A server is added only at its closing tag. If parsing throws
                            // part-way, servers collected so far are kept.
                            if (server != null && name == "server") {
                                servers.add(server)
                            }
                        } else if (eventType == XmlPullParser.TEXT) {
                            parser.text
                        }
                        eventType = parser.next()
                    }
                } catch (e: Exception) {
                    Log.w("SpeedTest", "Error parsing speed test settings xml", e)
                }
                // Only the first server listed is tested. An empty or unreadable list means no
                // speed test runs.
                val server = servers.firstOrNull()
                if (server != null) {
                    val activity = owner as FragmentActivity
                    val downloadUrl = "http://" + server.host + "/speedtest/random350x350.jpg"
                    val speedTest = SharedHolder(activity, downloadUrl, server.url)
                    val fragment = captured as CallContextFragment
                    val callback = C4.t_2(fragment, 9)
                    speedTest.third = null
                    speedTest.fourth = null
                    val listeners = ListenerList()
                    listeners.listeners.add(SpeedTestCallback(speedTest, listeners, callback))
                    MainScope().launch(Dispatchers.IO) {
                        speedTest.runSpeedTest(listeners, callback)
                    }
                }
                Unit
            }
        }
    }
}
