package app.garvarex.client

import app.garvarex.data.model.VoypAvailableNumber
import app.garvarex.util.formatInternational
import com.stfalcon.chatkit.commons.models.IUser
import java.io.Serializable

/**
 * The one member of a number's row: the number itself, named in its international form.
 */
class DialogUser(val number: VoypAvailableNumber) : IUser, Serializable {
    override fun getId(): String = number.number ?: ""

    override fun getName(): String = number.number?.formatInternational() ?: ""

    override fun getAvatar(): String = number.number ?: ""
}
