package app.flow

import flows.ValueCollector

suspend fun FlowEmitter(
    context: ValueCollector<Any?>,
    value: Any?
) {
    // Suspends until the collector takes the value; exceptions from emit reach the caller.
    context.emit(value)
}
