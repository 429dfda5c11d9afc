package call

import androidx.fragment.app.FragmentActivity
import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.util.getRemoteString
import com.github.kittinunf.fuel.httpGet
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FetchSpeedTestServers(private val fragment: CallContextFragment, private val activity: FragmentActivity)
{
    fun run()
    {
        // A remote value overrides the built-in list URL. Only a missing value falls back; a blank
        // one reaches the check below.
        val speedTestUrl = getRemoteString("speed_test_list")
            ?: "https://www.speedtest.net/speedtest-servers-static.php"
        val repo = fragment.app.voypClient
        // Both branches report to this one dispatcher, where null means no server list.
        val onServerList = LambdaDispatcher(29, activity, fragment)
        // A blank URL reports no server list instead of making a request
        if (speedTestUrl.isBlank())
        {
            onServerList.invoke(null)
        }
        else
        {
            // The list text, or null when the request failed, goes to the dispatcher on the
            // main thread.
            speedTestUrl.httpGet().responseString { _, _, result ->
                MainScope().launch { onServerList.invoke(result.component1()) }
            }
        }
        return
    }
}
