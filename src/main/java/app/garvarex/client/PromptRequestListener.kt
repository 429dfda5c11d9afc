package app.garvarex.client

import app.garvarex.data.model.VoypContext
import app.garvarex.util.getBooleanPref
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.TimeZone

/**
 * Once the ID token task completes, builds a VoypContext from the app preferences and posts it to
 * /api/prompt. The listener gets its result through PromptResponseHandler, or null at once when
 * the request cannot be authorized.
 */
class PromptRequestListener(val client: VoypClient, val number: String, val context: String,
                            val language: String, val enabled: Boolean, val listener: (String?) -> Unit) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(task: Task<GetTokenResult>) {

        val aiService = client.app.aiService?.name?.lowercase() ?: "chatgpt"
        val contact = client.app.getBooleanPref("contact_details", true)
        val copilot = client.app.getBooleanPref("copilot", true)
        // Calendar is sent only when both the remote config flag and the user preference are on,
        // and the preference defaults to off.
        val calendar = FirebaseRemoteConfig.getInstance().getBoolean("calendar") && client.app.getBooleanPref("calendar", false)
        val voypContext = VoypContext(number, context, language, TimeZone.getDefault().id, contact, aiService, enabled, copilot, calendar)
        val body = client.json.encodeToString(VoypContext.serializer(), voypContext)
        val url = "${VoypClient.serverUrl}/api/prompt"
        val request = url.httpPost().header("Content-Type", "application/json").body(body)

        // If authorize fails, nothing is sent and listener gets null.
        if (client.authorize(task, request)) {
            request.responseString(PromptResponseHandler(client,listener))
        } else {
            listener(null)
        }
    }

}
