package app.claude

import o.Cancellable
import kotlin.jvm.internal.Ref.BooleanRef

internal class CancelHandler (private val cancelled: BooleanRef) : Cancellable {
    /** The streamers pass a kind; every kind cancels alike. */
    constructor(cancelled: BooleanRef, kind: Int) : this(cancelled)

    override fun cancel() {
        // Speech loops check this shared flag after every chunk.
        cancelled.element = true
    }
}
