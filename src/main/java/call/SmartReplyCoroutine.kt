/*
 * Handles one transcript piece by adding it to the message list or updating it there, and for
 * remote speech also asks the smart reply client for answers. Local pieces stop after the list
 * update. Remote pieces are added to the activity's reply history with the call's number as the
 * user id, and the smart_reply_disabled remote flag then only skips the request.
 */
package call

import android.util.Log
import android.view.View
import app.garvarex.callbacks.SuccessCallback
import app.garvarex.callbacks2.FailureListener
import app.garvarex.client.ForwardingCallback
import app.garvarex.ui.call.CallActivity
import app.garvarex.util.getRemoteBoolean
import com.google.mlkit.nl.smartreply.TextMessage

fun smartReplyCoroutine(activity: CallActivity, isFromRemote: Boolean, transcript: String, id: String) {
    // Hide the progress bar when it is showing
    val isDisplayed = activity.binding.progressBar.visibility == View.VISIBLE
    if (isDisplayed && isFromRemote) {
        activity.setProgressVisible(false)
    }

    // sent is always false here, and isFromRemote doubles as the final flag, so only remote pieces
    // show as final.
    activity.messagesAdapter.addMessage(transcript, id, false, isFromRemote)

    if (!isFromRemote) {
        return
    }
    val replyList = activity.replyList
    replyList.add(
        TextMessage.createForRemoteUser(
            transcript,
            System.currentTimeMillis(),
            activity.number
        )
    )
    if (getRemoteBoolean("smart_reply_disabled")) {
        return
    }
    try {
        // Results pass through SuccessCallback and ForwardingCallback to CallActionCallback kind
        // 3, which reads the payload as the reply strings, and failures go to FailureListener.
        activity.smartReplyClient.suggestReplies(replyList)
            .addOnSuccessListener(SuccessCallback(ForwardingCallback(CallActionCallback(activity, 3), 4), 1))
            .addOnFailureListener(FailureListener(2))
    } catch (e: Exception) {
        // Catches only exceptions thrown while starting the request, since a failed task goes to
        // the failure listener.
        Log.w("CallActivity", "Smart replies Error", e)
    }


}
