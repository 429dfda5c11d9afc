// Plain gRPC stand-ins for the Google Cloud services the app's client libraries call: Speech-to-Text
// v1 streaming recognition, Text-to-Speech v1 (synthesis and the voice list) and Vertex AI
// generateContent (plain and streaming). Served in plaintext on 127.0.0.1.
package stubserver

import com.google.cloud.speech.v1.SpeechRecognitionAlternative
import com.google.cloud.speech.v1.StreamingRecognitionResult
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.cloud.texttospeech.v1.ListVoicesRequest
import com.google.cloud.texttospeech.v1.ListVoicesResponse
import com.google.cloud.texttospeech.v1.SsmlVoiceGender
import com.google.cloud.texttospeech.v1.SynthesizeSpeechRequest
import com.google.cloud.texttospeech.v1.SynthesizeSpeechResponse
import com.google.cloud.texttospeech.v1.Voice
import com.google.cloud.vertexai.api.Candidate
import com.google.cloud.vertexai.api.Content
import com.google.cloud.vertexai.api.FunctionCall
import com.google.cloud.vertexai.api.GenerateContentRequest
import com.google.cloud.vertexai.api.GenerateContentResponse
import com.google.cloud.vertexai.api.Part
import com.google.protobuf.ByteString
import com.google.protobuf.Message
import com.google.protobuf.Struct
import com.google.protobuf.Value
import io.grpc.MethodDescriptor
import io.grpc.Server
import io.grpc.ServerServiceDefinition
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.protobuf.ProtoUtils
import io.grpc.stub.ServerCalls
import io.grpc.stub.StreamObserver
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

object GrpcStandIns {
    private fun <Q : Message, R : Message> method(
        service: String, name: String, type: MethodDescriptor.MethodType, request: Q, response: R
    ): MethodDescriptor<Q, R> = MethodDescriptor.newBuilder<Q, R>()
        .setType(type).setFullMethodName(MethodDescriptor.generateFullMethodName(service, name))
        .setRequestMarshaller(ProtoUtils.marshaller(request)).setResponseMarshaller(ProtoUtils.marshaller(response)).build()

    fun start(port: Int = 0): Server = NettyServerBuilder.forAddress(InetSocketAddress("127.0.0.1", port))
        .addService(speech()).addService(textToSpeech()).addService(vertex()).build().start()

    private fun speech(): ServerServiceDefinition {
        val recognize = method("google.cloud.speech.v1.Speech", "StreamingRecognize", MethodDescriptor.MethodType.BIDI_STREAMING,
            StreamingRecognizeRequest.getDefaultInstance(), StreamingRecognizeResponse.getDefaultInstance())
        return ServerServiceDefinition.builder("google.cloud.speech.v1.Speech")
            .addMethod(recognize, ServerCalls.asyncBidiStreamingCall { responses -> Recognizer(responses) }).build()
    }

    /** Hears the audio as it comes: interim results while sound goes on, a final one after 500 ms of silence or at the end. */
    private class Recognizer(val responses: StreamObserver<StreamingRecognizeResponse>) : StreamObserver<StreamingRecognizeRequest> {
        var sampleRate = 16000
        val utterance = ByteArrayOutputStream()
        var silentMillis = 0L

        fun send(final: Boolean) {
            val text = Audio.transcript(utterance.toByteArray(), sampleRate)
            if (text.isEmpty()) return
            // Interim results here carry stability 0.5 and every result a fixed confidence of 0.9,
            // while the real Speech service fills confidence only on final results and stability
            // only on interim ones.
            responses.onNext(StreamingRecognizeResponse.newBuilder().addResults(StreamingRecognitionResult.newBuilder()
                .setIsFinal(final).setStability(if (final) 1f else 0.5f)
                .addAlternatives(SpeechRecognitionAlternative.newBuilder().setTranscript(text).setConfidence(0.9f))).build())
            if (final) utterance.reset()
        }

        override fun onNext(request: StreamingRecognizeRequest) {
            if (request.hasStreamingConfig()) {
                request.streamingConfig.config.sampleRateHertz.takeIf { it > 0 }?.let { sampleRate = it }
                return
            }
            val chunk = request.audioContent.toByteArray()
            val voiced = Audio.voicedMillis(chunk, sampleRate)
            if (voiced > 0) {
                utterance.write(chunk); silentMillis = 0; send(false)
            } else if (utterance.size() > 0) {
                silentMillis += chunk.size * 500L / sampleRate
                if (silentMillis >= 500) send(true)
            }
        }

        override fun onError(t: Throwable) {}

        override fun onCompleted() {
            send(true)
            responses.onCompleted()
        }
    }

    private fun textToSpeech(): ServerServiceDefinition {
        val service = "google.cloud.texttospeech.v1.TextToSpeech"
        val synthesize = method(service, "SynthesizeSpeech", MethodDescriptor.MethodType.UNARY,
            SynthesizeSpeechRequest.getDefaultInstance(), SynthesizeSpeechResponse.getDefaultInstance())
        val list = method(service, "ListVoices", MethodDescriptor.MethodType.UNARY,
            ListVoicesRequest.getDefaultInstance(), ListVoicesResponse.getDefaultInstance())
        return ServerServiceDefinition.builder(service)
            .addMethod(synthesize, ServerCalls.asyncUnaryCall { request, response ->
                val rate = request.audioConfig.sampleRateHertz.takeIf { it > 0 } ?: 24000
                // SSML tags are stripped and only their text is spoken, so breaks, prosody and
                // say-as have no effect, unlike the real service, which applies them.
                val text = if (request.input.hasSsml()) request.input.ssml.replace(Regex("<[^>]*>"), "") else request.input.text
                // LINEAR16 carries a WAV header, as the real service sends it.
                response.onNext(SynthesizeSpeechResponse.newBuilder().setAudioContent(ByteString.copyFrom(Audio.speech(text, rate))).build())
                response.onCompleted()
            })
            .addMethod(list, ServerCalls.asyncUnaryCall { request, response ->
                val voices = VOICES.filter { request.languageCode.isEmpty() || it.first.startsWith(request.languageCode) }.map { (language, name, gender) ->
                    Voice.newBuilder().addLanguageCodes(language).setName(name).setSsmlGender(gender).setNaturalSampleRateHertz(24000).build()
                }
                response.onNext(ListVoicesResponse.newBuilder().addAllVoices(voices).build())
                response.onCompleted()
            }).build()
    }

    private val VOICES = listOf(
        Triple("en-US", "en-US-Standard-B", SsmlVoiceGender.MALE), Triple("en-US", "en-US-Standard-C", SsmlVoiceGender.FEMALE),
        Triple("fr-FR", "fr-FR-Standard-A", SsmlVoiceGender.FEMALE), Triple("de-DE", "de-DE-Standard-B", SsmlVoiceGender.MALE),
    )

    private fun vertex(): ServerServiceDefinition {
        val service = "google.cloud.aiplatform.v1.PredictionService"
        val generate = method(service, "GenerateContent", MethodDescriptor.MethodType.UNARY,
            GenerateContentRequest.getDefaultInstance(), GenerateContentResponse.getDefaultInstance())
        val stream = method(service, "StreamGenerateContent", MethodDescriptor.MethodType.SERVER_STREAMING,
            GenerateContentRequest.getDefaultInstance(), GenerateContentResponse.getDefaultInstance())
        return ServerServiceDefinition.builder(service)
            .addMethod(generate, ServerCalls.asyncUnaryCall { request, response -> response.onNext(generate(request)); response.onCompleted() })
            .addMethod(stream, ServerCalls.asyncServerStreamingCall { request, response -> response.onNext(generate(request)); response.onCompleted() })
            .build()
    }

    private fun generate(request: GenerateContentRequest): GenerateContentResponse {
        val text = request.contentsList.lastOrNull { it.role == "user" }?.partsList?.filter { it.hasText() }?.joinToString(" ") { it.text }
        val tools = request.toolsList.flatMap { it.functionDeclarationsList }
            .map { LlmStandIns.Tool(it.name, it.parameters.propertiesMap.mapValues { (_, p) -> p.type.name.lowercase() }) }
        // A conversation that ends with a function's response is answered from it.
        val result = request.contentsList.lastOrNull()?.partsList?.filter { it.hasFunctionResponse() }?.takeIf { it.isNotEmpty() }
            ?.joinToString(" ") { p -> p.functionResponse.response.fieldsMap.values.joinToString(" ") { it.stringValue } }
        val call = if (result == null) LlmStandIns.toolCall(text, tools) else null
        val part = if (result != null) Part.newBuilder().setText(LlmStandIns.resultReply(result)).build()
        else if (call == null) Part.newBuilder().setText(LlmStandIns.reply(text)).build() else {
            val args = Struct.newBuilder()
            // Every argument becomes a string Value, so a number the tool declares arrives as text
            // such as "5", unlike Vertex AI, whose function-call args keep their JSON types.
            call.arguments.forEach { (k, v) -> args.putFields(k, Value.newBuilder().setStringValue(v.toString().trim('"')).build()) }
            Part.newBuilder().setFunctionCall(FunctionCall.newBuilder().setName(call.name).setArgs(args)).build()
        }
        return GenerateContentResponse.newBuilder().addCandidates(Candidate.newBuilder()
            .setContent(Content.newBuilder().setRole("model").addParts(part)).setFinishReason(Candidate.FinishReason.STOP)).build()
    }
}
