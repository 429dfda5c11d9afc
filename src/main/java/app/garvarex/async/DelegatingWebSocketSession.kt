package app.garvarex.async

import io.ktor.client.call.HttpClientCall

import io.ktor.client.plugins.websocket.ClientWebSocketSession
import io.ktor.websocket.WebSocketSession

/**
 * WebSocket session that forwards every member to the wrapped session.
 */
class DelegatingWebSocketSession(
    override val call: HttpClientCall,
    delegate: WebSocketSession
) : ClientWebSocketSession, WebSocketSession by delegate
