package o4

import kotlin.reflect.jvm.internal.impl.descriptors.TypeAliasDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.types.UnwrappedType

/**
 * Mode 0 accepts only a type parameter whose containing declaration is a type alias.
 */
class DescriptorFilter : Function1<UnwrappedType, Boolean> {
    val mode: Int

    constructor(invoke: Int) {
        this.mode = invoke
    }

    override operator fun invoke(p: UnwrappedType): Boolean {
        return when (this.mode) {
            0 -> {
                val v1 = p.constructor.declarationDescriptor
                if (v1 is TypeParameterDescriptor && v1.containingDeclaration is TypeAliasDescriptor) {
                    true
                } else {
                    false
                }
            }
            else -> {
                val v0 = p.constructor.declarationDescriptor
                // Mode 1 accepts a type alias or a type parameter. Any other result, including null, yields false.
                if (v0 !is TypeAliasDescriptor) {
                    if (v0 is TypeParameterDescriptor) {
                    } else {
                        return v0 is TypeAliasDescriptor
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
