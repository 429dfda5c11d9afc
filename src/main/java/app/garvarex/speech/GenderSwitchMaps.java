/*
 * Builds an int table indexed by Gender ordinal, holding 1 for MALE and 2 for FEMALE.
 */
package app.garvarex.speech;

/** Switch table for {@link Gender}. */
public abstract class GenderSwitchMaps {
	public static final int[] $SwitchMap$speech$Gender;

	static {
		int[] table = new int[Gender.values().length];
		// If a constant cannot be resolved, the NoSuchFieldError is swallowed and its slot stays
		// 0.
		try {
			table[Gender.MALE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			table[Gender.FEMALE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$speech$Gender = table;
	}
}
