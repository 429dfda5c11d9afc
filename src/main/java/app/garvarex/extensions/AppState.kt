package app.garvarex.extensions

import androidx.preference.PreferenceManager

/**
 * Clears what the app keeps on the device: the settings (the default shared preferences) and the
 * cached files. The sign-in and the subscription are left to their own services.
 */
fun android.content.Context.resetAppState() {
    PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit()
    cacheDir.listFiles()?.forEach { it.deleteRecursively() }
}
