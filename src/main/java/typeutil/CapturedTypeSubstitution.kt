package typeutil

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.TypeProjection
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl
import kotlin.reflect.jvm.internal.impl.types.Variance

class CapturedTypeSubstitution : TypeConstructorSubstitution() {
    // Captured type keys are replaced by their projection, widened to OUT_VARIANCE for a star projection
    override fun get(key: TypeConstructor): TypeProjection? {
        if (key is CapturedTypeConstructor) {
            return if (key.projection.isStarProjection) {
                TypeProjectionImpl(Variance.OUT_VARIANCE, key.projection.type)
            } else {
                key.projection
            }
        }
        // A key that is not a captured type gets no substitution, which is signalled by null.
        return null
    }
}
