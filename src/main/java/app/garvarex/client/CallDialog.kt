/*
 * Adapts a VoypAvailableNumber to chatkit's IDialog so a phone number can be listed as a dialog.
 * The raw number string serves as both id and photo, and its international form as the name, with
 * a single DialogUser as the only member.
 */
package app.garvarex.client

import app.garvarex.data.model.VoypAvailableNumber
import app.garvarex.util.formatInternational
import com.stfalcon.chatkit.commons.models.IDialog
import com.stfalcon.chatkit.commons.models.IMessage
import java.io.Serializable
import java.util.Collections

class CallDialog(
    val number: VoypAvailableNumber,
) : IDialog<IMessage>, Serializable {
    val user: DialogUser = DialogUser(number)

    var latestMessage: NumberMessage = NumberMessage(number)

    override fun getDialogName(): String {
        return number.number?.let{ it.formatInternational() } ?: ""
    }

    override fun getDialogPhoto(): String {
        return number.number ?: ""
    }

    override fun getId(): String {
        return number.number ?: ""
    }

    override fun getLastMessage(): IMessage {
        return latestMessage
    }

    /**
     * The unread count is always 0.
     */
    override fun getUnreadCount(): Int {
        return 0
    }

    override fun getUsers(): MutableList<DialogUser> {
        return Collections.singletonList(user)
    }

    /**
     * A null message keeps the previous latest message, and an IMessage that is not a
     * NumberMessage makes the cast throw ClassCastException.
     */
    override fun setLastMessage(message: IMessage?) {
        val numberMessage = message as NumberMessage?
        if (numberMessage != null) latestMessage = numberMessage
    }
}
