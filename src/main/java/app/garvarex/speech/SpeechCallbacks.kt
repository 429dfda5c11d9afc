@file:Suppress("UNCHECKED_CAST")

package app.garvarex.speech

import app.garvarex.callbacks.LambdaDispatcher
import app.garvarex.callbacks.PreferenceActionLambda
import app.garvarex.data.model.FunctionCallRequest
import app.garvarex.data2.TtsVoice
import com.google.cloud.texttospeech.v1.TextToSpeechSettings
import kotlinx.coroutines.CoroutineScope
import o.ConversationResult

// The callbacks and coroutine bodies the speech classes hand around, under the names they use.
// The coroutine bodies are this package's Java continuations; the callbacks are shared lambdas.

/** Posts the provider's language list as it stands when the coroutine runs. */
fun providerLanguagesCoroutine(callback: (List<String>) -> Unit, provider: GoogleSpeechProvider) =
    CollectContinuation(callback, provider, null) as suspend CoroutineScope.() -> Unit

fun emitVoicesCoroutine(callback: (List<TtsVoice>) -> Unit, voices: List<TtsVoice>) =
    ListEmitContinuation(callback, voices, null) as suspend CoroutineScope.() -> Unit

/** Once the languages are in, answers with the provider's voices for language. */
fun toVoiceListLambda(callback: (List<TtsVoice>) -> Unit, provider: GoogleSpeechProvider, language: String): (List<String>) -> Unit =
    PreferenceActionLambda(callback, 10, provider, language)

/** Builds the TTS client from the settings and lists its voices on the IO dispatcher. */
fun listVoicesLambda(callback: (List<String>) -> Unit, provider: GoogleSpeechProvider): (TextToSpeechSettings) -> Unit =
    LambdaDispatcher(24, callback, provider)

fun synthesizeTask(text: String, voice: String, language: String, provider: GoogleSpeechProvider, callback: (ByteArray?) -> Unit) =
    SpeechSynthesisTask(text, voice, language, provider, callback)

/** A failed listing leaves the provider empty, so the next request lists the voices again. */
fun clearVoicesCoroutine(provider: GoogleSpeechProvider): suspend CoroutineScope.() -> Unit = {
    synchronized(provider) {
        provider.languages.clear()
        provider.voices.clear()
    }
}

fun emitLanguagesCoroutine(callback: (List<String>) -> Unit, languages: List<String>) =
    ListEmitContinuation(callback, languages, null) as suspend CoroutineScope.() -> Unit

/** The locales the provider has voice names for, offered when the voice list can't be had. */
val defaultLanguageCodes = listOf("en-US", "en-GB", "pt-PT", "pt-BR", "it-IT", "fr-FR", "de-DE", "nl-NL", "nl-BE", "es-ES", "es-US")

/** The collected language tags, as a list. */
fun <T> setToListCoroutine(callback: (List<T>) -> Unit, target: Set<T>) =
    SetToListContinuation(callback, target, null) as suspend CoroutineScope.() -> Unit

/** The collected voices, sorted by voice id. */
fun <T> sortedListCoroutine(callback: (List<T>) -> Unit, target: Set<T>) =
    SortedListContinuation(callback, target, null) as suspend CoroutineScope.() -> Unit

fun handleGeminiResponse(request: FunctionCallRequest?, text: String?, builder: StringBuilder, conversation: GeminiConversation, result: ConversationResult?) =
    GeminiResponseHandler(request, text, builder, conversation, result).handle()

/** Hands the error to the conversation's listener; with none it is dropped. */
fun reportError(conversation: GeminiConversation, error: Throwable) {
    conversation.listener?.onError(error)
}
