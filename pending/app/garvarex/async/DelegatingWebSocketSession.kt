package app.garvarex.async

import httpclient.ClientCall

import io.ktor.websocket.Q_2
import io.ktor.websocket.d

/**
 * WebSocket session that forwards every member to the wrapped session.
 */
class DelegatingWebSocketSession(
    call: ClientCall,
    delegate: d
) : Q_2, d by delegate
