/*
 * Collects results from several speech engines into one shared set and hands them to callback on
 * the main dispatcher once every expected reply has arrived. Mode 1 receives the engine list,
 * counts the engines and starts each engine's language load with a mode-0 collector sharing the
 * same set and counters. Modes 0 and 2 each add one reply's items and fire when the reply count
 * equals the expected total. Mode 0 then launches setToListCoroutine and mode 2 launches
 * sortedListCoroutine.
 */
package app.garvarex.speech

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ProviderCountCollector<T> private constructor(
    private val mode: Int,
    private val count: Ref.IntRef,
    private val total: Ref.IntRef,
    private val collected: MutableSet<T>,
    private val callback: (List<T>) -> Unit
) : (List<*>) -> Unit {

    /**
     * All three constructors take the same types and differ only in argument order, which alone
     * selects modes 0, 1 and 2.
     */
    constructor(
        count: Ref.IntRef,
        collected: MutableSet<T>,
        total: Ref.IntRef,
        callback: (List<T>) -> Unit
    ) : this(0, count, total, collected, callback)

    constructor(
        count: Ref.IntRef,
        total: Ref.IntRef,
        collected: MutableSet<T>,
        callback: (List<T>) -> Unit
    ) : this(1, count, total, collected, callback)

    constructor(
        collected: MutableSet<T>,
        count: Ref.IntRef,
        total: Ref.IntRef,
        callback: (List<T>) -> Unit
    ) : this(2, count, total, collected, callback)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: List<*>) {
        when (mode) {
            0 -> {
                count.element++
                collected.addAll(value as List<T>)
                if (total.element == count.element) {
                    MainScope().launch(
                        Dispatchers.Main,
                        block = setToListCoroutine(
                            callback = callback,
                            target = collected
                        )
                    )
                }
            }

            // The child is built with total and count swapped, so it increments the outer total
            // per reply and compares it with the outer count. With engines A and B, count becomes
            // 2; A's reply makes total 1, B's makes it 2, and the callback launches. An empty
            // engine list never launches it, and a reply delivered before the loop ends is
            // compared against the partial count.
            1 -> {
                val engines = value as List<SpeechEngine>
                // The number of providers counted here becomes the total each per-provider collector waits for
                engines.forEach { engine ->
                    count.element++
                    engine.loadLanguages(
                        ProviderCountCollector(
                            total,
                            collected,
                            count,
                            callback
                        )
                    )
                }
            }

            else -> {
                collected.addAll(value as List<T>)
                if (++count.element == total.element) {
                    MainScope().launch(
                        Dispatchers.Main,
                        block = sortedListCoroutine(
                            callback = callback,
                            target = collected
                        )
                    )
                }
            }
        }
    }
}
