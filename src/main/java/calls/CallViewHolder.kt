package calls

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import de.hdodenhof.circleimageview.CircleImageView

/** One row of the call history; CallsAdapter sets the views when it creates the holder. */
class CallViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var name: TextView
    lateinit var summary: TextView
    lateinit var time: TextView
    lateinit var date: TextView
    lateinit var header: ViewGroup
    lateinit var flag: AppCompatImageView
    lateinit var avatar: CircleImageView
}
