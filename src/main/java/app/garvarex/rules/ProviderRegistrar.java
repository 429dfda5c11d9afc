package app.garvarex.rules;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.ServiceConfigurationError;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.threeten.bp.zone.ZoneRulesProvider;

public final class ProviderRegistrar {
	public static final AtomicBoolean initialized = new AtomicBoolean(false);

	public static final AtomicReference registry = new AtomicReference<>();

	/**
	 * Registers every available {@link ZoneRulesProvider}.
	 */
	public final void registerProviders() {
		final Iterator iterator = ServiceLoader.load(ZoneRulesProvider.class, ZoneRulesProvider.class.getClassLoader()).iterator();
		while (iterator.hasNext()) {
			try {
				// next() throws the loader's ServiceConfigurationError for a provider it cannot load.
				final ZoneRulesProvider provider = (ZoneRulesProvider) iterator.next();
				ZoneRulesProvider.registerProvider(provider);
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
