/*
 * Companion whose serializer() returns the shared CallSuggestionSerializer instance.
 */
package app.garvarex.client;

import kotlinx.serialization.KSerializer;

public final class CallSuggestionCompanion {
    public final KSerializer serializer() {
        return CallSuggestionSerializer.INSTANCE;
    }
}
