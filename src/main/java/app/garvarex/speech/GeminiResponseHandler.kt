package app.garvarex.speech

import android.util.Log
import app.garvarex.data.model.FunctionCallRequest
import org.json.JSONException
import org.json.JSONObject
import o.ConversationResult
import a.ConversationTools

class GeminiResponseHandler(private val request: FunctionCallRequest?, private val text: String?, private val builder: StringBuilder, private val owner: GeminiConversation, private val canceller: ConversationResult?) {
    private fun runInner() {
        if (this.request != null) {
            Log.i("GeminiConversation",
                    "gemini function called: " + request.name + ", parameters " + request.parameters)
            if (request.name == ConversationTools.hangupFunctionCall().name) {
                val msg = request.parameters?.get("message")
                if (msg != null) {
                    for (ch in msg.toCharArray()) {
                        owner.listener?.onSpeechChunk(ch.toString(), canceller)
                    }
                }
                // The farewell is closed as a reply, so it is said before the hang-up.
                owner.listener?.onFinalResult()
                owner.app.callManager.hangUp()
                return
            }
            if (request.name == ConversationTools.pressKeyFunctionCall().name) owner.pressKey(request)
            if (request.name == ConversationTools.copilotFunctionCall(owner).name) {
                val msg = request.parameters?.get("question")
                if (msg != null) {
                    owner.pendingCallId = msg
                    owner.pendingFunctionCall = request
                    owner.listener?.startCopilot(msg, null)
                }
            }
        }
        if(text != null) {
            val chunk = StringBuilder();
            val length = text.length
            var index = 0;

            while (index < length) {
                val ch = text[index];
                chunk.append(ch);
                builder.append(ch);

                // a response starting with '{' is a JSON payload and is not spoken
                if(builder[0] == '{') {
                    return
                }

                index++;
            }

            owner.listener?.onSpeechChunk(chunk.toString(), canceller);
        } else {
            if(!builder.isBlank() && builder[0] =='{') {
                // A reply cut off before its JSON closes carries no question.
                val jsonObject = try { JSONObject(builder.toString()) } catch (e: JSONException) { JSONObject() }

                val question = jsonObject.optString("question")
                if(!jsonObject.isNull("question") && !question.isBlank()) {
                    owner.pendingFunctionCall = request;

                    owner.listener?.startCopilot(question, builder.isBlank());

                }
            }

            owner.listener?.onFinalResult();
        }
    }

    public fun handle() {
        return this.runInner()
    }
}
