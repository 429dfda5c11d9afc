/*
 * Supplies a request block that only checks its argument is an HttpRequestBuilder and returns
 * Unit; INSTANCE is shared.
 */
package app.garvarex.async

import kotlin.jvm.internal.Lambda

import io.ktor.client.request.HttpRequestBuilder

/**
 * No-op WebSocket request configuration block.
 */
class NoOpWebSocketBlock(arity: Int) : Lambda<Any?>(arity), (Any?) -> Any? {
    override fun invoke(builder: Any?): Any? {
        builder as HttpRequestBuilder
        return Unit
    }

    companion object {
        @JvmField
        val INSTANCE = NoOpWebSocketBlock(1)
    }
}
