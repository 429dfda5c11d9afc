package app.garvarex.testing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import org.robolectric.RuntimeEnvironment
import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import org.json.JSONObject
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

    /**
     * The app's own services bind as on a phone: the service is created and its onBind answers the
     * bind's own intent (Robolectric otherwise answers with no binder, and firebase-sessions'
     * SessionLifecycleService client then crashes the Firebase background threads).
     */
    fun bindServicesAsOnAPhone() {
        System.setProperty("robolectric.bindRealServices", "true")
    }

    /**
     * The content providers the manifest declares are created, highest initOrder first, as a phone
     * creates them before the application's onCreate (Robolectric creates none).
     */
    fun createProviders(app: Application) {
        val providers = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers.orEmpty()
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            org.robolectric.Robolectric.buildContentProvider(Class.forName(info.name) as Class<android.content.ContentProvider>).create(info)
        }
    }

    /** The FCM registration token of this phone. */
    const val FCM_TOKEN = "fcm-phone-token"

    /**
     * The phone is registered with FCM: firebase-messaging's own store holds the token for the app's
     * sender, as Play services' registration leaves it, with the store's mark that the app was not
     * restored from a backup (a restored store is cleared).
     */
    fun registerWithFcm(app: Application) {
        val sender = FirebaseApp.getInstance().options.gcmSenderId
        @Suppress("DEPRECATION")
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString()
        val token = JSONObject().put("token", FCM_TOKEN).put("appVersion", version).put("timestamp", System.currentTimeMillis())
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit().putString("|T|$sender|*", token.toString()).commit()
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        // The library keeps its store for the process: this phone's store is read anew.
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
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
