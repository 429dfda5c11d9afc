package call

import android.util.Log

import app.aichat.OpenAiChatService
import app.aichat.OpenAiMappers
import app.garvarex.VoypApplication
import app.garvarex.data.LlmMessage
import app.garvarex.data.VoypContact

import com.aallam.openai.api.chat.ChatCompletionFunction
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlin.jvm.internal.Ref

import util.countryCode
import util.getBooleanPref
import util.streamMessagesWithProvider

class OpenAIService(private val application: VoypApplication) {
    var listener: CallContextView? = null

    companion object {

        @JvmStatic
        fun contactsToText(name: String?, contacts: List<VoypContact>): String {
            // An empty list still returns text, so the model is told nothing matched.
            if (contacts.isEmpty()) {
                return "Contacts not found"
            }
            val resp = StringBuilder()
            contacts.forEach {
                if (resp.isNotEmpty()) {
                    resp.append(", ")
                }
                // Name "mother" with contacts Ann and Bob gives "Ann (mother): …, Bob (mother):
                // …". A null or blank name drops the parenthesis.
                if (name == null || name.isBlank()) {
                    resp.append("${it.name}: ${it.numbers}")
                } else {
                    resp.append("${it.name} ($name): ${it.numbers}")
                }
            }
            return resp.toString()
        }
    }

    fun sendWithFunctions(
        streamId: String,
        messages: List<LlmMessage>
    ) {
        val textBuilder = StringBuilder()
        val llmRequestId = Ref.ObjectRef<Any?>()
        val config: OpenAiChatService = application.networkClient
        val handler = FunctionCallStreamHandler(llmRequestId, textBuilder, this, streamId, messages)
        val app = config.application
        val lang = countryCode
        val callFunctionMinLength =
            FirebaseRemoteConfig.getInstance().getLong("call_function_min_length")
        val callFunctionMinMessages =
            FirebaseRemoteConfig.getInstance().getLong("call_function_min_messages")
        // The call function is only offered once the conversation is long enough
        var callFunctions = true
        // Fewer messages than the remote minimum never offers the call function.
        if (messages.size < callFunctionMinMessages) {
            callFunctions = false
        } else {
            // With exactly 3 messages, a last message shorter than the remote minimum length also
            // withholds it. Any other count at or above the minimum keeps it.
            if (messages.size == 3 && messages.last().text.length < callFunctionMinLength) {
                callFunctions = false
            }
        }
        try {
            val callFunction = if (callFunctions) {
                OpenAiMappers.toChatFunction(OpenAiChatService.makeCallFunction())
            } else {
                null
            }
            // Place functions are offered only when the remote flag is on. Both contact lookups
            // are always added, and the call function is added last.
            val functions =
                if (FirebaseRemoteConfig.getInstance().getBoolean("context_places")) arrayListOf(
                    OpenAiMappers.toChatFunction(OpenAiChatService.searchPlacesFunction()),
                    OpenAiMappers.toChatFunction(OpenAiChatService.getPlaceFunction())
                ) else arrayListOf<ChatCompletionFunction>()
            if (app.getBooleanPref("calendar", false)) {
                functions.add(OpenAiMappers.toChatFunction(config.checkFreeSlotFunction()))
            }
            functions.add(
                OpenAiMappers.toChatFunction(
                    OpenAiChatService.getContactByNameFunction()
                )
            )
            functions.add(
                OpenAiMappers.toChatFunction(
                    OpenAiChatService.getContactByRelationshipFunction()
                )
            )
            if (callFunction != null) {
                functions.add(callFunction)
            }

            val llmMessages = messages.map { OpenAiMappers.toChatMessage(it) }
            val tools = if (functions.isEmpty()) null else functions
            // Stream chunks reach the handler with a null error.
            val onChunk = { chunk: Any? -> handler.invoke(chunk, null) }
            streamMessagesWithProvider(app, config.provider()) {
                config.streamMessages(llmMessages, tools, onChunk)
            }
        } catch (e: Exception) {
            Log.w("OpenAIService", "Error building function", e)
            handler.invoke(null, e)
        }
    }
}
