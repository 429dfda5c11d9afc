package images

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.stfalcon.chatkit.commons.ImageLoader

/**
 * Loads a list row's picture from its URL; rows without one keep the layout's default.
 */
class DialogsImageLoader(@Suppress("UNUSED_PARAMETER") kind: Int) : ImageLoader {
    override fun loadImage(imageView: ImageView, url: String?, payload: Any?) {
        if (!url.isNullOrBlank()) {
            Picasso.get().load(url).into(imageView)
        }
    }
}
