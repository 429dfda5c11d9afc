package app.garvarex.client;

import kotlinx.serialization.KSerializer;

public final class SerializerCompanion2 {
    /**
     * Always returns the shared NumberMessageSerializer instance.
     */
    public final KSerializer serializer() {
        return NumberMessageSerializer.INSTANCE;
    }
}
