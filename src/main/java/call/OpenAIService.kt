/*
 * Builds and streams one OpenAI chat completion for the call-preparation conversation.
 * sendWithFunctions chooses which tools to offer from remote config flags, a calendar preference
 * and the conversation's length, and maps the messages to chat messages. It then fetches the API
 * key and launches the streaming job on the IO dispatcher. Each delta and error goes to a
 * FunctionCallStreamHandler built with this service, the stream id and the same messages list, so
 * the handler and later callbacks share that list.
 */
package call

import android.util.Log

import app.aichat.ChatRequestBuilderLambda
import app.aichat.OpenAiChatService
import app.aichat.OpenAiMappers
import app.aichat.chatCompletionJob
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.VoypContact

import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.chatCompletionRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getRemoteString

/**
 * The LLM chat that prepares a call (the call context screen): streams OpenAI replies with the
 * place, contact, calendar and make_call tools to FunctionCallStreamHandler.
 */
class OpenAIService(val application: VoypApplication) {
    /**
     * Nothing in this class reads or sets this field.
     */
    var listener: CallContextView? = null

    companion object {

        @JvmStatic
        fun contactsToText(name: String?, contacts: List<VoypContact>): String {
            if (contacts.isEmpty()) {
                return "Contacts not found"
            }
            val resp = StringBuilder()
            contacts.forEach {
                if (resp.isNotEmpty()) {
                    resp.append(", ")
                }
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
        messages: MutableList<LlmMessage>
    ) {
        val textBuilder = StringBuilder()
        // This holder and the text builder are new on each call and are shared only with this
        // call's handler.
        val lastDelta = Ref.ObjectRef<ChatDelta?>()
        val chatService: OpenAiChatService = application.openAiChatService
        val handler = FunctionCallStreamHandler(lastDelta, textBuilder, this, streamId, messages)
        val app = chatService.application
        // Firebase Remote Config returns 0 for a missing long key, so an unset threshold never
        // blocks the call tool.
        val callFunctionMinLength =
            FirebaseRemoteConfig.getInstance().getLong("call_function_min_length")
        val callFunctionMinMessages =
            FirebaseRemoteConfig.getInstance().getLong("call_function_min_messages")
        // The call function is only offered once the conversation is long enough
        var callFunctions = true
        // With a minimum of 3 messages and a minimum length of 20, a 2-message list gets no call
        // tool, and a 3-message list whose last text is 10 characters gets none either. A
        // 4-message list always gets the tool, whatever the length.
        if (messages.size < callFunctionMinMessages) {
            callFunctions = false
        } else {
            if (messages.size == 3 && messages.last().text.length < callFunctionMinLength) {
                callFunctions = false
            }
        }
        try {
            val callFunction = if (callFunctions) {
                OpenAiMappers.toTool(OpenAiChatService.makeCallFunction())
            } else {
                null
            }
            // Tool order is the place tools when the flag is set, then the free-slot tool when the
            // calendar preference is on, then the two contact tools, with make_call last.
            val functions =
                if (FirebaseRemoteConfig.getInstance().getBoolean("context_places")) arrayListOf(
                    OpenAiMappers.toTool(OpenAiChatService.searchPlacesFunction()),
                    OpenAiMappers.toTool(OpenAiChatService.getPlaceFunction())
                ) else arrayListOf<Tool>()
            if (app.getBooleanPref("calendar", false)) {
                functions.add(OpenAiMappers.toTool(chatService.checkFreeSlotFunction()))
            }
            functions.add(
                OpenAiMappers.toTool(
                    OpenAiChatService.getContactByNameFunction()
                )
            )
            functions.add(
                OpenAiMappers.toTool(
                    OpenAiChatService.getContactByRelationshipFunction()
                )
            )
            if (callFunction != null) {
                functions.add(callFunction)
            }

            val llmMessages = messages.map { OpenAiMappers.toChatMessage(it) }
            // Both contact tools are always added above, so the list is never empty at this point
            // and tools is never null.
            val tools = if (functions.isEmpty()) null else functions
            // Stream chunks reach the handler with their error, if any; a null delta ends it.
            app.fetchRemoteConfig(chatService.provider) { apiKey ->
                if (apiKey.isNullOrEmpty()) {
                    // A missing key is reported through the same handler path as a stream error,
                    // and no request is made.
                    handler.invoke(null, IllegalStateException("OpenAI key not found"))
                } else {
                    // Tools are always offered, so the subscription model answers.
                    val model = chatService.subscriptionChatModel
                    val remoteConfig = FirebaseRemoteConfig.getInstance()
                    // max_tokens and frequency_penalty are read after fetchRemoteConfig has called
                    // back.
                    val request = chatCompletionRequest(ChatRequestBuilderLambda(model, chatService, llmMessages, remoteConfig.getLong("max_tokens"), remoteConfig.getDouble("frequency_penalty"), tools))
                    MainScope().launch(Dispatchers.IO) {
                        // The callback's third argument is ignored; only the delta and the error
                        // reach the handler.
                        chatCompletionJob(chatService, getRemoteString("openai_organization"), apiKey, request, { delta, error, _ -> handler.invoke(delta, error) }, llmMessages, model)
                    }
                }
            }
        } catch (e: Exception) {
            // A failure while building the tools or mapping the messages is logged and passed to
            // the handler with a null delta.
            Log.w("OpenAIService", "Error building function", e)
            handler.invoke(null, e)
        }
    }
}
