package app.garvarex

import app.garvarex.speech.GoogleServiceAccount
import app.garvarex.testing.Phone
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.grpc.ManagedChannelRegistry
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelProvider
import stubserver.StubServer

/**
 * The application under Robolectric, as a phone would run it: Google Play services installed,
 * Firebase fresh for each test, and the Remote Config settings pointing every service at the
 * stand-in server on 127.0.0.1 before the app's own start-up runs.
 */
class TestVoypApplication : VoypApplication() {
    override fun onCreate() {
        // A crash on a library's background thread is printed, as logcat shows it, instead of
        // Crashlytics' handler ending the test JVM with System.exit.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("uncaught in ${thread.name}"); e.printStackTrace() }
        Phone.installPlayServices()
        Phone.bindServicesAsOnAPhone()
        server.backend.accounts.clear()
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        Phone.registerWithFcm(this)
        // Written before the app starts, so no later setting of a test's own is overwritten by it.
        val defaults = FirebaseRemoteConfig.getInstance().setDefaultsAsync(settings(server))
        while (!defaults.isComplete) Thread.sleep(5)
        Phone.createProviders(this)
        super.onCreate()
    }

    companion object {
        val server: StubServer by lazy {
            // gRPC sees Android and looks only for OkHttp: the cloud clients use Netty here.
            ManagedChannelRegistry.getDefaultRegistry().register(NettyChannelProvider())
            StubServer.start()
        }

        /**
         * Every host the app reads from Remote Config, pointed at the stand-ins, keys for them, and
         * the values a configured project serves where the app has no default of its own.
         */
        fun settings(server: StubServer): Map<String, Any> = mapOf(
            "server" to server.url,
            "openai_host" to server.url, "anthropic_host" to server.url, "mistral_host" to server.url,
            "elevenlabs_host" to server.url, "aws_polly_endpoint" to server.url,
            "google_speech_endpoint" to server.grpcEndpoint, "google_tts_endpoint" to server.grpcEndpoint,
            "gemini_endpoint" to server.grpcEndpoint,
            "speed_test_list" to server.url + "/speedtest/servers.xml",
            "openai" to "stand-in-key", "claude_key" to "stand-in-key", "mistral_key" to "stand-in-key",
            "elevenlabs_key" to "stand-in-key", "aws_access_key" to "stand-in", "aws_secret_key" to "stand-in",
            "google_speech" to GoogleServiceAccount.json,
            "max_name" to 30L, "max_tokens" to 500L, "revenuecat" to "stand-in-key",
            "share_url" to "https://garvarex.example/invite?uid=", "share_title" to "Garvarex",
            "share_message" to "Garvarex makes your calls for you:", "about" to "https://garvarex.example/about",
        )
    }
}
