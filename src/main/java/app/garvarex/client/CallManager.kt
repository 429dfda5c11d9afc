package app.garvarex.client

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.media.Ringtone
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import app.aichat.OpenAiConversation
import app.claude.ClaudeConversation
import app.elevenlabs.ElevenLabsWebsocketClient
import app.garvarex.R
import app.garvarex.VoypApplication
import app.garvarex.callbacks.CallbackDispatcher2
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.data2.TtsVoice
import app.garvarex.data.model.TwilioCall
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.speech.GeminiConversation
import app.garvarex.speech.SpeechToText
import app.garvarex.async.BranchingLambda
import app.garvarex.audio.TwilioManager
import app.garvarex.audio.ConnectCallAction
import app.garvarex.ui.call.CallActivity
import app.garvarex.ui.call.IncomingCallActivity
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.getRemoteString
import app.garvarex.util.getStringPref
import app.garvarex.util.logError
import app.garvarex.util.logEvent
import app.garvarex.util.showToast
import call.SendMessageRunnable
import com.google.firebase.auth.FirebaseAuth
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import o.Conversation
import p.MistralConversation
import java.io.InputStream
import java.util.Date
import java.util.Timer
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The call session: the current call and its state, the LLM conversation that answers for the
 * user, the queue of sentences to speak, the transcriber of the other side and the Twilio line
 * (twilioManager). Twilio events reach it through twilioManager and go on to callListener, the
 * screen that shows the call.
 */
class CallManager(@JvmField val app: VoypApplication) : TwilioCallListener {

    @JvmField val twilioManager = TwilioManager(app).also { it.listener = this }

    @JvmField var currentCall: ActiveCall? = null
    @JvmField var callListener: TwilioCallListener? = null
    @JvmField var callScreen: CallHost? = null

    /** The transcript of the current call, as shown on the call screen and posted at its end. */
    val conversationMessages = ArrayList<VoypCallMessage>()

    /** The user's instruction for the call; auto reply is on while it is set. */
    var greetingText: String? = null

    /** The system prompt of the call's conversation. */
    var systemPrompt: String? = null

    /** Copilot text kept while the other side talks, sent once it stops. */
    var lastMessage: String? = null

    /** A reply parked while the other side talks: the whole reply, the text to say and its id. */
    var parkedReply: String? = null
    var parkedText: String? = null
    var parkedReplyId: String? = null

    /** True while the other side is talking (an interim transcription is open). */
    var otherSideTalking = false
    var lastCallId: String? = null

    var llmConversation: Conversation? = null
    val llmCallback = ConversationHandler(this)

    /** Sentences waiting for their audio or their turn, in the order they were asked for. */
    @JvmField val audioRequestQueue = ArrayList<PendingSayRequest>()
    var lastRequest: PendingSayRequest? = null
    val fetchingRequest = AtomicBoolean(false)
    var hangupPending = false
    private var requestPosition = 0

    /** A voice stream fed with the reply text as it comes; null while speech is made per sentence. */
    var audioPipe: ElevenLabsWebsocketClient? = null
    var micTranscriber: SpeechToText? = null

    /** Local playback of the spoken audio, for the user to hear. */
    var audioTrack: AudioTrack? = null

    val ringtoneLazy: Lazy<Ringtone> = lazy {
        RingtoneManager.getRingtone(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
    }

    private var watchdog: Timer? = null

    fun isAutoReplyEnabled(): Boolean = app.getBooleanPref("auto_reply", false)

    fun isCallConnected(): Boolean = currentCall?.isConnected() == true

    /**
     * Places a call after the subscription check. With a context the prompt is built first and the
     * assistant answers on the call; without one it is a plain call.
     */
    fun startOutgoingCall(number: String, context: String?, language: String?) {
        app.logEvent("call_start", null)
        val languageRef = Ref.ObjectRef<String>()
        languageRef.element = language ?: app.getStringPref("language", "en-US") ?: "en-US"
        app.appSettings.checkSubscription(CallbackDispatcher2(this, context, number, languageRef))
    }

    /** Dials number with a fresh Twilio access token. */
    fun dispatchNumber(number: String, language: String?) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        user.getIdToken(false).addOnCompleteListener(TwilioTokenCallback(app.voypClient) { token ->
            if (token == null) {
                app.showToast(R.string.error_dispatch)
            } else {
                // Subscribers may call with their own caller id.
                app.appSettings.checkSubscription(
                    ConnectCallAction(token as String, twilioManager, number, language, CallStartLambda(this, language ?: "", number))
                )
            }
        })
    }

    /** Answers the ringing call once its prompt is ready. */
    fun answerCall() {
        stopRinging()
        val call = currentCall ?: return
        val language = app.getStringPref("language", "en-US") ?: "en-US"
        greetingText = call.greeting
        app.voypClient.buildPrompt(call.number ?: "", call.greeting ?: "", language, true, CallSetupLambda(this, call, language, 0))
    }

    fun acceptTwilioCall(call: ActiveCall, language: String) {
        val twilioCall = call as TwilioCall
        app.logEvent("twilio_accept", null)
        twilioCall.call = twilioCall.invite?.accept(app, twilioManager)
        twilioCall.invite = null
        CallSetupLambda(this, call, language, 1).invoke(call)
    }

    fun showIncomingCallNotification(number: String) {
        val intent = Intent(app, IncomingCallActivity::class.java)
            .putExtra("number", number)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val screen = PendingIntent.getActivity(app, 0, intent, flags)
        val answer = PendingIntent.getActivity(app, 1, Intent(intent).putExtra("answer", true), flags)
        val reject = PendingIntent.getActivity(app, 2, Intent(intent).putExtra("reject", true), flags)
        val notification = NotificationCompat.Builder(app, "incoming_call")
            .setSmallIcon(R.drawable.ic_call_received_24dp)
            .setContentTitle(app.getString(R.string.incoming_call_title))
            .setContentText(app.formatPhoneNumber(number))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(screen)
            .setFullScreenIntent(screen, true)
            .addAction(0, app.getString(R.string.incoming_call_answer), answer)
            .addAction(0, app.getString(R.string.incoming_call_reject), reject)
            .setOngoing(true)
            .build()
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(0, notification)
        try {
            ringtoneLazy.value.play()
        } catch (e: Exception) {
            app.logError(e)
        }
    }

    private fun stopRinging() {
        try {
            ringtoneLazy.value.stop()
        } catch (e: Exception) {
            app.logError(e)
        }
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(0)
    }

    /** Queues text to be spoken on the call; callback gets the audio (null when it failed). */
    fun speakText(text: CharSequence, id: String, callback: (ByteArray?) -> Unit) {
        val request: PendingSayRequest
        synchronized(this) {
            request = PendingSayRequest(requestPosition++, text, id)
            audioRequestQueue.add(request)
        }
        val language = currentCall?.language ?: app.getStringPref("language", "en-US") ?: "en-US"
        val voice = currentCall?.voice ?: app.getStringPref("voice", null) ?: ""
        val done = BranchingLambda(callback, request, text, this, app.getString(R.string.error_say), voice)
        synthesizeSpeech(text.toString(), language, voice) { audio -> done(audio) }
    }

    fun synthesizeSpeech(text: String, language: String, voice: String, callback: (ByteArray?) -> Unit) {
        app.ttsVoiceManager.speak(text, language, voice, callback)
    }

    fun fetchVoicesForLanguage(language: String, callback: (List<TtsVoice>) -> Unit) {
        app.ttsVoiceManager.loadVoicesForLanguage(language, callback)
    }

    /** Plays the next queued sentence, unless one is being fetched already. */
    fun fetchNextRequest() {
        if (fetchingRequest.getAndSet(true)) return
        MainScope().launch { audioQueueDrainer(this@CallManager, Ref.IntRef()) }
    }

    /** Plays 16-bit mono audio at the line's rate on the phone itself. */
    fun playAudioBytes(bytes: ByteArray) {
        stopAudioTrack()
        try {
            val track = AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setAudioFormat(
                    AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(twilioManager.getCaptureSampleRate())
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()
                )
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(Math.max(bytes.size, 2))
                .build()
            track.write(bytes, 0, bytes.size)
            track.play()
            audioTrack = track
        } catch (e: Exception) {
            app.logError(e)
        }
    }

    fun stopAudioTrack() {
        val track = audioTrack ?: return
        audioTrack = null
        try {
            track.stop()
            track.release()
        } catch (e: Exception) {
            Log.w("VoypPhone", "Error stopping audio track", e)
        }
    }

    /** Shows (or updates) a message of this side on the call screen, which keeps the transcript. */
    fun showMessageOnScreen(text: String, id: String, isFinal: Boolean) {
        val activity = callScreen as CallActivity? ?: return
        activity.runOnUiThread(SendMessageRunnable(activity, text, id, isFinal, 0))
    }

    fun sendDigits(digits: String) {
        app.logEvent("call_digits", null)
        (currentCall as? TwilioCall)?.call?.sendDigits(digits)
    }

    /**
     * Asks the conversation for the assistant's next turn. A voice whose engine streams gets an
     * audio pipe first: the reply text goes into it and its audio down the line as it comes.
     */
    fun startAudioPipe() {
        val conversation = llmConversation ?: return
        if (audioPipe?.isConnected() == true) {
            llmCallback.generation = countUnsentMessages(this)
            conversation.getResponse()
            return
        }
        val voice = currentCall?.voice ?: app.getStringPref("voice", null) ?: ""
        val onPipe = { pipe: Any?, audio: Any? ->
            audioPipe = pipe as ElevenLabsWebsocketClient?
            if (audio != null) {
                val device = twilioManager.audioDevice
                device.silent = false
                device.setStream(audio as InputStream)
                device.restartAudioDevice(false)
            }
            llmCallback.generation = countUnsentMessages(this)
            conversation.getResponse()
        }
        val pick = PreferenceActionLambda(app.ttsVoiceManager, 11, onPipe, voice)
        app.ttsVoiceManager.resolveVoiceAsync(voice) { pick(it) }
    }

    /** Hangs up once everything queued has been said. */
    fun hangUp() {
        hangupPending = true
        if (audioRequestQueue.isEmpty() && !twilioManager.isPlaying()) hangUpCall()
    }

    fun hangUpCall() {
        hangupPending = false
        currentCall?.let { twilioManager.disconnect(it) }
    }

    private fun startConversation() {
        val conversation: Conversation = when (getRemoteString("llm_conversation")) {
            "claude" -> ClaudeConversation(app)
            "gemini" -> GeminiConversation(app)
            "mistral" -> MistralConversation(app)
            else -> OpenAiConversation(app)
        }
        conversation.setSystemPrompt(systemPrompt)
        conversation.setListener(llmCallback)
        llmConversation = conversation
    }

    private fun endCall(call: TwilioCall) {
        watchdog?.cancel()
        watchdog = null
        micTranscriber?.stopRecognition()
        micTranscriber = null
        synchronized(this) {
            audioRequestQueue.clear()
            lastRequest = null
        }
        hangupPending = false
        stopAudioTrack()
        audioPipe?.close()
        audioPipe = null
        llmConversation?.setListener(null)
        llmConversation = null
        if (currentCall == call) currentCall = null
    }

    override fun onCallRinging(call: TwilioCall) {
        app.logEvent("call_incoming", null)
        currentCall = call
        showIncomingCallNotification(call.number ?: "")
        callListener?.onCallRinging(call)
    }

    override fun onCallFailure(call: TwilioCall, throwable: Throwable?) {
        stopRinging()
        if (currentCall == call) currentCall = null
        callListener?.onCallFailure(call, throwable)
    }

    override fun onCallConnecting(call: TwilioCall) {
        callListener?.onCallConnecting(call)
    }

    override fun onCallConnected(call: TwilioCall) {
        // A reconnect reports connected again; the call is set up on the first one only.
        if (call.started == null) {
            call.started = Date()
            startConversation()
            watchdog = Timer().also { it.schedule(AudioDeviceWatchdogTask(this), 1000L, 1000L) }
            if (isAutoReplyEnabled()) {
                val greeting = call.greeting
                if (call.incoming == true && !greeting.isNullOrBlank()) {
                    val id = UUID.randomUUID().toString()
                    speakText(greeting, id, CallSetupLambda(this, call, id, 2))
                } else {
                    MainScope().launch { initialSpeechCoroutine(3000L, this@CallManager) }
                }
            }
        }
        callListener?.onCallConnected(call)
    }

    override fun onCallConnectFailure(call: TwilioCall, throwable: Throwable?) {
        app.showToast(R.string.error_dispatch)
        endCall(call)
        callListener?.onCallConnectFailure(call, throwable)
    }

    override fun onCallReconnectFailure(call: TwilioCall, throwable: Throwable?) {
        callListener?.onCallReconnectFailure(call, throwable)
    }

    override fun onCallDisconnected(call: TwilioCall) {
        val callId = call.getOriginalCallId()
        endCall(call)
        // The transcript is posted to the call history.
        if (callId != null && call.started != null) {
            MainScope().launch { callRequestSender(this@CallManager, callId, call) }
        }
        callListener?.onCallDisconnected(call)
    }

    override fun onCallCancelled() {
        callListener?.onCallCancelled()
    }

    override fun onAudioReceived(value: ByteArray) {
        micTranscriber?.sendAudio(value)
        callListener?.onAudioReceived(value)
    }

    override fun onSayAudioReady(value: ByteArray) {
        callListener?.onSayAudioReady(value)
    }

    override fun onMuteChanged(muted: Boolean) {
        MainScope().launch(block = NotifyFlagContinuation(this, muted, null) as suspend CoroutineScope.() -> Unit)
        // The device went silent: the sentence is over, so the next one may play, or the call
        // ends when a hang-up waits for it.
        if (muted && (audioRequestQueue.isNotEmpty() || hangupPending) && isCallConnected()) fetchNextRequest()
    }

    companion object {
        /** Said while the user is asked for help; each takes the user's name. */
        @JvmField
        val FALLBACK_MESSAGE_IDS = listOf(
            R.string.copilot_fallback_1, R.string.copilot_fallback_2, R.string.copilot_fallback_3,
        )

        /**
         * How many messages the other side has said; a reply asked for at one count is stale once
         * the count changes.
         */
        @JvmStatic
        fun countUnsentMessages(manager: CallManager): Int = manager.conversationMessages.count { !it.sent }
    }
}
