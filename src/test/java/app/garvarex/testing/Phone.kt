package app.garvarex.testing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import android.app.Application
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Shadows.shadowOf

/** Sets Robolectric's device up as a phone with Google Play services. */
object Phone {
    /** Google's release certificate, as play-services-basement itself holds it. */
    private fun googleCertificate(): ByteArray {
        val holder = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }
        val first = (holder.get(null) as Array<*>)[0]!!
        val bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf").apply { isAccessible = true }
        return bytes.invoke(first) as ByteArray
    }

    fun installPlayServices() {
        val app = RuntimeEnvironment.getApplication()
        val certificate = Signature(googleCertificate())
        for (name in listOf("com.google.android.gms", "com.android.vending")) {
            val info = PackageInfo()
            info.packageName = name
            @Suppress("DEPRECATION")
            info.versionCode = 243_000_000
            info.longVersionCode = 243_000_000
            @Suppress("DEPRECATION")
            info.signatures = arrayOf(certificate)
            info.applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = name; enabled = true }
            shadowOf(app.packageManager).installPackage(info)
        }
    }

    /** A user signed in by the e-mail link, as the sign-in stand-in does it (the sign-in job's own test goes through MainActivity). */
    fun signIn(email: String = "ann@example.com") {
        FirebaseAuth.getInstance().signInWithEmailLink(email, "https://login.example/links/email_login?mode=signIn&oobCode=x&email=$email")
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Idles the main looper until check holds, for up to 10 s (HTTP round trips to the stand-in server). */
    fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
