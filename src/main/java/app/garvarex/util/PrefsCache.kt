/*
 * Stores string values by key in a private preferences file, giving null for keys never written.
 */
package app.garvarex.util

import android.content.Context
import android.content.SharedPreferences
import app.garvarex.VoypApplication

class PrefsCache(context: VoypApplication) {

    val prefs: SharedPreferences = context.getSharedPreferences("VoypCache", Context.MODE_PRIVATE)

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }


    /**
     * apply saves in the background without blocking the caller.
     */
    fun put(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
