package call;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class StatsViewHolder extends RecyclerView.ViewHolder {
    public View iconView;
    public TextView titleView;
    public TextView valueView;
    public TextView detailView;

    /**
     * Only the item view is set here; the four view fields start out null.
     */
    public StatsViewHolder(View itemView) {
        super(itemView);
    }
}
