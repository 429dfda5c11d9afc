package app.garvarex.callbacks2

import app.garvarex.data.model.VoypCall
import app.garvarex.client.CallUpdateResponse
import app.garvarex.client.VoypClient

import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.ui.email.CheckEmailHandler
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler
import com.firebase.ui.auth.viewmodel.email.RecoverPasswordHandler
import com.firebase.ui.auth.viewmodel.email.WelcomeBackPasswordHandler
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler
import com.github.kittinunf.fuel.httpPost
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential

// Forwards a completed task to the handler selected by kind, together with its extra argument.
class CompleteDispatcher(val kind: Int, val target: Any, val argument: Any) : OnCompleteListener<Any> {

    override fun onComplete(task: Task<Any>) {
        // argument must be an IdpResponse for kind 0, a String for kinds 1 to 3, an AuthCredential
        // for kind 4, and a VoypCall otherwise, or the cast throws ClassCastException.
        when (kind) {
            0 -> LinkingSocialProviderResponseHandler.a(target as LinkingSocialProviderResponseHandler, argument as IdpResponse, task)
            1 -> CheckEmailHandler.a(target as CheckEmailHandler, argument as String, task)
            2 -> EmailLinkSignInHandler.c(target as EmailLinkSignInHandler, argument as String, task)
            3 -> RecoverPasswordHandler.a(target as RecoverPasswordHandler, argument as String, task)
            4 -> WelcomeBackPasswordHandler.a(target as WelcomeBackPasswordHandler, argument as AuthCredential, task)
            else -> {
                with(target as VoypClient) {
                    val body = scope.c(VoypCall.serializer(), argument as VoypCall)

                    // callSid goes into the path without encoding, so it must hold only URL-safe
                    // characters.
                    val request = "${VoypClient.serverUrl}/api/calls/${(argument as VoypCall).callSid}/messages".httpPost().apply {
                        header("Content-Type", "application/json")
                        body(body)
                    }

                    // The request is sent only when authorize returns true for this task;
                    // otherwise the completion ends without a request.
                    if (authorize(task, request)) {
                        request.responseString(CallUpdateResponse.instance)
                    }
                }
            }
        }
    }
}
