/*
 * True for a call message whose text is empty or only whitespace; one shared instance is exposed.
 */
package calls

import app.garvarex.data.model.VoypCallMessage
import kotlin.jvm.internal.Lambda

class BlankMessagePredicate(arity: Int) : Lambda<Boolean>(arity), (VoypCallMessage) -> Boolean {
    override fun invoke(m: VoypCallMessage): Boolean = m.text.isBlank()

    companion object {
        @JvmField
        val INSTANCE = BlankMessagePredicate(1)
    }
}
