package app.icondialog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.maltaisn.icondialog.IconImageView
import com.maltaisn.icondialog.R

class IconViewHolder(@JvmField val adapter: IconAdapter, convertView: View) :
        RecyclerView.ViewHolder(convertView), FunctionCallMapper {
    @JvmField
    val iconView: IconImageView = convertView.findViewById(R.id.icd_imv_icon)

    init {
        // Clicks are taken from the foreground view rather than the whole item view. The holder
        // itself goes to the listener with kind 4.
        convertView.findViewById<View>(R.id.icd_icon_foreground).setOnClickListener(IconClickListener(this, 4))
    }
}
