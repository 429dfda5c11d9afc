/*
 * Wraps lazily loaded annotations so that they always report being non-empty. Annotation lookups
 * are left to the interface's default search over this same list.
 */
package deserialized

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedAnnotations
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class NonEmptyDeserializedAnnotations(storageManager: StorageManager, eval: () -> List<AnnotationDescriptor>) : DeserializedAnnotations(storageManager, eval) {
    /**
     * Reports false even when the loaded list is empty, so callers that check isEmpty still read
     * the annotations.
     */
    override fun isEmpty(): Boolean = false

    // The interface's default bodies are called through its DefaultImpls.
    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? = Annotations.DefaultImpls.findAnnotation(this, fqName)

    override fun hasAnnotation(fqName: FqName): Boolean = Annotations.DefaultImpls.hasAnnotation(this, fqName)
}
