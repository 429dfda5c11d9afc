package contentnegotiation

import io.ktor.http.ContentType
import io.ktor.http.ContentTypeMatcher

object JsonContentMatcher : ContentTypeMatcher {
    override fun contains(contentType: ContentType): Boolean {
        if (contentType.match(ContentType.Application.Json)) {
            return true
        }
        // Compare without parameters, e.g. "application/problem+json; charset=UTF-8"
        var value = contentType
        if (value.parameters.isNotEmpty()) {
            value = ContentType(value.contentType, value.contentSubtype, emptyList())
        }
        val text = value.toString()
        return text.startsWith("application/") && text.endsWith("+json")
    }
}
