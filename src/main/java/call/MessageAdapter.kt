/*
 * Shows the call transcript in a RecyclerView and reads and writes the activity's messages list
 * directly instead of keeping its own copy. addMessage updates the message whose id matches, or
 * appends a new one, then notifies the adapter the activity holds. Binding turns each message's
 * markdown into HTML with the activity's lazy parser and renderer, then into styled text with
 * clickable links. Received and sent messages get separate layouts through the view type.
 */
package call

import android.icu.text.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import android.text.method.LinkMovementMethod
import androidx.recyclerview.widget.RecyclerView
import app.garvarex.R
import app.garvarex.data.model.VoypCallMessage
import app.garvarex.ui.call.CallActivity
import java.util.Date

class MessageAdapter(private val activity: CallActivity) : RecyclerView.Adapter<MessageViewHolder>() {
    /**
     * Formats only the time of day at medium length, with no date part.
     */
    private val dateFormat = DateFormat.getDateTimeInstance(DateFormat.NONE, DateFormat.MEDIUM)

    // Updates the message with the given id, or adds a new one
    fun addMessage(text: String, id: String, isSent: Boolean, isFinal: Boolean) {
        // Linear search by id, so a message sent in pieces under one id, first not final and then
        // final, stays one row, and with duplicate ids only the first match changes.
        val message: VoypCallMessage? = activity.messages.firstOrNull { it.id == id }
        if (message != null) {
            message.text = text;
            message.final = isFinal;
            val updateIndex = activity.messages.indexOf(message)
            activity.messagesAdapter.notifyItemChanged(updateIndex)
        } else {
            activity.messages.add(VoypCallMessage(System.currentTimeMillis(), text, isSent, id, isFinal))
            activity.messagesAdapter.notifyItemInserted(activity.messages.size - 1)
        }
        // Scrolls down a fixed 1000 pixels after each change to bring the newest row into view.
        activity.binding.messagesList.scrollBy(0, 1000);
    }

    override fun getItemCount(): Int {
        return activity.messages.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = activity.messages[position]
        // Received messages get type 1 and sent ones type 0, and onCreateViewHolder picks the
        // layout from this.
        return if (!item.sent) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val layoutId =
            if (viewType == 1)
                R.layout.list_item_message_received
            else
                R.layout.list_item_message_sent
        val itemView = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

        val holder = MessageViewHolder(itemView)
        // The message text goes into the view with id name, and the sender goes into the view with
        // id content.
        holder.textView = itemView.findViewById(R.id.name)
        holder.senderView = itemView.findViewById(R.id.content)
        holder.timeView = itemView.findViewById(R.id.time)
        holder.statusIcon = itemView.findViewById(R.id.status_icon)

        return holder
    }

    private fun asHTML(input: String): String {
        val node = activity.lazyParser.value.parse(input);
        // Convert to html
        val renderer = activity.lazyRenderer.value;
        return renderer.render(node);
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = activity.messages[position]

        val content = asHTML(message.text)


        val icon = holder.statusIcon
        // The status icon shows only while a message is not final, meaning addMessage may still
        // change it.
        if (message.final)
            icon.visibility = View.GONE
        else
            icon.visibility = View.VISIBLE

        // Surrounding whitespace is trimmed from the rendered HTML before it is parsed into styled
        // text in compact mode.
        val html = HtmlCompat.fromHtml(content.trim(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        val textView = holder.textView
        textView.text = html
        // Lets links produced from the markdown respond to clicks.
        textView.movementMethod = LinkMovementMethod.getInstance()

        holder.senderView.text = activity.getSenderName(message)

        holder.timeView.text = dateFormat.format(Date(message.time))

        // Add long click listener to the message text
        textView.setOnLongClickListener(ItemLongClickListener(0, message, activity))
    }
}
