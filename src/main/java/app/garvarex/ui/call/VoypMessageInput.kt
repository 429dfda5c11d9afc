/*
 * Adds to chatkit's MessageInput a Boolean property that controls the inherited attachment button.
 */
package app.garvarex.ui.call

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.stfalcon.chatkit.messages.MessageInput

class VoypMessageInput(context: Context, attrs: AttributeSet?) : MessageInput(context, attrs) {

    /**
     * Writing true makes the button VISIBLE, and false makes it GONE so it takes no space; reading
     * is true only when it is VISIBLE, so INVISIBLE reads as false.
     */
    var attachmentsButtonVisible: Boolean
        get() { return  attachmentButton.visibility == View.VISIBLE }
        set(visible) { attachmentButton.visibility = if (visible) View.VISIBLE else View.GONE }
}
