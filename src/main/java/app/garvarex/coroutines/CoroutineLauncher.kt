package app.garvarex.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * launch with its defaults spelled out: a null context or start takes the default, and block is a
 * suspend lambda taking the scope (a Kotlin suspend function or a Java SuspendLambda).
 */
object CoroutineLauncher {
    fun scope(): CoroutineScope = MainScope()

    fun mainScope(): CoroutineScope = MainScope()

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: Any, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block as suspend CoroutineScope.() -> Unit)
}
