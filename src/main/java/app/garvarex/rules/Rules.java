package app.garvarex.rules;

import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.zone.ZoneOffsetTransition;

/**
 * Rules that resolve a value for a key.
 */
public abstract class Rules {
	/**
	 * Returns the value for the given key.
	 *
	 * @param keyContext the key to resolve.
	 */
	public abstract ZoneOffset resolve(final Instant keyContext);

	/**
	 * Returns the {@link ZoneOffsetTransition} matching the query, or null if there is none.
	 */
	public abstract ZoneOffsetTransition lookup(final LocalDateTime query);

	/**
	 * Returns the values that apply to the query.
	 */
	public abstract List listRules(final LocalDateTime query);

	/**
	 * @return true if {@link #resolve(Instant)} always returns the same {@link ZoneOffset}.
	 */
	public abstract boolean isFixed();

	/**
	 * @return true if the given value applies to the query.
	 */
	public abstract boolean matches(final LocalDateTime query, final ZoneOffset rule);
}
