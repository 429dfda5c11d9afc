package app.aichat

import android.os.Looper
import app.claude.ClaudeConversation
import app.garvarex.VoypApplication
import app.garvarex.client.CallManager
import app.garvarex.client.ConversationHandler
import app.garvarex.data.model.TwilioCall
import app.garvarex.data2.LlmMessage
import app.garvarex.data2.LlmMessageType
import app.garvarex.speech.GeminiConversation
import app.garvarex.testing.Phone
import app.garvarex.ui.call.CallTesting.remoteConfig
import app.garvarex.ui.call.CallTesting.waitFor
import app.garvarex.util.setStringPref
import com.aallam.openai.api.chat.ChatCompletionChunk
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatDelta
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.chat.ChatRole
import com.aallam.openai.api.model.ModelId
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import p.MistralConversation
import stubserver.Audio

/** J13: the LLM side of a call, each engine as the call session picks and drives it. */
@RunWith(RobolectricTestRunner::class)
class ConversationEnginesTest {
    /**
     * This is a getter, so each use fetches the current Robolectric application again.
     */
    private val app get() = RuntimeEnvironment.getApplication() as VoypApplication

    /** A line connected through the Twilio stand-in, handed to the session as its connected call. */
    private fun connect(session: CallManager): TwilioCall {
        // The listener does nothing. The tests check the line's own sentDigits, state and
        // sentAudio instead.
        val line = Voice.connect(app, ConnectOptions.Builder("stand-in-token").build(), object : Call.Listener {
            override fun onConnectFailure(call: Call, callException: CallException) {}
            override fun onConnected(call: Call) {}
            override fun onReconnecting(call: Call, callException: CallException) {}
            override fun onReconnected(call: Call) {}
            override fun onDisconnected(call: Call, callException: CallException?) {}
        })
        // Runs the main looper's pending tasks, so work posted by connect is done before the
        // session gets the call.
        shadowOf(Looper.getMainLooper()).idle()
        val call = TwilioCall().apply { this.call = line }
        // The prompt and currentCall are set before onCallConnected, which receives the same call
        // that was stored.
        session.systemPrompt = "You call a restaurant to book a table for two tonight."
        session.currentCall = call
        session.onCallConnected(call)
        return call
    }

    /**
     * Disconnects any call the session still holds, so a failed test does not leave a live call
     * for the next one. The elvis returns Unit when there is none.
     */
    @After
    fun hangUp() = app.callManager.currentCall?.let { app.callManager.onCallDisconnected(it as TwilioCall) } ?: Unit

    /**
     * The text of the session's last speech request, or null if nothing has been spoken.
     */
    private fun spoken(session: CallManager) = session.lastRequest?.text?.toString()

    @Test
    fun eachEngineSpeaksItsRepliesAndPressesAKey() {
        Phone.signIn()
        val session = app.callManager
        // OpenAI, Claude and Gemini press keys through their press_key tool, Mistral by the "#press_key" mark in its reply.
        val engines = listOf(
            Triple("chatgpt", OpenAiConversation::class.java, "Please press key 4"),
            Triple("claude", ClaudeConversation::class.java, "Please press key 4"),
            Triple("gemini", GeminiConversation::class.java, "Please press key 4"),
            Triple("mistral", MistralConversation::class.java, "Please dial #press_key 4"),
        )
        // The same session is reused for every engine. Each pass ends with onCallDisconnected, so
        // the next connect starts a fresh call with the newly configured engine.
        for ((engine, type, keyRequest) in engines) {
            remoteConfig("llm_conversation" to engine)
            val call = connect(session)
            val conversation = session.llmConversation!!
            // Checks that the config value made the session build the expected conversation class.
            assertEquals(engine, type, conversation.javaClass)
            // The opening turn: the stand-in echoes the far end's (or the greeting's) first line.
            session.startAudioPipe()
            waitFor("$engine: the opening reply spoken") { spoken(session)?.startsWith("You said: ") == true }
            conversation.addMessage(UUID.randomUUID().toString(), LlmMessage(keyRequest, LlmMessageType.USER))
            // The callback's generation is set to the count of unsent messages just before
            // getResponse. Every prompt in these tests follows this order.
            session.llmCallback.generation = CallManager.countUnsentMessages(session)
            conversation.getResponse()
            // sentDigits must equal "4" exactly, so a second press of the key ("44") would also
            // fail.
            waitFor("$engine: key 4 sent") { call.call!!.sentDigits == "4" }
            session.onCallDisconnected(call)
        }
    }

    @Test
    fun throughTheServerEachEnginePressesAKeyAndHangsUpAfterItsFarewell() {
        Phone.signIn()
        val session = app.callManager
        // Repeats the same three steps as the first test for each prompt.
        fun ask(text: String) {
            session.llmConversation!!.addMessage(UUID.randomUUID().toString(), LlmMessage(text, LlmMessageType.USER))
            session.llmCallback.generation = CallManager.countUnsentMessages(session)
            session.llmConversation!!.getResponse()
        }
        // The server answers a tool's request with the function alone, no text.
        for (engine in listOf("chatgpt", "claude", "gemini")) {
            // llm_remote sends the engine's requests through the server, and hangup offers the
            // hangup tool.
            remoteConfig("llm_conversation" to engine, "llm_remote" to true, "hangup" to true)
            val call = connect(session)
            val line = call.call!!
            session.startAudioPipe()
            // The wait also requires playback to have stopped, so the next prompt comes only after
            // the opening reply has been played out.
            waitFor("$engine: the opening reply said") { spoken(session)?.startsWith("You said: ") == true && !session.twilioManager.isPlaying() }
            ask("For appointments please press key 7 now")
            // Claude and Gemini answer the key's result; OpenAI's key press asks for nothing more.
            waitFor("$engine: key 7 sent") {
                line.sentDigits == "7" && (engine == "chatgpt" || spoken(session)?.startsWith("Result: ") == true) && !session.twilioManager.isPlaying()
            }
            ask("Please hang up")
            // Polls until the line reaches DISCONNECTED, which the test never causes before
            // onCallDisconnected.
            waitFor("$engine: the line hung up") { line.state == Call.State.DISCONNECTED }
            // Transcribes everything the line sent, at the capture rate. The assertion then shows
            // the farewell was played before the hang-up.
            val heard = Audio.transcript(line.sentAudio, session.twilioManager.getCaptureSampleRate())
            assertTrue("$engine: $heard", heard.endsWith("please hang up"))
            session.onCallDisconnected(call)
        }
    }

    @Test
    fun streamingRemoteStreamAndTranslatedOpening() {
        Phone.signIn()
        val session = app.callManager
        // OpenAI streamed (sentences cut as they come), then the server's stream, then a French call
        // whose opening line goes through the model's translation first.
        val cases = listOf(
            mapOf<String, Any>("openai_streaming" to true, "minimum_sentence_break" to 5L) to "You said: Hello?",
            mapOf<String, Any>("llm_remote" to true) to "You said: Hello?",
            mapOf<String, Any>() to "You said: You said: Hello?",
        )
        // Each case sets its own remote config. The language preference is set only in the last
        // case, so the earlier cases stay in the default language.
        for ((i, case) in cases.withIndex()) {
            remoteConfig(*case.first.toList().toTypedArray())
            if (i == 2) app.setStringPref("language", "fr-FR")
            val call = connect(session)
            session.startAudioPipe()
            // The whole spoken text is compared. In the French case the echo is applied twice: the
            // translation turns "Hello?" into "You said: Hello?", and the reply to that adds
            // another prefix.
            waitFor("case $i: the reply spoken") { spoken(session) == case.second }
            session.onCallDisconnected(call)
        }
    }

    @Test
    fun historyMergesByIdAndHangupSaysFarewellFirst() {
        val conversation = OpenAiConversation(app)
        // The same id "a" appends the new text after a space and returns the merged text. The new
        // id "b" starts its own entry.
        assertEquals("Hello", conversation.addMessage("a", LlmMessage("Hello", LlmMessageType.USER)))
        assertEquals("Hello there", conversation.addMessage("a", LlmMessage("there", LlmMessageType.USER)))
        assertEquals("Bye", conversation.addMessage("b", LlmMessage("Bye", LlmMessageType.ASSISTANT)))

        // The hangup tool, as each engine that offers it maps the call: the farewell is said, then the line hung up.
        Phone.signIn()
        val session = app.callManager
        for (engine in listOf("chatgpt", "claude", "gemini")) {
            remoteConfig("llm_conversation" to engine, "hangup" to true)
            val call = connect(session)
            session.startAudioPipe()
            waitFor("$engine: the opening reply said") { spoken(session)?.startsWith("You said: ") == true && !session.twilioManager.isPlaying() }
            session.llmConversation!!.addMessage(UUID.randomUUID().toString(), LlmMessage("Thanks, please hangup now", LlmMessageType.USER))
            session.llmCallback.generation = CallManager.countUnsentMessages(session)
            session.llmConversation!!.getResponse()
            // Both conditions must hold together: the farewell text was spoken and the line is
            // disconnected.
            waitFor("$engine: the farewell said and the line hung up") {
                spoken(session) == "Thanks, please hangup now" && call.call!!.state == Call.State.DISCONNECTED
            }
            session.onCallDisconnected(call)
        }
    }

    @Test
    fun twoParallelCallsOfOneToolKeepTheirOwnArguments() {
        // OpenAI streams each call's id and name first, then its arguments, then the finish reason.
        fun chunk(delta: String, finish: String? = null) = Json { ignoreUnknownKeys = true }.decodeFromString(ChatCompletionChunk.serializer(),
            """{"id":"c","created":1,"model":"m","choices":[{"index":0,"delta":$delta,"finish_reason":${finish?.let { "\"$it\"" }}}]}""")
        // The id and name are left out when null, as in the argument-only chunks that follow. The
        // argument JSON is escaped inside the string.
        fun call(index: Int, id: String?, name: String?, arguments: String) = """{"tool_calls":[{"index":$index,""" +
            (id?.let { """"id":"$it","type":"function",""" } ?: "") + """"function":{${name?.let { """"name":"$it",""" } ?: ""}"arguments":"$arguments"}}]}"""
        // Call index 0 and then index 1, each sending its id and name first and its arguments
        // second. The finish reason "tool_calls" closes the stream.
        val chunks = listOf(
            chunk(call(0, "call_a", "press_key", "")), chunk(call(0, null, null, """{\"key\":\"4\"}""")),
            chunk(call(1, "call_b", "press_key", "")), chunk(call(1, null, null, """{\"key\":\"5\"}""")),
            chunk("{}", "tool_calls"),
        )
        // The id, name and readers are state carried from chunk to chunk. collectStreamChunks
        // receives the same objects for every chunk.
        val id = Ref.ObjectRef<String>().apply { element = "" }
        val name = Ref.ObjectRef<String>().apply { element = "" }
        val readers = LinkedHashMap<String, OpenAiFunctionReader>()
        val deltas = ArrayList<ChatDelta?>()
        runBlocking { chunks.forEach { app.openAiChatService.collectStreamChunks(it, id, name, readers, { delta, _, _ -> deltas += delta }, null) } }
        // single() requires that exactly one delta was emitted for the whole stream.
        val calls = deltas.single()!!.toolCalls!!
        // Each call id must be paired with the arguments of its own index.
        assertEquals(listOf("call_a" to """{"key":"4"}""", "call_b" to """{"key":"5"}"""), calls.map { it.id?.id to it.function?.arguments })
    }

    @Test
    fun aKeyPressedInOneSentenceIsNotPressedAgainByTheNext() {
        Phone.signIn()
        val session = app.callManager
        remoteConfig("minimum_sentence_break" to 5L)
        val call = connect(session)
        // A streamed reply cut into sentences: the command, then more words.
        val reply = ConversationHandler(session)
        // The key command and the following words arrive as separate chunks. onFinalResult then
        // ends the reply.
        reply.onSpeechChunk("Sure, #press_key 4.", null)
        reply.onSpeechChunk(" Thank you.", null)
        reply.onFinalResult()
        // Exactly "4", so the second sentence must not press the key again.
        assertEquals("4", call.call!!.sentDigits)
    }

    @Test
    fun aMistralReplyThatCannotConnectReportsItsError() {
        // Points the host at a local port with nothing listening, so the request fails with
        // "Connection refused".
        remoteConfig("mistral_host" to "http://127.0.0.1:1")
        // Clears earlier toasts, so only a toast from this reply can satisfy the wait.
        ShadowToast.reset()
        val conversation = MistralConversation(app)
        // The session's llmCallback is the listener, and the test waits for the error to appear as
        // a toast.
        conversation.setListener(app.callManager.llmCallback)
        conversation.addMessage("a", LlmMessage("Hello", LlmMessageType.USER))
        conversation.getResponse()
        waitFor("the error shown") { ShadowToast.getTextOfLatestToast()?.contains("Connection refused") == true }
    }

    @Test
    fun aCancelledCallerIsNotReportedAsAFailedReply() {
        val errors = ArrayList<Throwable?>()
        val request = ChatCompletionRequest(model = ModelId("gpt"), messages = listOf(ChatMessage(role = ChatRole.User, content = "Hello")))
        runBlocking {
            // The launched coroutine cancels itself before the call, so chatCompletionJob runs in
            // an already cancelled job.
            launch {
                cancel()
                chatCompletionJob(app.openAiChatService, null, "stand-in-key", request, { _, error, _ -> errors += error }, emptyList(), "gpt")
            }.join()
        }
        // An empty list means the callback was never invoked, not even with a null error.
        assertEquals(emptyList<Throwable?>(), errors)
    }
}
