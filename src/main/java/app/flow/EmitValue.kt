/*
 * Suspends until the given collector has accepted the single value.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector

suspend fun emitValue(
    collector: FlowCollector<Any?>,
    value: Any?
) {
    collector.emit(value)
}
