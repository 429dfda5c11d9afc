package app.garvarex.data

import android.content.Context
import app.garvarex.VoypApplication

/**
 * Reaches the application object, and so its services, from any context.
 */
object AppSettingsProvider {
    @JvmStatic
    fun from(context: Context): VoypApplication = VoypApplication.get(context)

    @JvmStatic
    fun getApplication(context: Context): VoypApplication = VoypApplication.get(context)
}
