package app.garvarex.rules;

import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.zone.ZoneOffsetTransition;

/**
 * The offsets from UTC that a time zone uses.
 */
public abstract class Rules {
	/**
	 * Returns the offset in use at the given instant.
	 *
	 * @param instant the instant to find the offset for.
	 */
	public abstract ZoneOffset getOffset(final Instant instant);

	/**
	 * Returns the {@link ZoneOffsetTransition} at the local date-time, or null if there is none.
	 */
	public abstract ZoneOffsetTransition getTransition(final LocalDateTime localDateTime);

	/**
	 * Returns the offsets that are valid at the local date-time.
	 */
	public abstract List getValidOffsets(final LocalDateTime localDateTime);

	/**
	 * @return true if {@link #getOffset(Instant)} always returns the same {@link ZoneOffset}.
	 */
	public abstract boolean isFixedOffset();

	/**
	 * @return true if the given offset is valid at the local date-time.
	 */
	public abstract boolean isValidOffset(final LocalDateTime localDateTime, final ZoneOffset offset);
}
