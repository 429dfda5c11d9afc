package app.icondialog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.maltaisn.icondialog.R

class HeaderViewHolder(@JvmField val adapter: IconAdapter, convertView: View) :
        RecyclerView.ViewHolder(convertView), HeaderMarker {
    /**
     * Both header layouts must contain icd_header_txv, since this holder serves both.
     */
    @JvmField
    val headerText: TextView = convertView.findViewById(R.id.icd_header_txv)
}
