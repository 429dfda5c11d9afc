/*
 * RecyclerView holder for one message row; the constructor sets none of its four view fields, so
 * they stay null until assigned.
 */
package call;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public View statusIcon;
    public TextView textView;
    public TextView timeView;
    public TextView senderView;

    public MessageViewHolder(View itemView) {
        super(itemView);
    }
}
