// Stand-in for ChatKit's DialogsListAdapter (ChatKit isn't served): a row per dialog with its
// photo, name, last message text and time; a click goes to the dialog click listener.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.DialogViewHolder> {

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    private final List<DIALOG> items = new ArrayList<>();
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void addItems(List<DIALOG> newItems) {
        if (newItems == null || newItems.isEmpty()) return;
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are built in code from plain views; ChatKit inflates its own dialog layout, which a
        // custom layout can replace.
        return new DialogViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(DialogViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        // getUnreadCount is never read, so no unread-count bubble appears, unlike ChatKit's dialog
        // row.
        holder.name.setText(dialog.getDialogName());
        IMessage last = dialog.getLastMessage();
        holder.text.setText(last == null ? "" : last.getText());
        holder.date.setText(last == null || last.getCreatedAt() == null ? ""
                : DateFormatter.format(last.getCreatedAt(), DateFormatter.Template.TIME));
        if (imageLoader != null) imageLoader.loadImage(holder.avatar, dialog.getDialogPhoto(), null);
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
        });
    }

    public static class DialogViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final TextView date;

        DialogViewHolder(Context context) {
            super(new LinearLayout(context));
            int pad = dp(context, 12);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            avatar = new ImageView(context);
            row.addView(avatar, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text = new TextView(context);
            text.setMaxLines(1);
            texts.addView(name);
            texts.addView(text);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            date = new TextView(context);
            row.addView(date);
            row.setClickable(true);
            row.setFocusable(true);
        }

        private static int dp(Context context, int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
