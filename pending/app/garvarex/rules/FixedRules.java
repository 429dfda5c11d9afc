package app.garvarex.rules;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import m6.z_2;

/**
 * A {@link Rules} that resolves to a fixed value for all {@link m6.e} keys.
 */
public final class FixedRules extends Rules implements Serializable {

	/**
	 * Keep this value fixed so instances serialized before a change to the class can still be read
	 * back.
	 */
	private static final long serialVersionUID = -8733721350312276297L;

	public final z_2 value;

	public FixedRules(final z_2 value) {
		this.value = value;
	}

	@Override
	public final z_2 resolve(final m6.e key) {
		return value;
	}

	@Override
	public final Rule lookup(final m6.i_2 keySchedule) {
		// No single Rule backs a fixed value, so this is always null, which callers must accept.
		return null;
	}

	@Override
	public final List listRules(final m6.i_2 keySchedule) {
		return Collections.singletonList(value);
	}

	@Override
	public final boolean isFixed() {
		return true;
	}

	@Override
	public final boolean matches(final m6.i_2 keySchedule, final z_2 rule) {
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

		if (o instanceof TransitionRules) {
			final TransitionRules rules = (TransitionRules) o;
			// A TransitionRules counts as equal only when it is fixed and resolves to the same
			// value at key m6.e.c.
			return rules.isFixed() && value.equals(rules.resolve(m6.e.c));
		}

		return false;
	}

	@Override
	public final int hashCode() {
		final int code = value.b;
		// Since + binds tighter than ^, this is (code + 31) ^ (code + 31) ^ 1, which is 1 for
		// every value.
		return code + 31 ^ code + 31 ^ 1;
	}

	@Override
	public final String toString() {
		return "FixedRules:" + value;
	}
}
