/*
 * Lets Java callers reach NumberMessage's generated serializer through an instance method.
 */
package app.garvarex.client;

import kotlinx.serialization.KSerializer;

public final class NumberMessageCompanion {
    /**
     * Always returns NumberMessage's generated serializer.
     */
    public final KSerializer serializer() {
        return NumberMessage.Companion.serializer();
    }
}
