/*
 * Computes one value on demand from a stored payload, choosing the computation by an integer kind.
 * Each kind expects its own payload type. The branches read type-parameter annotations and bounds,
 * star-projection and captured types, built-in and module package scopes, and type-alias
 * constructors; build an error type for a bound that cannot be erased; sum a hash over a map;
 * build an Amazon Polly presigning client; or get app settings from a fragment's context. Nothing
 * is cached here, so each invoke call repeats the work.
 */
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
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.BuiltInAnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.AbstractTypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedTypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.StarProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.TypeParameterUpperBoundEraser
import kotlin.reflect.jvm.internal.impl.types.checker.NewCapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.error.ErrorTypeKind
import kotlin.reflect.jvm.internal.impl.types.error.ErrorUtils

/**
 * Holds a payload and a kind, and works as a no-argument function that can be passed to code
 * expecting a deferred value.
 */
class DeferredComputation(val payload: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        val target = payload
        // Each branch casts the payload to its expected type, so a payload of another type throws
        // ClassCastException.
        return when (kind) {
            0 -> {
                target as DeserializedTypeParameterDescriptor
                // The type parameter's annotations, loaded once through its own lazy list.
                target.annotations.toList()
            }
            2 -> {
                val engine = target as PollyTtsEngine
                // The engine's lazily held credentials must be BasicAWSCredentials; they are
                // wrapped in a static provider for the client.
                val creds = engine.credentials.value as BasicAWSCredentials
                val credsProvider = StaticCredentialsProvider(creds)
                AmazonPollyPresigningClient(credsProvider).apply {
                    // The region name is read from the remote string "aws_region" each time a
                    // client is built.
                    setRegion(Region.getRegion(getRemoteString("aws_region")))
                }
            }
            4 -> {
                target as StarProjectionImpl
                target.type
            }
            5 -> {
                target as TypeParameterUpperBoundEraser
                // The eraser's own text becomes the error type's detail.
                ErrorUtils.createErrorType(ErrorTypeKind.CANNOT_COMPUTE_ERASED_BOUND, target.toString())
            }
            6 -> {
                target as NewCapturedTypeConstructor
                // The computed supertypes; a constructor without a computation gives an empty list.
                target.supertypes
            }
            11 -> {
                target as KTypeParameter
                target.upperBounds
            }
            12 -> {
                target as Map<String, Any>
                // Adds up a hash for each entry, so entry order does not change the result and
                // overflow wraps. For example, key "a" (hash 97) gives 97 * 127 = 12319, and a
                // value of 5 gives 5 xor 12319 = 12314. Array values are hashed by content, not by
                // identity.
                target.entries.sumOf {
                    val key = it.key as String
                    when (val value = it.value) {
                        is BooleanArray -> value.contentHashCode()
                        is CharArray -> value.contentHashCode()
                        is ByteArray -> value.contentHashCode()
                        is ShortArray -> value.contentHashCode()
                        is IntArray -> value.contentHashCode()
                        is FloatArray -> value.contentHashCode()
                        is LongArray -> value.contentHashCode()
                        is DoubleArray -> value.contentHashCode()
                        is Array<*> -> value.contentHashCode()
                        else -> value.hashCode()
                    } xor (key.hashCode() * 127)
                }
            }
            13 -> (target as ModuleDescriptor).getPackage(StandardNames.BUILT_INS_PACKAGE_FQ_NAME).memberScope
            18 -> {
                target as BuiltInAnnotationDescriptor
                target.type
            }
            20 -> {
                // The type alias's constructors, made from its expanded class's constructors; those
                // that cannot be substituted are dropped.
                (target as AbstractTypeAliasDescriptor).typeAliasConstructors
            }
            21 -> {
                val module = target as ModuleDescriptorImpl
                // Throws an AssertionError while the module's dependencies are not set.
                module.packageFragmentProvider
            }
            23 -> { target as CallContextFragment
                // requireContext throws IllegalStateException when the fragment is not attached.
                AppSettingsProvider.from(target.requireContext()) }
            24 -> { target as CallCopilotFragment
                AppSettingsProvider.from(target.requireContext()) }
            else -> {  // 25
                // Any kind not matched above ends here and expects a HomeFragment.
                target as HomeFragment
                AppSettingsProvider.from(target.requireContext()) }
        }
    }
}
