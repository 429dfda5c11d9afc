/*
 * Only accept, log and toString read the variant. Run, apply and test behave the same for every
 * instance: run does nothing, apply returns its input, and test accepts everything.
 */
package app.rx.actions

import io.ktor.client.plugins.logging.Logger
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.plugins.RxJavaPlugins

/**
 * Shared no-op implementation; [variant] selects how accept, log and toString behave.
 */
class RxNoOp(val variant: Int) : Logger, Action, Consumer<Any?>, Function<Any?, Any?>, Predicate<Any?> {

    override fun accept(value: Any?) {
        when (variant) {
            // Variant 4 swallows the value. Every other variant treats it as an error and hands it
            // to the global RxJava error hook, wrapped as not-implemented.
            4 -> {}
            else -> RxJavaPlugins.onError(OnErrorNotImplementedException(value as Throwable))
        }
    }

    override fun apply(value: Any): Any? = value

    override fun log(message: String) {
        when (variant) {
            // Variant 1 discards log lines. Other variants print them to standard output, prefixed
            // with HttpClient.
            1 -> {}
            else -> println("HttpClient: $message")
        }
    }

    override fun run() {}

    override fun test(value: Any) = true

    /**
     * Variants 3, 4 and 5 report a fixed name. Any other variant falls back to the default object
     * string.
     */
    override fun toString(): String = when (variant) {
        3 -> "EmptyAction"
        4 -> "EmptyConsumer"
        5 -> "IdentityFunction"
        else -> super.toString()
    }
}
