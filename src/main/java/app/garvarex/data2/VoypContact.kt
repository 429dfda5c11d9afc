/*
 * Java-serializable contact with optional id and name and a growable list of numbers.
 */
package app.garvarex.data2

import java.io.Serializable
import java.util.ArrayList

class VoypContact : Serializable {
    var id: String? = null
    var name: String? = null
    val numbers = ArrayList<String>()
}
