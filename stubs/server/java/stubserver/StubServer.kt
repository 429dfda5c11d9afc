// Stand-in for every server the app talks to: its own backend (/api/...), and plain stand-ins for
// the LLM, TTS, speech, translation and speed-test services. One program on 127.0.0.1, in memory,
// seeded from stubserver/seed.json. Started by the tests and by README's start command; `main`
// starts it alone (port as the first argument, default 8787).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class StubServer private constructor(val http: HttpServer) {
    val port: Int get() = http.address.port
    val url: String get() = "http://127.0.0.1:$port"
    val backend = Backend(seed)
    /** Google Cloud Speech, Text-to-Speech and Vertex AI stand-ins (gRPC, plaintext). */
    val grpc: io.grpc.Server = GrpcStandIns.start()
    val grpcEndpoint: String get() = "127.0.0.1:${grpc.port}"

    fun stop() {
        http.stop(0)
        grpc.shutdownNow()
    }

    /** One request as the routes see it. */
    class Call(val exchange: HttpExchange) {
        val method: String = exchange.requestMethod
        val path: String = exchange.requestURI.rawPath
        val query: Map<String, String> = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body: ByteArray = exchange.requestBody.readBytes()
        val text: String get() = String(body, Charsets.UTF_8)
        val json: JsonObject get() = Json.parseToJsonElement(text).jsonObject
        fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

        fun send(status: Int, bytes: ByteArray, type: String) {
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        fun json(element: JsonElement, status: Int = 200) = send(status, element.toString().toByteArray(), "application/json")
        fun text(s: String, status: Int = 200, type: String = "text/plain") = send(status, s.toByteArray(), type)
    }

    companion object {
        val seed: JsonObject by lazy {
            val stream = StubServer::class.java.getResourceAsStream("/stubserver/seed.json")
                ?: error("stubserver/seed.json is missing from the class path")
            Json.parseToJsonElement(stream.reader().readText()).jsonObject
        }

        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val server = StubServer(http)
            val llm = LlmStandIns()
            val media = MediaStandIns(server)
            http.createContext("/") { exchange ->
                val call = Call(exchange)
                try {
                    when {
                        call.path.startsWith("/api/") -> server.backend.handle(call)
                        llm.handles(call) -> llm.handle(call)
                        media.handles(call) -> media.handle(call)
                        else -> call.text("no route ${call.method} ${call.path}", 404)
                    }
                } catch (e: Exception) {
                    call.text("stand-in error: $e", 500)
                } finally {
                    exchange.close()
                }
            }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            http.start()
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
