package app.garvarex.callbacks

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt
import androidx.window.embedding.EmbeddingCompat
import androidx.window.embedding.EmbeddingInterfaceCompat
import androidx.window.extensions.core.util.function.Consumer
import app.garvarex.ai.aiService
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.util.getPref
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.appevents.codeless.ViewIndexingTrigger
import com.facebook.appevents.internal.FileDownloadTask
import com.facebook.appevents.ml.Model
import com.facebook.appevents.ml.ModelManager
import com.facebook.internal.FetchedAppSettings
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.viewmodel.email.WelcomeBackPasswordHandler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.AuthCredential
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import java.io.File
import java.nio.file.Path
import java.time.chrono.ChronoZonedDateTime
import java.util.Date
import java.util.function.Supplier
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.AgeFileFilter
import org.apache.commons.io.filefilter.EmptyFileFilter
import org.apache.commons.io.filefilter.HiddenFileFilter
import org.apache.commons.io.filefilter.SizeFileFilter
import org.apache.commons.io.function.IOBiConsumer
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOQuadFunction
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.io.function.IOTriConsumer
import org.apache.commons.io.function.IOTriFunction
import app.garvarex.coroutines.L_2

/**
 * Each instance carries an opcode, a target and an argument, and serves whichever callback
 * interface the caller invokes. The target and argument must have the types that method's branch
 * casts them to. A mismatch throws ClassCastException when the callback fires, not when the
 * adapter is built.
 */
class CallbackAdapter(
    val opcode: Int,
    val target: Any?,
    val argument: Any?,
) : Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener,
    FileDownloadTask.Callback,
    NavigationView.OnNavigationItemSelectedListener,
    CallbackToFutureAdapter.Resolver<Any?>,
    Consumer<Any?>,
    ViewIndexingTrigger.OnShakeListener,
    Continuation<Any?, Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    FirebaseInAppMessagingDisplay,
    IOSupplier<Any?>,
    IOBiConsumer<Any?, Any?>,
    IOQuadFunction<Any?, Any?, Any?, Any?, Any?>,
    IOTriConsumer<Any?, Any?, Any?>,
    IOTriFunction<Any?, Any?, Any?, Any?> {

    /**
     * Always returns true, so the preference keeps the new value even when it isn't a String or no
     * activity is attached.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val self = target as IncomingCallMenuItemFragment
        val itemPreference = argument as EditTextPreference
        // A non-String value is accepted with no side effects: the item, pending flag and voices
        // stay unchanged.
        val newLanguage = newValue as? String ?: return true

        self.originalItem.language = newLanguage
        // The menu is marked dirty before any async work, so the change counts even if later steps
        // bail out.
        self.app.menuSender.hasPendingChanges = true

        // The voice list arrives asynchronously; VoiceSettingsLambda opcode 0 repopulates the
        // voice picker for the new language.
        self.app.voiceClient.fetchVoices(newLanguage, VoiceSettingsLambda(self, 0))

        // Pass the stored message and the new language to the AI service
        val messageText = self.activity?.getPref("item_message", null)
        // With no stored message there is nothing to ask the AI service about, but the language
        // change still stands.
        if (messageText == null) return true

        val ai = self.activity?.aiService ?: return true
        ai.generateCallSuggestion(messageText, newLanguage, MessagePreferenceCallback(0, self, itemPreference))

        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Opens the editor for the item bound at construction, not one looked up from the clicked
        // preference.
        val self = target as IncomingCallMenuFragment
        val item = argument as IncomingCallMenuItem

        self.openItemEditor(item)
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? {
        // Only 7, 8, 12 and 13 are matched explicitly. Every other opcode, unknown ones included,
        // goes to the ConfigRealtimeHttpClient branch, so a wrong opcode shows up as a cast
        // failure there.
        return when (opcode) {
            7 -> AuthUI.b(
                target as Context,
                argument as List<String>,
                task
            )

            8 -> WelcomeBackPasswordHandler.c(
                target as AuthCredential,
                argument as IdpResponse,
                task
            )

            12 -> ConfigFetchHandler.c(
                target as ConfigFetchHandler,
                argument as Date,
                task
            )

            13 -> ConfigFetchHandler.d(
                target as ConfigFetchHandler,
                argument as Map<String, String>,
                task
            )

            else -> ConfigRealtimeHttpClient.a(
                target as ConfigRealtimeHttpClient,
                argument as Task<*>,
                task
            )
        }
    }

    /**
     * Ignores the opcode; the target must always be an L_2, while the argument is passed through
     * uncast.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return CoroutineAdapterKt.a(
            target as L_2,
            argument,
            completer
        )
    }

    override fun execute(): Any? {
        // Only opcode 9 takes an Iterable argument; every other opcode expects a Map.
        return when (opcode) {
            9 -> Uploader.e(
                target as Uploader,
                argument as Iterable<*>
            )

            else -> Uploader.h(
                target as Uploader,
                argument as Map<*, *>
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun get(): Any? {
        // Opcodes 15–19 and 21 are explicit; any other opcode is treated as the Supplier branch,
        // so the argument must then be a java.util.function.Supplier.
        return when (opcode) {
            15 -> FileUtils.e(
                target as File,
                argument as ChronoZonedDateTime<*>
            )

            16 -> AgeFileFilter.a(
                target as AgeFileFilter,
                argument as Path
            )

            17 -> EmptyFileFilter.a(
                target as EmptyFileFilter,
                argument as Path
            )

            18 -> HiddenFileFilter.a(
                target as HiddenFileFilter,
                argument as Path
            )

            19 -> SizeFileFilter.a(
                target as SizeFileFilter,
                argument as Path
            )

            21 -> IOFunction.e(
                target as IOFunction<Any?, Any?>,
                argument as IOSupplier<Any?>
            )

            else -> IOFunction.o(
                target as IOFunction<Any?, Any?>,
                argument as Supplier<Any?>
            )
        }
    }

    override fun onComplete(file: File) {
        // The downloaded file is forwarded together with the Model held in the argument.
        ModelManager.TaskHandler.Companion.b(
            target as ModelManager.TaskHandler,
            argument as Model,
            file
        )
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return NavigationUI.a(
            target as NavController,
            argument as NavigationView,
            item
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        val embeddingCompat = argument as EmbeddingCompat
        // The embedding callback delivers its list as the consumed value, while the
        // EmbeddingCompat comes from the argument.
        val splitList = value as List<Any?>
        EmbeddingCompat.a(
            target as EmbeddingInterfaceCompat.EmbeddingCallbackInterface,
            embeddingCompat,
            splitList
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(first: Any?, second: Any?) {
        // Both target and argument must be two-argument IO consumers; the two values are passed
        // through in order.
        IOBiConsumer.d(
            target as IOBiConsumer<Any?, Any?>,
            argument as IOBiConsumer<Any?, Any?>,
            first,
            second
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(first: Any?, second: Any?, third: Any?) {
        IOTriConsumer.q(
            target as IOTriConsumer<Any?, Any?, Any?>,
            argument as IOTriConsumer<Any?, Any?, Any?>,
            first,
            second,
            third
        )
    }

    override fun onShake() {
        CodelessManager.b(
            target as FetchedAppSettings,
            argument as String
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any?, second: Any?, third: Any?): Any? {
        // The target is a three-argument function and the argument a one-argument IOFunction; the
        // inputs pass through in order.
        return IOTriFunction.f(
            target as IOTriFunction<Any?, Any?, Any?, Any?>,
            argument as IOFunction<Any?, Any?>,
            first,
            second,
            third
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun apply(first: Any?, second: Any?, third: Any?, fourth: Any?): Any? {
        return IOQuadFunction.g(
            target as IOQuadFunction<Any?, Any?, Any?, Any?, Any?>,
            argument as IOFunction<Any?, Any?>,
            first,
            second,
            third,
            fourth
        )
    }

    override fun displayMessage(
        message: InAppMessage,
        callbacks: FirebaseInAppMessagingDisplayCallbacks
    ) {
        // Fully qualified because the imported interface already takes the simple name
        // FirebaseInAppMessagingDisplay; the target is the display class, not the interface.
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a(
            target as com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay,
            argument as Activity,
            message,
            callbacks
        )
    }
}
