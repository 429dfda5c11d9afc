package deserialized

import app.garvarex.data.AppSettingsProvider
import app.garvarex.ui.call.CallContextFragment
import app.garvarex.ui.call.CallCopilotFragment
import app.garvarex.ui.home.HomeFragment
import app.garvarex.util.getRemoteString
import aws.PollyTtsEngine
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.services.polly.AmazonPollyPresigningClient
import o3.F_2
import o3.I_2
import o3.J_2
import o3.K_2
import o3.L_2
import o3.M_2
import o3.N_2
import o3.q0_2
import o3.s0
import o3.u0_2
import u3.A_2
import u3.O_2
import u3.V
import u3.z_2
import x3.Q_2
import x3.T_2
import x3.w_2
import x3.y_2
import app.garvarex.coroutines.E_2
import k4.G_2
import k4.a0_2
import k4.g0_2

/**
 * Runs one deferred computation chosen by kind; each branch casts payload to its own type, so a
 * mismatched pair throws ClassCastException.
 */
class DeferredComputation(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val target = payload
        return when (kind) {
            0 -> {
                target as u_2
                val pair = target.p
                R2.v_2.x1((pair.a as g4.k_2).e.l(target.r, pair.b as Q3.f))
            }
            1 -> {
                target as C2.h_2
                H4.j_2.a(100)
            }
            2 -> {
                val engine = target as PollyTtsEngine
                val creds = engine.credentials.value as BasicAWSCredentials
                val credsProvider = StaticCredentialsProvider(creds)
                AmazonPollyPresigningClient(credsProvider).apply {
                    // Credentials must already hold BasicAWSCredentials; the region comes from the
                    // remote "aws_region" string at call time.
                    setRegion(Region.getRegion(getRemoteString("aws_region")))
                }
            }
            3 -> {
                target as k4.i_2
                k4.g(target.b())
            }
            4 -> {
                target as G_2
                k4.c.r(target.b as V)
            }
            5 -> {
                target as A3.b_2
                m4.l.c(m4.k_2.CANNOT_COMPUTE_ERASED_BOUND, target.toString())
            }
            6 -> {
                target as l4.i_2
                target.b?.invoke()
            }
            7 -> {
                target as F_2
                u0_2.a(target.f())
            }
            8 -> {
                target as J_2
                I_2(target)
            }
            9 -> {
                target as L_2
                K_2(target)
            }
            10 -> {
                target as N_2
                M_2(target)
            }
            11 -> {
                target as s0
                val kType = target.a
                kType.upperBounds.map { q0_2(it, null) }
            }
            12 -> {
                target as Map<String, Any>
                // Arrays hash by content, so equal array values give equal sums. Summing makes
                // entry order irrelevant and overflow wraps. Key hash 1, value hash 3: 127 xor 3 =
                // 124.
                target.entries.sumOf {
                    val key = it.key as String
                    when (val obj = it.value) {
                        is BooleanArray -> obj.contentHashCode()
                        is CharArray -> obj.contentHashCode()
                        is ByteArray -> obj.contentHashCode()
                        is ShortArray -> obj.contentHashCode()
                        is IntArray -> obj.contentHashCode()
                        is FloatArray -> obj.contentHashCode()
                        is LongArray -> obj.contentHashCode()
                        is DoubleArray -> obj.contentHashCode()
                        is Array<*> -> obj.contentHashCode()
                        else -> obj.hashCode()
                    } xor (key.hashCode() * 127)
                }
            }
            13 -> ((target as A_2).X(r3.n_2.i) as y_2).g_2
            14 -> {
                target as t1.e
                // The added element's name is a_3 with "-context" appended.
                d3.a_2.c(null).plus(target.b).plus(E_2(target.a_3 + "-context"))
            }
            15 -> {
                target as t3.k_2
                val lazyValue = target.f
                // f is cleared after the first call, so invoking this again hits the
                // AssertionError.
                if (lazyValue == null) throw AssertionError("JvmBuiltins instance has not been initialized properly")
                (lazyValue.invoke() as t3.i_2)
                    .also { target.f = null }
            }
            16 -> {
                target as L1.g
                target.e()
            }
            17 -> {
                target as O_2
                target.b.invoke(target.c)
            }
            18 -> {
                target as v3.j_2
                target.a_3.i(target.b).h()
            }
            19 -> {
                target as w1.s_2
                target.c
            }
            20 -> {
                target as x3.f
                target as s_2
                target.y0()?.K()?.mapNotNull { constructor ->
                    constructor as x3.k_2
                    val storageManager = target.e
                    val substitutor = if (target.y0() == null) null else a0_2.d(target.z0())
                    // Constructors with no substitutor, or that fail substitution, are dropped
                    // rather than failing the whole list.
                    if (substitutor == null) return@mapNotNull null
                    val substitutedConstructor = constructor.c_3(substitutor) ?: return@mapNotNull null
                    val annotations = (constructor as N3.d).annotations
                    val original = constructor as x3.v_2
                    val descriptor = Q_2(storageManager, target, substitutedConstructor, null, annotations, original.kind, target.source)
                    val valueParameters = x3.v_2.C0(descriptor, original.O(), substitutor, false, false, null)
                        ?: return@mapNotNull null
                    val returnType = k4.c.z(k4.c.k((substitutedConstructor as x3.v_2).g_2.u0()), target.h())
                    val dispatchReceiver = original.o
                    val emptyAnnotations = v3.g.a
                    val receiverParameter = if (dispatchReceiver != null) {
                        g3.a_2.z(descriptor, substitutor.h(dispatchReceiver.type, g0_2.INVARIANT), emptyAnnotations)
                    } else {
                        null
                    }
                    val classDescriptor = target.y0()
                    // Context receivers are re-created on the class with their substituted types
                    val contextReceivers = if (classDescriptor != null) {
                        // The index gives each context receiver a distinct name suffix, so "_0",
                        // "_1" and so on follow declaration order.
                        original.m0().mapIndexed { index, receiver ->
                            val receiverType = substitutor.h(receiver.type, g0_2.INVARIANT)
                            val contextName = (receiver.y0() as e4.a_2).w0()
                            // A receiver whose type cannot be substituted yields null, but keeps
                            // its slot so later indices stay aligned.
                            if (receiverType == null) {
                                null
                            } else {
                                w_2(
                                    classDescriptor,
                                    e4.a_2(classDescriptor, receiverType, contextName),
                                    emptyAnnotations,
                                    T3.g.e(T3.h_2.b + "_" + index)
                                )
                            }
                        }
                    } else {
                        emptyList()
                    }
                    descriptor.D0(receiverParameter, null, contextReceivers, target.i(), valueParameters, returnType, z_2.FINAL, target.f_2)
                    descriptor
                } ?: emptyList<Q_2>()
            }
            21 -> {
                val module = target as x3.B_2
                val dependencies = module.g_2
                    ?: throw AssertionError("Dependencies of module ${module.name} were not set before querying module content")
                module.x0()
                with (dependencies.b as List<x3.B_2>) {
                    contains(module)
                    // Every dependency must have a non-null i, or !! throws here.
                    x3.n_2(map { it.i!! }, "CompositeProvider@ModuleDescriptor for ${module.name}")
                }
            }
            22 -> {target as T_2
                target.r.value as List<*>
            }
            23 -> { target as CallContextFragment
                AppSettingsProvider.from(target.requireContext()) }
            24 -> { target as CallCopilotFragment
                AppSettingsProvider.from(target.requireContext()) }
            else -> {  // 25
                target as HomeFragment
                AppSettingsProvider.from(target.requireContext()) }
        }
    }
}
