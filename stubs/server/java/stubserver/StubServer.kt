// Stand-in for every server the app talks to: its own backend (/api/...), and plain stand-ins for
// the LLM, TTS, speech, translation and speed-test services. One program on 127.0.0.1, in memory,
// seeded from stubserver/seed.json. Started by the tests and by README's start command; `main`
// starts it alone (port as the first argument, default 8787). HTTP and websockets are served by
// okhttp's MockWebServer with this program's own dispatcher.
package stubserver

import java.net.InetAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubServer private constructor(private val http: MockWebServer) {
    val port: Int get() = http.port
    val url: String get() = "http://127.0.0.1:$port"
    val backend = Backend(seed)
    /** Google Cloud Speech, Text-to-Speech and Vertex AI stand-ins (gRPC, plaintext). */
    val grpc: io.grpc.Server = GrpcStandIns.start()
    val grpcEndpoint: String get() = "127.0.0.1:${grpc.port}"

    fun stop() {
        http.shutdown()
        grpc.shutdownNow()
    }

    /** One request as the routes see it; a route answers with send, json, text or webSocket. */
    class Call(val request: RecordedRequest) {
        val method: String = request.method ?: "GET"
        val path: String = request.requestUrl?.encodedPath ?: "/"
        val query: Map<String, String> = (request.requestUrl?.encodedQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: ByteArray = request.body.readByteArray()
        val text: String get() = String(body, Charsets.UTF_8)
        val json: JsonObject get() = Json.parseToJsonElement(text).jsonObject
        var response = MockResponse().setResponseCode(404)
        fun header(name: String): String? = request.getHeader(name)

        fun send(status: Int, bytes: ByteArray, type: String) {
            response = MockResponse().setResponseCode(status).setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        }
        fun json(element: JsonElement, status: Int = 200) = send(status, element.toString().toByteArray(), "application/json")
        fun text(s: String, status: Int = 200, type: String = "text/plain") = send(status, s.toByteArray(), type)
        fun webSocket(listener: WebSocketListener) {
            response = MockResponse().withWebSocketUpgrade(listener)
        }
    }

    companion object {
        val seed: JsonObject by lazy {
            val stream = StubServer::class.java.getResourceAsStream("/stubserver/seed.json")
                ?: error("stubserver/seed.json is missing from the class path")
            Json.parseToJsonElement(stream.reader().readText()).jsonObject
        }

        fun start(port: Int = 0): StubServer {
            val http = MockWebServer()
            val server = StubServer(http)
            val llm = LlmStandIns()
            val media = MediaStandIns(server)
            http.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val call = Call(request)
                    try {
                        when {
                            call.path.startsWith("/api/") -> server.backend.handle(call)
                            llm.handles(call) -> llm.handle(call)
                            media.handles(call) -> media.handle(call)
                            else -> call.text("no route ${call.method} ${call.path}", 404)
                        }
                    } catch (e: Exception) {
                        call.text("stand-in error: $e", 500)
                    }
                    return call.response
                }
            }
            http.start(InetAddress.getByName("127.0.0.1"), port)
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8787)
            println("stand-in server on ${server.url}, gRPC on ${server.grpcEndpoint}")
            Thread.currentThread().join()
        }
    }
}
