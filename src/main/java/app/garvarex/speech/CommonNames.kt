/*
 * Holds two name lists and replaces the data-class equality and hashing with content-based
 * versions, so two instances with the same names in the same order are equal and hash alike.
 */
package app.garvarex.speech

data class CommonNames(val maleNames: Array<String>, val femaleNames: Array<String>) {

    // arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommonNames

        if (!maleNames.contentEquals(other.maleNames)) return false
        if (!femaleNames.contentEquals(other.femaleNames)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = maleNames.contentHashCode()
        result = 31 * result + femaleNames.contentHashCode()
        return result
    }
}
