package app.garvarex.rules;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ProviderRegistrar {
	public static final AtomicBoolean initialized = new AtomicBoolean(false);

	public static final AtomicReference registry = new AtomicReference<>();

	/**
	 * Registers every available {@link Provider}.
	 */
	public final void registerProviders() {
		final Iterator iterator = com.google.crypto.tink.shaded.protobuf.a_2.k();
		while (iterator.hasNext()) {
			final Provider provider = (Provider) iterator.next();
			try {
				Provider.register(provider);
			} catch (ServiceConfigurationError e) {
				// Only a SecurityException cause is skipped; any other error propagates and stops
				// registering the remaining providers.
				if (e.getCause() instanceof SecurityException) {
					// A provider blocked by a security restriction is skipped.
					continue;
				}
				throw e;
			}
		}
	}
}
