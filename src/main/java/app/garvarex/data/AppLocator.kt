package app.garvarex.data

import android.content.Context
import app.garvarex.VoypApplication

object AppLocator {
    @JvmStatic
    fun getMainApplication(context: Context): VoypApplication = VoypApplication.get(context)
}
