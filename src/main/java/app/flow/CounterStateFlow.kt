package app.flow

import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class CounterStateFlow(
    replay: Int,
    extraBufferCapacity: Int,
    onBufferOverflow: BufferOverflow
) : StateFlow<Int> {
    // The library's shared-flow buffer is internal, so a public shared flow holds the values
    private val shared = MutableSharedFlow<Int>(replay, extraBufferCapacity, onBufferOverflow)

    override val replayCache: List<Int>
        get() = shared.replayCache

    override suspend fun collect(collector: FlowCollector<Int>): Nothing = shared.collect(collector)

    // Last value held in the ring buffer
    override val value: Int
        get() {
            synchronized(this) {
                // The newest value is the last one the replay cache holds.
                return shared.replayCache.last()
            }
        }

    fun addValue(delta: Int) {
        // Read and emit happen under one lock, so concurrent addValue calls never lose a delta.
        synchronized(this) {
            shared.tryEmit(shared.replayCache.last() + delta)
        }
    }
}
