package app.garvarex.rules;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.zone.ZoneOffsetTransition;
import org.threeten.bp.zone.ZoneRules;

/**
 * A {@link Rules} that gives one fixed offset at every {@link Instant}.
 */
public final class FixedRules extends Rules implements Serializable {

	/**
	 * Keep this value fixed so instances serialized before a change to the class can still be read
	 * back.
	 */
	private static final long serialVersionUID = -8733721350312276297L;

	public final ZoneOffset offset;

	public FixedRules(final ZoneOffset offset) {
		this.offset = offset;
	}

	@Override
	public final ZoneOffset getOffset(final Instant instant) {
		return offset;
	}

	@Override
	public final ZoneOffsetTransition getTransition(final LocalDateTime localDateTime) {
		// No transition backs a fixed offset, so this is always null, which callers must accept.
		return null;
	}

	@Override
	public final List getValidOffsets(final LocalDateTime localDateTime) {
		return Collections.singletonList(offset);
	}

	@Override
	public final boolean isFixedOffset() {
		return true;
	}

	@Override
	public final boolean isValidOffset(final LocalDateTime localDateTime, final ZoneOffset offset) {
		return this.offset.equals(offset);
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof FixedRules) {
			return offset.equals(((FixedRules) o).offset);
		}

		if (o instanceof ZoneRules) {
			final ZoneRules rules = (ZoneRules) o;
			// A ZoneRules counts as equal only when it is fixed and resolves to the same
			// offset at Instant.EPOCH.
			return rules.isFixedOffset() && offset.equals(rules.getOffset(Instant.EPOCH));
		}

		return false;
	}

	@Override
	public final int hashCode() {
		final int code = offset.getTotalSeconds();
		// Since + binds tighter than ^, this is (code + 31) ^ (code + 31) ^ 1, which is 1 for
		// every offset.
		return code + 31 ^ code + 31 ^ 1;
	}

	@Override
	public final String toString() {
		return "FixedRules:" + offset;
	}
}
