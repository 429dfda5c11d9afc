package app.garvarex.speech;

/**
 * Voice genders.
 */
public enum Gender {
	MALE,
	FEMALE;

	/**
	 * Returns the entries of this enum.
	 */
	public static X2.a_2 getEntries() {
		// This returns the same object on each call, built once when the class initializes.
		return $ENTRIES;
	}

	/** The entries of this enum. */
	private static final X2.a_2 $ENTRIES;

	static {
		$ENTRIES = W.N_2.q(values());
	}
}
