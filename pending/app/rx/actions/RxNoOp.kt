package app.rx.actions

import app.http.content.Logger

/**
 * Shared no-op implementation; [variant] selects how accept, log and toString behave.
 */
class RxNoOp(val variant: Int) : Sink, Logger, x2.a_2, x2.b_2<Any?>, x2.c<Any?, Any?>, x2.d<Any?> {

    private fun ignore(item: Any?) {}

    override fun emit(value: Any?) {}

    /**
     * Variant 4 ignores the value. Every other variant casts it to Throwable, so any other type
     * throws ClassCastException.
     */
    override fun accept(value: Any?) {
        when (variant) {
            4 -> {}
            else -> a5.d.o0(v2.e(value as Throwable))
        }
    }

    override fun apply(value: Any?): Any? = value

    /**
     * Variant 1 discards messages; others print to standard output.
     */
    override fun log(message: String) {
        when (variant) {
            1 -> {}
            else -> println("HttpClient: $message")
        }
    }

    override fun run() {}

    override fun test(value: Any?) = true

    override fun toString(): String = when (variant) {
        3 -> "EmptyAction"
        4 -> "EmptyConsumer"
        5 -> "IdentityFunction"
        else -> super.toString()
    }
}
