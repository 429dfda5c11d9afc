package app.flow

import channels.OverflowStrategy
import flows.SharedBufferFlow
import flows.ValueFlow

class CounterStateFlow(
    replay: Int,
    extraBufferCapacity: Int,
    onBufferOverflow: OverflowStrategy
) : SharedBufferFlow<Int>(replay, extraBufferCapacity, onBufferOverflow), ValueFlow<Int> {

    // Last value held in the ring buffer
    override val value: Int
        get() {
            synchronized(this) {
                val buf = this.buffer!!
                // Index of the newest slot, wrapped by masking, so the buffer length must be a
                // power of two. With head 6, size 4, length 8: 9 and 7 = slot 1.
                return (buf[(startIndex + (headIndex() + bufferSize - startIndex).toInt() - 1L).toInt() and buf.size - 1] as Number).toInt()
            }
        }

    fun addValue(delta: Int) {
        // Read and emit happen under one lock, so concurrent addValue calls never lose a delta.
        synchronized(this) {
            val buf = this.buffer!!
            emitValue((buf[(startIndex + (headIndex() + bufferSize - startIndex).toInt() - 1L).toInt() and buf.size - 1] as Number).toInt() + delta)
        }
    }
}
