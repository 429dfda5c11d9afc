package app.icondialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.maltaisn.icondialog.R

class IconAdapter(@JvmField val presenter: IconDialogPresenter) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    init {
        // Stable ids require getItemId to stay distinct and fixed for each item across data
        // changes.
        setHasStableIds(true)
    }

    /**
     * Until itemsHolder is set, the list shows zero items.
     */
    override fun getItemCount(): Int =
            presenter.itemsHolder?.items?.size ?: 0

    /**
     * 0 is returned only when itemsHolder is null, which matches an empty list.
     */
    override fun getItemId(position: Int): Long =
            presenter.itemsHolder?.items?.get(position)?.id ?: 0L

    /**
     * Any item that is not an IconItem is treated as a header.
     */
    override fun getItemViewType(position: Int): Int {
        return if (presenter.itemsHolder != null) {
            if (presenter.itemsHolder!!.items[position] is IconItem) {
                VIEW_TYPE_ICON
            } else {
                VIEW_TYPE_HEADER
            }
        } else {
            VIEW_TYPE_ICON
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_ICON -> {
                // attachToRoot is false because RecyclerView attaches the item view itself.
                val view = inflater.inflate(R.layout.icd_view_list_item_icon, parent, false)
                IconViewHolder(this, view)
            }
            VIEW_TYPE_HEADER -> {
                val view = inflater.inflate(R.layout.icd_view_list_item_header, parent, false)
                HeaderViewHolder(this, view)
            }
            VIEW_TYPE_STICKY_HEADER -> {
                val view = inflater.inflate(R.layout.icd_view_list_item_sticky_header, parent, false)
                HeaderViewHolder(this, view)
            }
            else -> error("Unknown view type.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by marker interface. The item at position must match the holder kind,
        // otherwise the cast below throws ClassCastException.
        if (holder is FunctionCallMapper) {
            if (presenter.itemsHolder != null) {
                val item = presenter.itemsHolder!!.items[position] as IconItem
                val icon = item.icon
                val checked = item.checked

                val iconHolder = holder as IconViewHolder

                // Get icon drawable
                var drawable = icon.drawable
                // An icon without a drawable shows the presenter's placeholder at reduced alpha.
                drawable = drawable ?: iconHolder.adapter.presenter.unavailableIconDrawable
                // mutate gives this row its own drawable state, so per-row changes don't leak into
                // other users of the same drawable.
                val wrappedDrawable = DrawableCompat.wrap(drawable).mutate()

                iconHolder.iconView.setImageDrawable(wrappedDrawable)
                iconHolder.iconView.setChecked(checked)
                iconHolder.iconView
                        .setAlpha(if (icon.drawable != null) 1.0f else IconAdapter.DISABLED_ALPHA)
            }
        } else if (holder is HeaderMarker) {
            if (presenter.itemsHolder != null) {
                val item = presenter.itemsHolder!!.items[position] as HeaderItem
                val header = item.header

                val headerHolder = holder as HeaderViewHolder
                val context = headerHolder.adapter.presenter.requireContext()
                // A zero resource id means the category carries its name as text.
                val name = if (header.nameRes == 0) header.name else context.getString(header.nameRes)
                headerHolder.headerText.setText(name)
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_ICON = 0
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_STICKY_HEADER = 2

        private const val DISABLED_ALPHA = 0.3f
    }
}
