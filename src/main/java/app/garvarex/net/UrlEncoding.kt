package app.garvarex.net

import java.net.URLEncoder

/**
 * Percent-encodes the string for a URL query value (UTF-8). With spaceToPlus a space becomes "+",
 * otherwise "%20".
 */
fun String.encodeUrl(spaceToPlus: Boolean): String {
    val encoded = URLEncoder.encode(this, "UTF-8")
    return if (spaceToPlus) encoded else encoded.replace("+", "%20")
}
