package call

import app.garvarex.data.AppSettingsProvider
import app.garvarex.ui.call.IncomingCallActivity

/**
 * Kind 0 yields the application from AppSettingsProvider; any other kind yields its call manager.
 */
class AppProvider(val activity: IncomingCallActivity, val kind: Int) : () -> Any?
{
    override fun invoke(): Any?
    {
        return when(kind)
        {
            0 -> AppSettingsProvider.getApplication(activity)
            else -> activity.applicationLazy.value.callManager
        }
    }
}
