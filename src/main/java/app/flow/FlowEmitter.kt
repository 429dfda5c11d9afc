package app.flow

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowEmitter(
    context: FlowCollector<Any?>,
    value: Any?
) {
    // Suspends until the collector takes the value; exceptions from emit reach the caller.
    context.emit(value)
}
