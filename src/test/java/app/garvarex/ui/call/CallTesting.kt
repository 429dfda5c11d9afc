package app.garvarex.ui.call

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import app.garvarex.TestVoypApplication
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.EntitlementInfos
import com.revenuecat.purchases.Purchases
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import stubserver.Audio

/** What the call tests share: Remote Config, a paid customer, a paced microphone, far-end speech, bounded waits. */
object CallTesting {
    fun remoteConfig(vararg extra: Pair<String, Any>) {
        val done = FirebaseRemoteConfig.getInstance().setDefaultsAsync(TestVoypApplication.settings(TestVoypApplication.server) + extra.toMap())
        waitFor("the settings") { done.isComplete }
    }

    /** Only a test may make a customer paid. */
    fun makePaid(uid: String) {
        Purchases.customers[uid] = CustomerInfo(EntitlementInfos(mapOf("normal" to EntitlementInfo("normal", true))))
    }

    /** The microphone gives 10 ms of silence every 10 ms, as a phone's would. */
    fun pacedMicrophone() {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInDirectBuffer(buffer: ByteBuffer, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return size
            }

            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                return size
            }
        })
    }

    /** 16 kHz PCM of the far end: each line in the speech stand-ins' code, after silenceMillis of silence, and silence at the end. */
    fun speech(vararg lines: String, silenceMillis: Int = 800): ByteArray {
        val silence = ByteArray(16 * silenceMillis * 2)
        return ByteArrayOutputStream().apply { lines.forEach { write(silence); write(Audio.pcm(it, 16000)) }; write(silence) }.toByteArray()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (its clock a little ahead of real time) until the condition holds, at most timeoutMillis. */
    fun waitFor(what: String, timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        var met = condition()
        while (!met && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            met = condition()
        }
        assertTrue("timed out waiting for $what", met)
    }

    /** The activities the application started since last asked, oldest first. */
    fun startedIntents(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().reversed()

    /**
     * The system's part for the screen on top: an activity the app started since last asked that is this
     * screen, declared singleTop, goes to its onNewIntent; the others, each a screen of its own, are returned.
     */
    fun <T : android.app.Activity> startedIntents(top: ActivityController<T>): List<Intent> {
        val screen = top.get()
        val singleTop = screen.packageManager.getActivityInfo(screen.componentName, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
        return startedIntents().filterNot { started ->
            (singleTop && started.component == screen.componentName).also { if (it) top.newIntent(started) }
        }
    }

    /** The screen the app started of the given class, built and shown. */
    fun <T : android.app.Activity> show(type: Class<T>, started: List<Intent>): ActivityController<T> =
        Robolectric.buildActivity(type, started.last { it.component?.className == type.name }).setup()
}
