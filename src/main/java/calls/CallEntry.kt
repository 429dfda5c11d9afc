/*
 * Serializable list row pairing a call with its contact and formatted number.
 */
package calls

import app.garvarex.data2.VoypContact
import app.garvarex.data.model.VoypCall
import app.garvarex.data.model.getVoypCallDate
import java.io.Serializable
import java.util.Date

class CallEntry(
    val formattedNumber: String,
    val contact: VoypContact,
    val call: VoypCall
) : Serializable {
    /**
     * Computed once from the call at construction.
     */
    val date: Date = call.getVoypCallDate()
    var flagged: Boolean = false
}
