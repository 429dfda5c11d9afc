package app.garvarex.channel

import io.ktor.utils.io.N_2
import io.ktor.utils.io.P_2

import W2.j_2
import U2.f
import e3.n_2
import V2.a_2
import a5.d

// Suspending block that copies the scope's channel into the captured one.
class ChannelReadLoop(private val channel: N_2, completion: f) :
    j_2(2, completion), n_2<P_2, f, Any?> {

    /**
     * Each call builds a fresh instance that holds the frame in data, so its state always starts
     * at 0.
     */
    override fun create(value: Any?, completion: f): f {
        val instance = ChannelReadLoop(channel, completion)
        instance.data = value
        return instance
    }

    override fun invoke(p1: P_2, completion: f): Any? {
        return (create(p1, completion) as ChannelReadLoop).invokeSuspend(Unit)
    }

    private var state: Int = 0
    private var data: Any? = null

    override fun invokeSuspend(o: Any?): Any? {
        val COROUTINE_SUSPENDED = a_2.COROUTINE_SUSPENDED

        when (state) {
            0 -> {
                d.A0(o)

                val frame = data as P_2
                val src = frame.a
                // state becomes 1 before the copy starts, so resuming after a suspension takes the
                // second branch.
                this.state = 1

                return if (ChannelCopier.copy(this, src, channel)
                    === COROUTINE_SUSPENDED
                ) COROUTINE_SUSPENDED else Unit
            }
            1 -> {
                d.A0(o)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        return Unit
    }
}
