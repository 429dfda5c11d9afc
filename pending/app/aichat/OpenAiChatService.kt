package app.aichat

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.actions.ChatRequestBuilderAction
import app.garvarex.ai.AiService
import app.garvarex.data.model.FunctionCall
import app.garvarex.data.model.FunctionParameter
import app.garvarex.data.model.FunctionParameters
import app.garvarex.util.fetchRemoteConfig
import app.garvarex.util.getRemoteString
import app.garvarex.util.getString
import com.aallam.openai.api.chat.ChatCompletionFunction
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ToolCall
import com.aallam.openai.api.core.Role
import com.aallam.openai.client.OpenAIHost
import app.garvarex.coroutines.I0

/**
 * An AiService backed by OpenAI chat. Subclasses may replace the host, provider and model names.
 */
open class OpenAiChatService(val application: VoypApplication) : AiService {

    @JvmField
    var job: I0? = null

    override val name: String
        get() = "chatgpt"

    open val provider: String
        get() {
            return "openai"
        }

    open fun getHost(): OpenAIHost = OpenAIHost.OpenAI

    /**
     * The remote value wins. The fixed name is used only when it returns null, so an empty remote
     * value is used as is.
     */
    open val subscriptionChatModel: String
        get() = getRemoteString("chat_model_subscription") ?: "gpt-4-turbo"

    open val chatModel: String
        get() = getRemoteString("chat_model") ?: "gpt-3.5-turbo"


    override fun translate(input: String, target: String, callback: (String?) -> Unit) {
        // The key combines target and input.hashCode(), for example "tr-de-<hash>". Inputs with
        // equal hashes share one entry.
        val cacheKey = "tr-$target-${input.hashCode()}"
        val translation = application.cacheStore.getString(cacheKey)
        if (translation != null) {
            // A cache hit answers at once and sends no request.
            return callback.invoke(translation)
        }
        val userMessage = ChatMessage(Role.User, input)
        val systemMessage = ChatMessage(Role.System, "Translate to $target")
        val messages = mutableListOf(systemMessage, userMessage)

        application.fetchRemoteConfig(
            provider,
            ChatRequestBuilderAction(
                messages,
                8,
                this,
                TranslationCallback(callback, this, cacheKey, 0)
            )
        )
    }

    override fun detect(input: String, target: String, callback: (String?) -> Unit) {
        // Empty targets and any target starting with "en", such as "en-GB", return the input
        // unchanged. No lookup or request is made.
        if (target.isEmpty() || target.startsWith("en")) {
            return callback.invoke(input)
        }
        // The "en-" prefix keeps these entries apart from translate's "tr-" entries for the same
        // input and target.
        val cacheKey = "en-$target-${input.hashCode()}"
        val translation = application.cacheStore.getString(cacheKey)
        if (translation != null) {
            callback.invoke(translation)
            return
        }
        val userMessage = ChatMessage(Role.User, input)
        val systemMessage = ChatMessage(Role.System, "Translate from English to $target")
        val messages = mutableListOf(systemMessage, userMessage)

        application.fetchRemoteConfig(
            provider,
            ChatRequestBuilderAction(
                messages,
                8,
                this,
                TranslationCallback(callback, this, cacheKey, 1)
            )
        )
    }

    fun checkFreeSlotFunction(): FunctionCall {
        // Without a signed-in user, the description names no one.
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


    companion object {

        /**
         * A remote description replaces the default only when it is non-empty. The other function
         * builders below follow the same rule.
         */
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

        /**
         * Both place and location are required, so the model must supply a location even when it
         * is vague.
         */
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

        /**
         * Builds one debug string. A null or empty list logs as "empty".
         */
        fun logFunctions(functions: List<ChatCompletionFunction>?) {
            var log = "DEBUG OPENAI FUNCTIONS: "
            if (functions.isNullOrEmpty()) {
                log += "empty"
            } else {
                functions.forEach {
                    val name = it.name
                    val desc = it.description
                    val params = it.parameters.schema.toString()
                    // Each entry ends with a newline, so the first function shares a line with the
                    // prefix.
                    log += "$name: $desc -> $params\n"
                }
            }
            Log.d("OpenAIService", log)
        }


        fun logMessages(messages: List<ChatMessage>) {
            var log = "DEBUG OPENAI MESSAGES: "
            messages.forEach {
                when {
                    // Messages with tool calls log only their Function calls. Their content is
                    // left out, and other tool call kinds are skipped.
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
                        // Plain messages log role and content. Null content prints as "null".
                        log += "${it.role.role}: ${it.content}\n"
                    }
                }
            }
            Log.d("OpenAIService", log)
        }


    }

}
