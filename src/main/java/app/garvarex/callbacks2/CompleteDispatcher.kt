package app.garvarex.callbacks2

import app.garvarex.data.model.VoypCall
import app.garvarex.client.CallUpdateResponse
import app.garvarex.client.VoypClient

import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult

// Forwards a completed task to the handler selected by kind, together with its extra argument.
class CompleteDispatcher(val kind: Int, val target: Any, val argument: Any) : OnCompleteListener<GetTokenResult> {

    override fun onComplete(task: Task<GetTokenResult>) {
        // argument must be a VoypCall, or the cast throws ClassCastException. (Kinds 0 to 4 were
        // FirebaseUI's own completion lambdas, with no public counterpart.)
        when (kind) {
            else -> {
                with(target as VoypClient) {
                    val body = json.encodeToString(VoypCall.serializer(), argument as VoypCall)

                    // callSid goes into the path without encoding, so it must hold only URL-safe
                    // characters.
                    val request = "${VoypClient.serverUrl}/api/calls/${(argument as VoypCall).callSid}/messages".httpPost().apply {
                        header("Content-Type", "application/json")
                        body(body)
                    }

                    // The request is sent only when authorize returns true for this task;
                    // otherwise the completion ends without a request.
                    if (authorize(task, request)) {
                        request.responseString(CallUpdateResponse)
                    }
                }
            }
        }
    }
}
