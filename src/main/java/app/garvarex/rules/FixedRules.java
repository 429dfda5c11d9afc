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
 * A {@link Rules} that resolves to a fixed value for all {@link Instant} keys.
 */
public final class FixedRules extends Rules implements Serializable {

	/**
	 * Keep this value fixed so instances serialized before a change to the class can still be read
	 * back.
	 */
	private static final long serialVersionUID = -8733721350312276297L;

	public final ZoneOffset value;

	public FixedRules(final ZoneOffset value) {
		this.value = value;
	}

	@Override
	public final ZoneOffset resolve(final Instant key) {
		return value;
	}

	@Override
	public final ZoneOffsetTransition lookup(final LocalDateTime keySchedule) {
		// No transition backs a fixed value, so this is always null, which callers must accept.
		return null;
	}

	@Override
	public final List listRules(final LocalDateTime keySchedule) {
		return Collections.singletonList(value);
	}

	@Override
	public final boolean isFixed() {
		return true;
	}

	@Override
	public final boolean matches(final LocalDateTime keySchedule, final ZoneOffset rule) {
		return value.equals(rule);
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof FixedRules) {
			return value.equals(((FixedRules) o).value);
		}

		if (o instanceof ZoneRules) {
			final ZoneRules rules = (ZoneRules) o;
			// A ZoneRules counts as equal only when it is fixed and resolves to the same
			// value at Instant.EPOCH.
			return rules.isFixedOffset() && value.equals(rules.getOffset(Instant.EPOCH));
		}

		return false;
	}

	@Override
	public final int hashCode() {
		final int code = value.getTotalSeconds();
		// Since + binds tighter than ^, this is (code + 31) ^ (code + 31) ^ 1, which is 1 for
		// every value.
		return code + 31 ^ code + 31 ^ 1;
	}

	@Override
	public final String toString() {
		return "FixedRules:" + value;
	}
}
