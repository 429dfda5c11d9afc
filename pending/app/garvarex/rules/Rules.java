package app.garvarex.rules;

import java.util.List;

import m6.z_2;

/**
 * Rules that resolve a value for a key.
 */
public abstract class Rules {
	/**
	 * Returns the value for the given key.
	 *
	 * @param keyContext the key to resolve.
	 */
	public abstract z_2 resolve(final m6.e keyContext);

	/**
	 * Returns the {@link Rule} matching the query, or null if there is none.
	 */
	public abstract Rule lookup(final m6.i_2 query);

	/**
	 * Returns the values that apply to the query.
	 */
	public abstract List listRules(final m6.i_2 query);

	/**
	 * @return true if {@link #resolve(m6.e)} always returns the same {@link z_2}.
	 */
	public abstract boolean isFixed();

	/**
	 * @return true if the given value applies to the query.
	 */
	public abstract boolean matches(final m6.i_2 query, final z_2 rule);
}
