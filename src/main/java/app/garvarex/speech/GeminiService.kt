/*
 * Sends conversations to Gemini on Vertex AI. buildContents turns the app's LlmMessage list into
 * Vertex turns, merging neighbouring turns of the same role. send and stream then add the system
 * prompt and tool declarations before asking for one whole reply or a streamed one. Every request
 * builds its own VertexAI client, closed by use, from the remote-config model, project and region
 * and from credentials loaded on first use. send goes through the app's own client instead when
 * the remote LLM flag is on, and failures inside a request are logged and passed to the callback
 * instead of being thrown.
 */
package app.garvarex.speech

import android.util.Log
import app.garvarex.VoypApplication
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.data.model.FunctionCall as LlmFunctionCall
import app.garvarex.util.getRemoteString
import app.garvarex.util.isLlmRemoteEnabled
import app.garvarex.client.CloseableCanceller
import app.garvarex.client.VoypClient
import o.AiService
import o.Cancellable
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.vertexai.VertexAI
import com.google.cloud.vertexai.api.Candidate
import com.google.cloud.vertexai.api.Content
import com.google.cloud.vertexai.api.FunctionCall
import com.google.cloud.vertexai.api.FunctionResponse
import com.google.cloud.vertexai.api.GenerateContentRequest
import com.google.cloud.vertexai.api.GenerationConfig
import com.google.cloud.vertexai.api.Part
import com.google.cloud.vertexai.api.Tool
import com.google.cloud.vertexai.generativeai.ContentMaker
import com.google.cloud.vertexai.generativeai.GenerativeModel
import com.google.protobuf.Struct
import com.google.protobuf.Value
import java.util.LinkedList

class GeminiService(@JvmField val app: VoypApplication) : AiService {

    companion object {
        /**
         * Each of these getters reads a remote config string and falls back to a built-in value
         * when it is null.
         */
        fun getModelName(): String {
            return getRemoteString("gemini_model") ?: "gemini-1.5-flash-preview-0514"
        }

        fun getProjectId(): String {
            return getRemoteString("gemini_project") ?: "example-project-id"
        }

        fun getRegion(): String {
            return getRemoteString("gemini_region") ?: "us-central1"
        }
        /**
         * Example: USER "a", USER "b", ASSISTANT "c" gives two turns, a user turn with parts "a"
         * and "b" and a model turn with "c"; an empty list gives an empty result.
         */
        fun buildContents(messages: ArrayList<LlmMessage>): LinkedList<Content> {
            val contents: LinkedList<Content> = LinkedList()
            if (messages.isEmpty()) {
                return contents
            }
            messages.forEach {
                // System text is left out of the turns; send and stream pass it as the system
                // instruction.
                if (it.type == LlmMessageType.SYSTEM) {
                    // system message handled separately
                } else if (it.type == LlmMessageType.FUNCTION_RESPONSE) {
                    // The result text is wrapped in a struct with a single "content" field, under
                    // the tool's name, in a turn of role "function".
                    contents.add(
                        Content.newBuilder()
                            .setRole("function")
                            .addParts(Part.newBuilder().setFunctionResponse(
                                FunctionResponse.newBuilder().setName(it.name).setResponse(
                                    Struct.newBuilder().putFields(
                                        "content",
                                        Value.newBuilder().setStringValue(it.text).build()
                                    ).build()
                                ).build()
                            ).build())
                            .build()
                    )
                } else if (it.type == LlmMessageType.FUNCTION) {
                    // The Vertex call object travels in the request's extra; a FUNCTION message
                    // with no extra adds nothing.
                    val extra = it.functionCall?.extra
                    if (extra != null) {
                        val partBuilder = Part.newBuilder().setFunctionCall(extra as? FunctionCall)
                        val lastContent = contents.lastOrNull()
                        // A call right after a model turn becomes one more part of that turn, so
                        // the text and the call go to the model as a single reply.
                        if (lastContent != null && lastContent.role == "model") {
                            // protobuf part lists are immutable, so the merged content is rebuilt
                            val updatedContent = lastContent.toBuilder()
                                .addParts(partBuilder)
                                .build()
                            // Identity comparison swaps exactly the last turn for its rebuilt
                            // copy.
                            contents.replaceAll { content -> if (content === lastContent) updatedContent else content }
                        } else {
                            val content = Content.newBuilder().setRole("model").addParts(partBuilder).build()
                            contents.add(content)
                        }
                    }
                } else if (!it.text.isNullOrBlank()) {
                    // Blank text is skipped; ASSISTANT maps to "model" and every other remaining
                    // type to "user".
                    val role = if (it.type == LlmMessageType.ASSISTANT) "model" else "user"
                    val lastContent = contents.lastOrNull()
                    // A text whose role matches the previous turn becomes an extra part of that
                    // turn instead of a new turn.
                    if (lastContent != null && lastContent.role == role) {
                        val updatedContent = lastContent.toBuilder()
                            .addParts(Part.newBuilder().setText(it.text).build())
                            .build()
                        contents.replaceAll { content -> if (content === lastContent) updatedContent else content }
                    } else {
                        contents.add(
                            Content.newBuilder()
                                .setRole(role)
                                .addParts(Part.newBuilder().setText(it.text).build())
                                .build()
                        )
                    }
                }
            }
            return contents
        }
    }

    /**
     * CredentialsLoader runs on the first getCredentials call, and its result is reused by every
     * later request.
     */
    @JvmField val credentials: Lazy<GoogleCredentials> = lazy(CredentialsLoader)

    /**
     * Any failure, including a reply with no candidates or no parts, where index 0 throws, is
     * logged and reported as null.
     */
    override fun translateText(text: String?, target: String, callback: (String?) -> Unit) {
        val vertexAI = VertexAI.Builder()
            .setProjectId(getProjectId())
            .setLocation(getRegion())
            .setCredentials(getCredentials())
            .setEndpointFrom("gemini_endpoint")
            .build()

        vertexAI.use {
            try {
                // Every request in this class uses the same settings: up to 2048 output tokens,
                // temperature 0.9 and top-p 1.0.
                val config = GenerationConfig.newBuilder()
                    .setMaxOutputTokens(2048)
                    .setTemperature(0.9f)
                    .setTopP(1.0f)
                    .build()

                val model = GenerativeModel.Builder()
                    .setModelName(getModelName())
                    .setGenerationConfig(config)
                    .setVertexAi(it)
                    .build()

                // The target goes into the prompt as given, e.g. "Translate text to de-DE: hello".
                val response = model.generateContent("Translate text to $target: $text")
                val candidate = response.candidatesList[0]
                // Only the first part of the first candidate is read.
                callback.invoke(candidate.content.partsList[0].text)
            } catch (e: Throwable) {
                Log.w("Gemini Error", e)
                callback.invoke(null)
            }
        }
    }

    /**
     * Same as translateText, but the prompt names English as the source; getResponse uses it for
     * the opening line of an empty conversation.
     */
    override fun translateEnglishText(text: String, target: String, callback: (String?) -> Unit) {
        val vertexAI = VertexAI.Builder()
            .setProjectId(getProjectId())
            .setLocation(getRegion())
            .setCredentials(getCredentials())
            .setEndpointFrom("gemini_endpoint")
            .build()

        vertexAI.use {
            try {
                val config = GenerationConfig.newBuilder()
                    .setMaxOutputTokens(2048)
                    .setTemperature(0.9f)
                    .setTopP(1.0f)
                    .build()

                val model = GenerativeModel.Builder()
                    .setModelName(getModelName())
                    .setGenerationConfig(config)
                    .setVertexAi(it)
                    .build()

                val response = model.generateContent("Translate English text to $target: $text")
                val candidate = response.candidatesList[0]
                callback.invoke(candidate.content.partsList[0].text)
            } catch (e: Throwable) {
                Log.w("Gemini Error", e)
                callback.invoke(null)
            }
        }
    }

    /**
     * The callback gets the reply text, the requested tool call and an error, any of which may be
     * null.
     */
    fun send(
        messages: ArrayList<LlmMessage>,
        functionCalls: ArrayList<LlmFunctionCall>,
        callback: (String?, FunctionCallRequest?, Throwable?) -> Unit
    ) {
        // With the remote flag off the request goes straight to Vertex AI; with it on, the app's
        // client is asked under the name "gemini".
        if (!app.isLlmRemoteEnabled()) {
            val vertexAI = VertexAI.Builder()
                .setProjectId(getProjectId())
                .setLocation(getRegion())
                .setCredentials(getCredentials())
                .setEndpointFrom("gemini_endpoint")
                .build()

            vertexAI.use {
                try {
                    val config = GenerationConfig.newBuilder()
                        .setMaxOutputTokens(2048)
                        .setTemperature(0.9f)
                        .setTopP(1.0f)
                        .build()

                    // Conversion, config and system instruction match stream, so both paths send
                    // the same turns.
                    val contents = buildContents(messages)
                    val requestBuilder = GenerateContentRequest.newBuilder()
                        .addAllContents(contents)
                        .setModel(getModelName())
                        .setGenerationConfig(config)
                    // Only the first SYSTEM message is used; buildContents drops all of them from
                    // the turns.
                    val systemMessage = messages.firstOrNull { it.type == LlmMessageType.SYSTEM }?.text
                    if (systemMessage != null) {
                        Log.i("GeminiService", "gemini system prompt - $systemMessage")
                        requestBuilder.setSystemInstruction(ContentMaker.forRole("system").fromString(systemMessage))
                    }
                    if (functionCalls.isNotEmpty()) {
                        val toolBuilder = Tool.newBuilder()
                        // All declarations go into one Tool, and the Tool is added only when at
                        // least one function is given.
                        val declarations = functionCalls.map { call -> FunctionCallMapper.toDeclaration(call) }
                        requestBuilder.addTools(toolBuilder.addAllFunctionDeclarations(declarations).build())
                    }

                    val response = VertexRequests.generateContent(getModelName(), it, requestBuilder)
                    var text: String? = null
                    var request: FunctionCallRequest? = null
                    // Every part of every candidate is read and later ones overwrite earlier ones,
                    // so two text parts "A" and "B" give "B"; a reply may carry both text and a
                    // call.
                    response.candidatesList.forEach { candidate ->
                        candidate.content.partsList.forEach { part ->
                            if (part.hasFunctionCall()) {
                                request = FunctionCallMapper.toRequest(part.functionCall)
                            }
                            if (part.hasText()) {
                                text = part.text
                            }
                        }
                    }
                    // A reply with neither text nor a call gives two nulls and no error.
                    callback.invoke(text, request, null)
                } catch (e: Throwable) {
                    Log.w("Gemini Error", e)
                    // On failure the callback gets no text, no call, and the error.
                    callback.invoke(null, null, e)
                }
            }
        } else {
            app.voypClient.sendLlmRequest(
                "gemini",
                messages,
                functionCalls
            ) { text, request, error -> callback(text as String?, request as FunctionCallRequest?, error as Throwable?) }
        }
    }

    /**
     * The callback receives, in order, a text chunk, the full reply, a tool call, an error and a
     * canceller; each call fills only some of them.
     */
    fun stream(
        messages: ArrayList<LlmMessage>,
        functionCalls: ArrayList<LlmFunctionCall>,
        callback: (String?, String?, FunctionCallRequest?, Throwable?, Cancellable?) -> Unit
    ) {
        // Tool declarations are mapped before the client is built, outside the try.
        val declarations = functionCalls.map { call -> FunctionCallMapper.toDeclaration(call) }
        // The start time covers client setup as well, so the logged duration includes it.
        val startTime = System.currentTimeMillis()
        val vertexAI = VertexAI.Builder()
            .setProjectId(getProjectId())
            .setLocation(getRegion())
            .setCredentials(getCredentials())
            .setEndpointFrom("gemini_endpoint")
            .build()

        vertexAI.use {
            try {
                val config = GenerationConfig.newBuilder()
                    .setMaxOutputTokens(2048)
                    .setTemperature(0.9f)
                    .setTopP(1.0f)
                    .build()

                val contents = buildContents(messages)
                val requestBuilder = GenerateContentRequest.newBuilder()
                    .addAllContents(contents)
                    .setModel(getModelName())
                    .setGenerationConfig(config)
                val systemMessage = messages.find { it.type == LlmMessageType.SYSTEM }?.text
                if (systemMessage != null) {
                    Log.i("GeminiService", "gemini system prompt - $systemMessage")
                    requestBuilder.setSystemInstruction(ContentMaker.forRole("system").fromString(systemMessage))
                }
                if (declarations.isNotEmpty()) {
                    val toolBuilder = Tool.newBuilder()
                    declarations.forEach { declaration ->
                        Log.w("GeminiService", "gemini function declaration - ${declaration.name} ${declaration.description} ${declaration.parameters}")
                        toolBuilder.addFunctionDeclarations(declaration)
                    }
                    requestBuilder.addTools(toolBuilder.build())
                }

                val responseStream = VertexRequests.streamContent(getModelName(), it, requestBuilder)
                val reply = StringBuilder()
                val stream = responseStream.stream()
                // The canceller wraps this stream and is handed out with every text chunk.
                val canceller = CloseableCanceller(stream, 3)
                // Only the first tool call with arguments in the reply is forwarded; later ones
                // are ignored.
                var functionCallExecuted = false
                stream.forEach { response ->
                    response.candidatesList.forEach { candidate ->
                        candidate.content.partsList.forEach { part ->
                            Log.w("GeminiService", "gemini part - $part")
                            // Protobuf returns an empty default call for a part that has none, so
                            // text parts fall to the text branch; a call without arguments does
                            // too, with empty text.
                            if (part.functionCall.hasArgs()) {
                                if (!functionCallExecuted) {
                                    functionCallExecuted = true
                                    callback.invoke(null, null, FunctionCallMapper.toRequest(part.functionCall), null, null)
                                }
                            } else {
                                // Text is forwarded one character at a time, so "Hi" arrives as
                                // "H" then "i", while reply keeps the full reply.
                                part.text.forEach {
                                    reply.append(it)
                                    callback.invoke(it.toString(), null, null, null, canceller)
                                }
                                // Once a candidate reports a finish reason, the text gathered
                                // across all chunks so far is sent as the full reply.
                                if (candidate.finishReason != Candidate.FinishReason.FINISH_REASON_UNSPECIFIED) {
                                    Log.w("GeminiService", "gemini finished in ${System.currentTimeMillis() - startTime}ms")
                                    callback.invoke(null, reply.toString(), null, null, null)
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.w("GeminiService", "Gemini Error", e)
                // Failures on the stream, including after some chunks were sent, reach the
                // callback as an error alone.
                callback.invoke(null, null, null, e, null)
            }
        }
    }

    fun getCredentials(): GoogleCredentials = credentials.value

    /**
     * The name this service reports through AiService.
     */
    override val name: String = "gemini"
}
