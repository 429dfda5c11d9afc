/*
 * Holds a server's location, naming and identifier fields as immutable strings.
 */
package app.garvarex.util

data class Server(
    val url: String,
    val lat: String,
    val lon: String,
    val name: String,
    val country: String,
    val cc: String,
    val sponsor: String,
    val id: String,
    val host: String
)
