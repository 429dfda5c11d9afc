/*
 * Chatkit DialogsListAdapter subclass that adds nothing and only passes the image loader to the
 * base constructor.
 */
package app.garvarex.client;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public final class DialogsAdapter extends DialogsListAdapter {
    public DialogsAdapter(final ImageLoader imageLoader) {
        super(imageLoader);
    }
}
