/*
 * Fills the incoming call menu. Kind 0 adds a plain list of menu items. Other kinds add the items
 * of a menu response and, when it has none, load the user with a kind-0 loader as the callback.
 */
package call

import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.data.AppSettingsProvider
import app.garvarex.data.model.IncomingCallMenuItem
import app.garvarex.data.model.VoypMenuResponse
import app.garvarex.ui.call.IncomingCallActivity

class MenuItemsLoader(val activity: IncomingCallActivity, val kind: Int) : (Any?) -> Unit
{
    override fun invoke(result: Any?)
    {
        when (kind)
        {
            0 ->
            {
                // An unchecked cast: null or a non-list input throws here.
                for (item in result as List<IncomingCallMenuItem>)
                {
                    IncomingCallActivity.addMenuItem(activity, item)
                }
            }

            else ->
            {
                val menu = result as VoypMenuResponse?
                val items = menu?.menu
                // A null response, a null item list and an empty list all fall through to the user
                // load below.
                if (menu != null && items != null && (items.size > 0))
                {
                    for (item in items)
                        IncomingCallActivity.addMenuItem(activity, item)
                    // Returning here keeps the user load from running once the response's items
                    // have been added.
                    return
                }
                val application = AppSettingsProvider.getApplication(activity)
                application.voypClient.loadUser(PreferenceActionLambda(application, 3, activity, MenuItemsLoader(activity, 0)))
            }
        }
    }
}
