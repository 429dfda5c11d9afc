/*
 * Shows a codec error's message as a long toast, with a resource fallback.
 */
package app.garvarex.util

import android.content.Context
import android.media.MediaCodec
import app.garvarex.R

fun CodecErrorToast(context: Context, error: MediaCodec.CodecException) {
    context.showToast(error.message ?: context.getString(R.string.contact_error))
}
