// Stand-in for ChatKit's ImageLoader (ChatKit isn't served): how a list loads an avatar by URL.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
