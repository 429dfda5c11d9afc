package app.garvarex.client

import app.garvarex.data.model.VoypAvailableNumber
import com.stfalcon.chatkit.commons.models.IMessage
import java.io.Serializable
import java.util.Date
import kotlinx.serialization.Serializable as KSerializable

/**
 * The line under a number's row: where the number is (locality, region, country).
 */
@KSerializable
class NumberMessage(val number: VoypAvailableNumber) : IMessage, Serializable {
    override fun getId(): String = number.number ?: ""

    override fun getText(): String = listOfNotNull(number.locality, number.region, number.isoCountry).joinToString(", ")

    override fun getUser(): DialogUser = DialogUser(number)

    override fun getCreatedAt(): Date = Date()
}
