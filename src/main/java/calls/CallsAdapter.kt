/*
 * Shows the fragment's call list as RecyclerView rows without keeping a list of its own; it reads
 * and replaces fragment.calls directly. Each row shows a day header when its day differs from the
 * row above, a name or number with an avatar, a summary, the time and a direction icon. Binding
 * the last row asks the fragment for more calls, and taps and long presses go back to the
 * fragment.
 */
package calls

import android.graphics.BitmapFactory
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.garvarex.R
import app.garvarex.data.model.getVoypCallDate
import app.garvarex.ui.home.HomeFragment
import call.ItemLongClickListener
import com.stfalcon.chatkit.utils.DateFormatter
import app.garvarex.util.findContact
import app.garvarex.util.formatPhoneNumber
import app.garvarex.util.getBooleanPref
import app.garvarex.util.loadContactPhoto

class CallsAdapter(private val fragment: HomeFragment) :
    RecyclerView.Adapter<CallViewHolder>() {

    /**
     * Returns a new ArrayList of the current entries, so callers iterating it are unaffected when
     * the fragment's list is later cleared or refilled.
     */
    fun getCalls(): ArrayList<CallEntry> {
        return ArrayList(fragment.calls)
    }

    override fun getItemCount() = fragment.calls.size

    /**
     * Refills the fragment's list in place, so every holder of that list sees the new entries,
     * then redraws everything.
     */
    fun replaceCalls(calls: List<CallEntry>) {
        fragment.calls.clear()
        fragment.calls.addAll(calls)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_call, parent, false)
        return CallViewHolder(view).apply {
            name = view.findViewById(R.id.txtName)
            summary = view.findViewById(R.id.txtSummary)
            time = view.findViewById(R.id.txtTime)
            date = view.findViewById(R.id.txtDate)
            header = view.findViewById(R.id.header)
            flag = view.findViewById(R.id.flag)
            avatar = view.findViewById(R.id.imageView)
        }
    }

    override fun onBindViewHolder(holder: CallViewHolder, i: Int) {
        // load the next page when the last row is bound
        if (i > 0 && i == fragment.calls.lastIndex && fragment.voypApplication.getBooleanPref("demo", false).not() && fragment.searchQuery.isNullOrBlank()) {
            // Since i is the last index, this is the row being bound; its date goes in as the
            // first argument. Paging needs at least two rows, the demo preference off and no
            // search query.
            val earliestCall = fragment.calls.lastOrNull()
            fragment.loadCalls(earliestCall?.date, null)
        }

        val callEntry = fragment.calls[i]
        val call = callEntry.call
        // Inbound calls show the caller's number, and all other calls show the dialed number;
        // either may be null.
        val callFullNumber = if (call.direction == "inbound") call.from else call.number

        val date = callEntry.date
        val dateText: String?
        val headerView = holder.header
        // The first row always gets a header, and so does any row whose day differs from the row
        // before it; if rows 0 and 1 share a day, row 1 hides its header.
        if (i == 0 || !DateFormatter.isSameDay(
                date,
                fragment.calls[i - 1].date
            )
        ) {
            headerView.visibility = View.VISIBLE
            dateText = when {
                DateFormatter.isToday(date) -> fragment.voypApplication.getString(R.string.today)
                DateFormatter.isYesterday(date) -> fragment.voypApplication.getString(R.string.yesterday)
                else -> fragment.dateFormat.format(date)
            }
            holder.date.text = dateText
        } else headerView.visibility = View.GONE

        holder.itemView.setOnLongClickListener(ItemLongClickListener(1, callEntry, fragment))
        val contact = fragment.voypApplication.findContact(callFullNumber ?: "")
        val avatar = holder.avatar
        // The avatar is visible on every row; flagged rows get the warning image set below.
        avatar.visibility = View.VISIBLE
        // A null or blank number shows the unknown label and the plain avatar, whether or not the
        // entry is flagged.
        if (!callFullNumber.isNullOrBlank()) {
            if (contact != null) {
                holder.name.text = contact.name
                if (callEntry.flagged) {
                    avatar.setImageResource(R.drawable.voyp_avatar_warning)
                } else {
                    val photo = fragment.voypApplication.loadContactPhoto(contact.id?.toLong())
                    // shown is non-null only when photo bytes were found and decoded into a
                    // bitmap; a missing photo or undecodable bytes falls back to the plain avatar.
                    val shown = photo?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }?.let { bitmap ->
                        avatar.setImageBitmap(bitmap)
                    }
                    if (shown == null) {
                        avatar.setImageResource(R.drawable.voyp_avatar)
                    }
                }
            } else {
                if (callEntry.flagged) {
                    avatar.setImageResource(R.drawable.voyp_avatar_warning)
                } else {
                    avatar.setImageResource(R.drawable.voyp_avatar)
                }
                // When the fragment has no activity, the name text is set to null.
                holder.name.text = fragment.activity?.formatPhoneNumber(callFullNumber)
            }
        } else {
            avatar.setImageResource(R.drawable.voyp_avatar)
            holder.name.text = fragment.voypApplication.getString(R.string.unknown_number)
        }

        // The first non-null of the trimmed summary, the trimmed context and the first message's
        // text wins, so a summary that trims to empty still beats the others.
        val callSummary = call.summary?.trim()
            ?: call.context?.trim()
            ?: call.messages?.firstOrNull()?.text
        holder.summary.text = callSummary ?: "---"
        holder.itemView.setOnClickListener {
            fragment.loadCallDetail(call, callEntry)
        }

        holder.time.text = DateFormatter.format(call.getVoypCallDate(), DateFormatter.Template.TIME)
        val isInbound = call.direction == "inbound"

        if (isInbound) {
            holder.flag.setImageResource(R.drawable.ic_call_received_24dp)
            holder.flag.imageTintList = ColorStateList.valueOf(fragment.requireActivity().getColor(R.color.colorGood))
        } else {
            holder.flag.setImageResource(R.drawable.ic_call_made_24dp)
            holder.flag.imageTintList = ColorStateList.valueOf(fragment.requireActivity().getColor(R.color.colorPrimaryDark))
        }
    }
}
