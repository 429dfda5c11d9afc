/*
 * Holds the app-wide services and runs startup. Each service sits in a Kotlin lazy built from
 * LazyInit(this, n) with its own index, except listenerRegistryLazy, which uses
 * LazyInitNone.instance. A service is created on the first read of .value and reused after that.
 * The typed getters cast that value, and the aliases below them only forward. onCreate registers
 * three notification channels, sets up Firebase with Play Integrity App Check, starts the Remote
 * Config and installation-ID fetches, rewrites an old voice preference, loads voice languages and
 * suggestion terms, then launches StartupCoroutine. currentUser is shared state read by
 * SelectNumbersActivity and VoypAppUpdateReceiver.
 */
package app.garvarex

import app.aichat.OpenAiChatService
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import app.garvarex.data.model.VoypUser
import cache.CalendarStore
import android.app.PendingIntent
import app.claude.ClaudeService
import app.garvarex.speech.GeminiService
import call.OpenAIService
import o.AiService
import p.MistralClient
import android.content.Context
import com.maltaisn.icondialog.pack.IconPack
import app.garvarex.client.PresetLambda
import app.garvarex.callbacks.CallMenuTokenSender
import app.garvarex.client.AppInitCompleteListener
import app.garvarex.client.BillingManager
import app.garvarex.client.CallManager
import app.garvarex.client.LazyInit
import app.garvarex.client.LazyInitNone
import app.garvarex.client.RemoteConfigFetchListener
import app.garvarex.client.StartupCoroutine
import app.garvarex.client.VoypClient
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.ktx.appCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.garvarex.coroutines.CoroutineLauncher
import app.garvarex.callbacks2.FailureDispatcher
import app.garvarex.speech.TtsVoiceManager
import app.suggest.SuggestionManager
import update.AppUpdateHelper
import app.garvarex.util.PrefsCache
import app.garvarex.util.getStringPref
import app.garvarex.util.setStringPref
import work.AppWorkerFactory

open class VoypApplication : Application() {

    lateinit var appWorkerFactory: AppWorkerFactory
    var hasStartedSession: Boolean = false
    /**
     * The signed-in app user, or null. SelectNumbersActivity reads its country, and the update
     * receiver syncs it when it is set.
     */
    var currentUser: VoypUser? = null
    /**
     * Every holder uses Kotlin's default synchronized lazy, so threads racing on the first read do
     * not build a value twice, and a built value is cached.
     */
    val appLazyCache: Lazy<Any?> = lazy(LazyInit(this, 19))
    lateinit var appUpdateHelper: AppUpdateHelper

    val claudeServiceLazy: Lazy<Any?> = lazy(LazyInit(this, 5))
    /**
     * Each typed getter casts on every read; a holder whose initializer yields another type throws
     * ClassCastException at that read, not at startup.
     */
    val appStore: PrefsCache
        get() = this.appStoreLazy.value as PrefsCache

    val calendarStore: CalendarStore
        get() = this.calendarStoreLazy.value as CalendarStore

    val lazyField13: Lazy<Any?> = lazy(LazyInit(this, 13))
    val tokenRefreshIntentLazy: Lazy<Any?> = lazy(LazyInit(this, 8))
    val lazyField14: Lazy<Any?> = lazy(LazyInit(this, 14))
    val lazyField9: Lazy<Any?> = lazy(LazyInit(this, 9))
    val geminiServiceLazy: Lazy<Any?> = lazy(LazyInit(this, 3))
    val calendarStoreLazy: Lazy<Any?> = lazy(LazyInit(this, 2))

    val menuSenderLazy: Lazy<Any?> = lazy(LazyInit(this, 11))

    val appSettingsLazy: Lazy<Any?> = lazy(LazyInit(this, 0))

    val openAiServiceLazy: Lazy<Any?> = lazy(LazyInit(this, 4))
    val mistralClientLazy: Lazy<Any?> = lazy(LazyInit(this, 7))
    val lazyField12: Lazy<Any?> = lazy(LazyInit(this, 12))

    val ttsVoiceManagerLazy: Lazy<Any?> = lazy(LazyInit(this, 17))
    val appStoreLazy: Lazy<Any?> = lazy(LazyInit(this, 1))

    val callManagerLazy: Lazy<Any?> = lazy(LazyInit(this, 16))
    val openAiChatServiceLazy: Lazy<Any?> = lazy(LazyInit(this, 15))
    val lazyField10: Lazy<Any?> = lazy(LazyInit(this, 10))
    val voypClientLazy: Lazy<Any?> = lazy(LazyInit(this, 6))
    val suggestionManagerLazy: Lazy<Any?> = lazy(LazyInit(this, 18))
    val appSettings: BillingManager
        get() = this.appSettingsLazy.value as BillingManager

    val voypClient: VoypClient
        get() = this.voypClientLazy.value as VoypClient

    val listenerRegistryLazy: Lazy<Any?> = lazy(LazyInitNone.instance)

    val menuSender: CallMenuTokenSender
        get() = this.menuSenderLazy.value as CallMenuTokenSender

    val openAiChatService: OpenAiChatService
        get() = this.openAiChatServiceLazy.value as OpenAiChatService

    val callManager: CallManager
        get() = this.callManagerLazy.value as CallManager

    val ttsVoiceManager: TtsVoiceManager
        get() = this.ttsVoiceManagerLazy.value as TtsVoiceManager

    val suggestionManager: SuggestionManager
        get() = this.suggestionManagerLazy.value as SuggestionManager

    // The same services as the callers name them.
    val client: VoypClient get() = voypClient
    val billingManager: BillingManager get() = appSettings
    val billing: BillingManager get() = appSettings
    val listenerRegistry: Lazy<Any?> get() = listenerRegistryLazy
    /**
     * Unlike the getters above, this casts the Lazy itself. The cast is unchecked, so nothing is
     * built and no type is checked until .value is read.
     */
    @Suppress("UNCHECKED_CAST")
    val geminiService: Lazy<GeminiService> get() = geminiServiceLazy as Lazy<GeminiService>
    @Suppress("UNCHECKED_CAST")
    val openAiLazy: Lazy<OpenAIService> get() = openAiServiceLazy as Lazy<OpenAIService>
    val claudeService: ClaudeService get() = claudeServiceLazy.value as ClaudeService
    val mistralClient: MistralClient get() = mistralClientLazy.value as MistralClient
    /** The alarm that registers the push token again (TokenRefreshReceiver). */
    @Suppress("UNCHECKED_CAST")
    val tokenRefreshIntent: Lazy<PendingIntent> get() = tokenRefreshIntentLazy as Lazy<PendingIntent>
    /** The conversation engine picked by Remote Config "llm_conversation" (OpenAI by default). */
    val aiService: AiService?
        get() = when (FirebaseRemoteConfig.getInstance().getString("llm_conversation")) {
            "claude" -> claudeService
            "gemini" -> geminiService.value
            "mistral" -> mistralClient
            else -> openAiChatService
        }
    /** The icon pack of the incoming-call menu, loaded by StartupCoroutine. */
    var iconPack: IconPack? = null

    companion object {
        const val NO_FLAGS = 0

        /**
         * Casts applicationContext, so any Context of this app works; from() only calls this.
         */
        fun get(context: Context): VoypApplication = context.applicationContext as VoypApplication

        fun from(context: Context): VoypApplication = get(context)
    }

    /**
     * Requests the current FCM registration token; the result goes to AppInitCompleteListener with
     * index 1, while the installation-ID fetch in onCreate uses index 0. The messaging service
     * calls this on a "wakeup" message whose stored time has passed.
     */
    fun registerPushToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(AppInitCompleteListener(this, 1))
    }



    override fun onCreate() {
        super.onCreate()
        // Incoming calls get high importance, and their full content shows on the lock screen.
        val incomingChannel = NotificationChannel(
            "incoming_call", getString(R.string.incoming_calls),
            NotificationManager.IMPORTANCE_HIGH
        )
        incomingChannel.enableLights(true)
        incomingChannel.enableVibration(true)
        incomingChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)

        val standardChannel = NotificationChannel(
            "default", getString(R.string.channel_default),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        standardChannel.enableLights(true)
        standardChannel.enableVibration(true)
        // Ongoing calls use low importance, below the default channel.
        val ongoingChannel = NotificationChannel(
            "ongoing_call", getString(R.string.channel_ongoing_call),
            NotificationManager.IMPORTANCE_LOW
        )
        ongoingChannel.enableLights(true)
        ongoingChannel.enableVibration(true)
        val notificationMgr = (getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        // Creating a channel whose ID already exists does not change its importance on the device,
        // so later importance edits here do not reach existing installs.
        notificationMgr.createNotificationChannel(incomingChannel)
        notificationMgr.createNotificationChannel(standardChannel)
        notificationMgr.createNotificationChannel(ongoingChannel)
        // Firebase is initialized before App Check, Remote Config and Installations are used
        // below.
        FirebaseApp.initializeApp(this)
        val firebaseAppCheck = Firebase.appCheck
        firebaseAppCheck.installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
        // Fetch and activate run asynchronously: RemoteConfigFetchListener gets completion and
        // FailureDispatcher with index 11 gets failures. Reads made before then see the previously
        // active values.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(
            RemoteConfigFetchListener()
        ).addOnFailureListener(FailureDispatcher(this, 11))
        FirebaseInstallations.getInstance().id.addOnCompleteListener(AppInitCompleteListener(this, 0))
        // Reading ttsVoiceManager here builds its lazy during startup; its application supplies
        // the preference helpers.
        val voiceApp = ttsVoiceManager.application
        val savedVoice = voiceApp.getStringPref("voice", null)
        // A stored voice without a provider prefix is saved again as a google voice
        if (savedVoice != null && !savedVoice.isBlank() && savedVoice.indexOf('|') < 0) {
            voiceApp.setStringPref("voice", "google|$savedVoice")
        }
        ttsVoiceManager.loadLanguages(PresetLambda.IGNORE_LIST)
        suggestionManager.loadTerms()
        // appUpdateHelper is lateinit and assigned only here; reading it before this line runs
        // throws UninitializedPropertyAccessException.
        appUpdateHelper = AppUpdateHelper(this)
        // Launched last, after the channels, the Firebase setup and the voice and suggestion loads
        // above have been started.
        CoroutineLauncher.launch(CoroutineLauncher.scope(), null, null, StartupCoroutine(this, null), 3)
    }
}
