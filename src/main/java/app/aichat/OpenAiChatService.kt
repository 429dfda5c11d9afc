/*
 * Serves chat and translation requests through the OpenAI client for the AiService contract. A
 * translation first looks up appStore under a key built from the target and the input hash. On a
 * miss it builds a system plus user message list and hands it to fetchRemoteConfig, whose
 * TranslationCallback caches a non-blank result. streamCompletion builds a request from Remote
 * Config values, cancels the stream held in currentJob, runs chatCompletionJob in a fresh scope
 * and forwards deltas to onChunk on the main scope. The companion holds tool definitions whose
 * descriptions Remote Config can replace, plus debug loggers for messages and tools.
 */
package app.aichat

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.data.model.FunctionParameter
import app.garvarex.data.model.FunctionParameters
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getRemoteString
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.Tool
import com.aallam.openai.api.chat.ToolCall
import com.aallam.openai.api.chat.chatCompletionRequest
import com.aallam.openai.api.core.Role
import com.aallam.openai.client.OpenAIHost
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o.AiService

/**
 * Open so that a subclass can change the provider, host and model names while keeping the
 * translation and streaming logic.
 */
open class OpenAiChatService(@JvmField val application: VoypApplication) : AiService {

    /** The running chat request; a new one cancels it. */
    @JvmField
    var currentJob: Job? = null

    override val name: String
        get() = "chatgpt"

    /**
     * Passed to fetchRemoteConfig by both translation methods.
     */
    open val provider: String
        get() {
            return "openai"
        }

    /**
     * The remote base URL with "/v1/" appended; chatCompletionJob builds its client against this
     * host.
     */
    open fun getHost(): OpenAIHost = OpenAIHost(openAiBaseUrl() + "/v1/")

    /**
     * Used when the user is subscribed or when tools are sent; the literal is the fallback when
     * Remote Config returns null.
     */
    open val subscriptionChatModel: String
        get() = getRemoteString("chat_model_subscription") ?: "gpt-4-turbo"

    open val chatModel: String
        get() = getRemoteString("chat_model") ?: "gpt-3.5-turbo"


    override fun translateText(input: String?, target: String, callback: (String?) -> Unit) {
        // The key combines the target and the input's hash: target "fr" with an input hashing to
        // 42 gives "tr-fr-42". A null input hashes to 0.
        val cacheKey = "tr-$target-${input.hashCode()}"
        val translation = application.appStore.getString(cacheKey)
        // A cache hit calls back at once on the caller's thread and makes no request.
        if (translation != null) {
            return callback.invoke(translation)
        }
        val userMessage = ChatMessage(Role.User, input)
        val systemMessage = ChatMessage(Role.System, "Translate to $target")
        // The system instruction goes first, then the text to translate.
        val messages = mutableListOf(systemMessage, userMessage)

        // On a miss the work goes through fetchRemoteConfig for this provider; TranslationCallback
        // mode 0 stores a non-blank reply under cacheKey before calling callback.
        application.fetchRemoteConfig(
            provider,
            PreferenceActionLambda(
                messages,
                8,
                this,
                TranslationCallback(callback, this, cacheKey, 0)
            )
        )
    }

    override fun translateEnglishText(input: String, target: String, callback: (String?) -> Unit) {
        // An English target such as "en" or "en-GB", or an empty target, returns the input
        // unchanged without a lookup.
        if (target.isEmpty() || target.startsWith("en")) {
            return callback.invoke(input)
        }
        // The "en-" prefix keeps these entries apart from translateText's "tr-" entries for the
        // same target and hash.
        val cacheKey = "en-$target-${input.hashCode()}"
        val translation = application.appStore.getString(cacheKey)
        if (translation != null) {
            callback.invoke(translation)
            return
        }
        val userMessage = ChatMessage(Role.User, input)
        val systemMessage = ChatMessage(Role.System, "Translate from English to $target")
        val messages = mutableListOf(systemMessage, userMessage)

        application.fetchRemoteConfig(
            provider,
            PreferenceActionLambda(
                messages,
                8,
                this,
                TranslationCallback(callback, this, cacheKey, 1)
            )
        )
    }

    /**
     * One chat completion without streaming. onCompletion gets the reply text, or the first tool
     * call, or the error.
     */
    suspend fun runCompletion(organization: String?, apiKey: String, request: ChatCompletionRequest, model: String, messages: List<ChatMessage>, onCompletion: (String?, FunctionCallRequest?, Throwable?) -> Unit) {
        // Adapts the two-argument reply of sendChatCompletion to the three-argument onCompletion.
        sendChatCompletion(organization, apiKey, request, model, messages) { message, error ->
            val toolCall = message?.toolCalls?.firstOrNull() as? ToolCall.Function
            // Only the first tool call is read, and only when it is a function call; its id is
            // copied onto the mapped request.
            val functionCall = toolCall?.let { OpenAiMappers.toFunctionCallRequest(it.function)?.apply { id = it.id.id } }
            // Empty content becomes null, so a reply that holds only a tool call gives (null,
            // call, null).
            onCompletion(message?.content?.takeIf { it.isNotEmpty() }, functionCall, error)
        }
    }

    /**
     * Streams a reply on the main thread: onChunk gets each text delta, then once (null, the tool
     * call if any, null) at the end, or (null, null, error). A new stream cancels the running one.
     */
    fun streamCompletion(apiKey: String?, messages: List<ChatMessage>, tools: List<Tool>?, onChunk: (String?, FunctionCallRequest?, Throwable?) -> Unit) {
        // A missing key returns after a log, and onChunk is never called in that case.
        if (apiKey.isNullOrEmpty()) {
            Log.w("OpenAIService", "OpenAI key not found")
            return
        }
        // As for single completions, any tool forces the subscription model.
        val model = if (application.appSettings.isSubscribed || !tools.isNullOrEmpty()) subscriptionChatModel else chatModel
        // max_tokens and frequency_penalty are read from Remote Config on each call, so new values
        // apply to the next stream.
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val request = chatCompletionRequest(ChatRequestBuilderLambda(model, this, messages, remoteConfig.getLong("max_tokens"), remoteConfig.getDouble("frequency_penalty"), tools))
        logMessages(messages)
        logFunctions(tools)
        // Holds the latest tool call seen in the deltas; it is sent only with the final callback.
        var functionCall: FunctionCallRequest? = null
        // Cancels the earlier stream's scope. This must happen before currentJob is overwritten
        // below, or that scope could no longer be reached.
        currentJob?.cancel()
        // The stream runs in its own scope: cancelling currentJob stops it quietly, without the
        // error path of chatCompletionJob.
        val streamScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // currentJob is the scope's SupervisorJob, so cancelling it also cancels the collecting
        // job that chatCompletionJob launches into streamScope.
        currentJob = streamScope.coroutineContext[Job]
        // The outer coroutine runs on IO because chatCompletionJob suspends until the stream's job
        // ends.
        MainScope().launch(Dispatchers.IO) {
            // The organization comes from Remote Config; chatCompletionJob treats a blank value as
            // none.
            streamScope.chatCompletionJob(this@OpenAiChatService, getRemoteString("openai_organization"), apiKey, request, { delta, error, _ ->
                val toolCall = delta?.toolCalls?.firstOrNull()
                // Branch order matters: an error wins, then a tool-call delta, then text. A call
                // with neither a delta nor an error marks the end. A delta that holds both a tool
                // call and content forwards no text.
                when {
                    error != null -> MainScope().launch { onChunk(null, null, error) }
                    // Each tool-call delta replaces functionCall; a delta whose function is null
                    // resets it to null.
                    toolCall != null -> functionCall = toolCall.function?.let { OpenAiMappers.toFunctionCallRequest(it) }?.apply { id = toolCall.id?.id }
                    // Null or empty content sends nothing to onChunk.
                    delta != null -> delta.content?.takeIf { it.isNotEmpty() }?.let { text -> MainScope().launch { onChunk(text, null, null) } }
                    else -> functionCall.let { call -> MainScope().launch { onChunk(null, call, null) } }
                }
            }, messages, model)
        }
    }

    /**
     * Describes check_free_slot with the current user's name in its description, or an empty name
     * when no user is signed in; date is the only required argument.
     */
    fun checkFreeSlotFunction(): FunctionCall {
        val userName = application.currentUser?.name ?: ""
        return FunctionCall(
            name = "check_free_slot",
            description = "Check $userName calendar if a slot is free on a given date and time",
            parameters = FunctionParameters(
                type = "object",
                properties = mapOf(
                    "date" to FunctionParameter("string", "Date and time in ISO 8601 format")
                ),
                required = listOf("date")
            )
        )
    }


    /**
     * Each tool definition takes its description from Remote Config and falls back to the literal
     * when that value is null or empty.
     */
    companion object {

        internal fun makeCallFunction() : FunctionCall {
            return FunctionCall(
                name = "make_call",
                description = getRemoteString("call_function")?.takeIf { it.isNotEmpty() } ?:  "Make call when the assistant has all possible details about the call",
                parameters = FunctionParameters(
                    type = "object",
                    properties = mapOf(
                        "context" to FunctionParameter("string", "Detailed description of the reason for the call"),
                        "number" to FunctionParameter("string", "Phone number to call in E164 format (ex: +15551234567)")
                    ),
                    required = listOf("context", "number")
                )
            )
        }

        internal fun getContactByNameFunction() : FunctionCall {
            return FunctionCall(
                name = "get_contact_by_name",
                description = getRemoteString("get_contact_function")?.takeIf { it.isNotEmpty() } ?: "Retrieve contact details",
                parameters = FunctionParameters(
                    type = "object",
                    properties = mapOf(
                        "name" to FunctionParameter("string", "name of contact")
                    ),
                    required = listOf("name")
                )
            )
        }

        internal fun getContactByRelationshipFunction() : FunctionCall {
            return FunctionCall(
                name = "get_contact_by_relationship",
                description = getRemoteString("get_contact_relationship_function")?.takeIf { it.isNotEmpty() } ?: "Retrieve contact details by relationship",
                parameters = FunctionParameters(
                    type = "object",
                    properties = mapOf(
                        "relationship" to FunctionParameter("string", "Relationship to the contact")
                    ),
                    required = listOf("relationship")
                )
            )
        }

        internal fun getPlaceFunction() : FunctionCall {
            return FunctionCall(
                name = "get_place",
                description = getRemoteString("place_function")?.takeIf { it.isNotEmpty() } ?: "Retrieve place details and number only if number not provided",
                parameters = FunctionParameters(
                    type = "object",
                    properties = mapOf(
                        "place" to FunctionParameter("string", "name of the place"),
                        "location" to FunctionParameter("string", "location of the place")
                    ),
                    required = listOf("place", "location")
                )
            )
        }
        internal fun searchPlacesFunction() : FunctionCall {
            return FunctionCall(
                name = "search_places",
                description = getRemoteString("places_function")?.takeIf { it.isNotEmpty() } ?: "Search places in a location only if necessary",
                parameters = FunctionParameters(
                    type = "object",
                    properties = mapOf(
                        "query" to FunctionParameter("string", "query to search places including full location. ex: restaurants in New York, NY, US")
                    ),
                    required = listOf("query")
                )
            )
        }

        fun logFunctions(functions: List<Tool>?) {
            // Builds one string and logs it once; a null or empty list logs "empty".
            var log = "DEBUG OPENAI FUNCTIONS: "
            if (functions.isNullOrEmpty()) {
                log += "empty"
            } else {
                functions.forEach {
                    val name = it.function.name
                    val desc = it.function.description
                    // A tool without parameters prints "null" here, because toString on a null
                    // value returns "null".
                    val params = it.function.parameters?.schema.toString()
                    log += "$name: $desc -> $params\n"
                }
            }
            Log.d("OpenAIService", log)
        }


        fun logMessages(messages: List<ChatMessage>) {
            var log = "DEBUG OPENAI MESSAGES: "
            messages.forEach {
                when {
                    // A message with tool calls logs only its function calls, each as assistant,
                    // and its content is left out; other tool call types are skipped.
                    it.toolCalls?.isNotEmpty() == true -> {
                        it.toolCalls?.forEach {
                            if (it is ToolCall.Function) {
                                val call = it.function
                                val params = call.arguments
                                val name = call.name
                                log += "assistant: function $name: $params\n"
                            }
                        }
                    }
                    else -> {
                        log += "${it.role.role}: ${it.content}\n"
                    }
                }
            }
            Log.d("OpenAIService", log)
        }


    }

}

/** The OpenAI API base URL, from Remote Config "openai_host". */
fun openAiBaseUrl(): String = getRemoteString("openai_host") ?: "https://api.openai.com"

/** The Groq API base URL, from Remote Config "groq_host". */
fun groqBaseUrl(): String = getRemoteString("groq_host") ?: "https://api.groq.com"
