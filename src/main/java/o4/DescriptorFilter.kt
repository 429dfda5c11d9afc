package o4

import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

/**
 * Mode 0 accepts only a type parameter whose containing declaration is a type alias.
 */
class DescriptorFilter : Function1<UnwrappedType, Boolean> {
    val mode: Int

    constructor(mode: Int) {
        this.mode = mode
    }

    override operator fun invoke(type: UnwrappedType): Boolean {
        return when (this.mode) {
            0 -> {
                val descriptor = type.constructor.declarationDescriptor
                if (descriptor is TypeParameterDescriptor && descriptor.containingDeclaration is TypeAliasDescriptor) {
                    true
                } else {
                    false
                }
            }
            else -> {
                val descriptor = type.constructor.declarationDescriptor
                // Mode 1 accepts a type alias or a type parameter. Any other result, including null, yields false.
                if (descriptor !is TypeAliasDescriptor) {
                    if (descriptor is TypeParameterDescriptor) {
                    } else {
                        return descriptor is TypeAliasDescriptor
                    }
                }
                return true
            }
        }
    }

    companion object {
        val typeAliasFilter = DescriptorFilter(0)
        val classFilter: DescriptorFilter = DescriptorFilter(1)
    }
}
