/*
 * Supplies one of several objects for the call activity, chosen by the kind number given at
 * construction: the app's call manager, a new animator starter, the saved shortcut texts, a power
 * menu, a new power menu factory, or, for any other kind, the settings provider. Each invoke
 * fetches or builds its result again.
 */
package call

import app.animation.AnimatorStarter
import app.garvarex.data.AppSettingsProvider
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.getStringPref

class CallActivityProvider(private val activity: CallActivity, private val kind: Int) : () -> Any {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                return activity.app.callManager
            }
            1 -> {
                return AnimatorStarter()
            }
            2 -> {
                val shortcutList = ArrayList<String>()
                // Reads the keys shortcut_1 through shortcut_5 in order and skips null or empty
                // values, so the list holds zero to five entries with any gaps closed up.
                for (i in 1..5) {
                    val value = activity.getStringPref("shortcut_" + i, null);
                    if (value != null && value.isNotEmpty()) {
                        shortcutList.add(value)
                    }
                }
                return shortcutList
            }
            3 -> {
                // The activity serves as both the context and the lifecycle owner of the menu.
                val factory = activity.lazyPowerMenuFactory.value
                return factory.create(activity, activity);
            }
            4 -> {
                return PowerMenuFactory(activity)
            }
            else -> {
                return AppSettingsProvider.from(activity)
            }
        }

    }

}
