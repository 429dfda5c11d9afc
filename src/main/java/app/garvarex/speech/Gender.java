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
	public static kotlin.enums.EnumEntries<Gender> getEntries() {
		// This returns the same object on each call, built once when the class initializes.
		return $ENTRIES;
	}

	/** The entries of this enum. */
	private static final kotlin.enums.EnumEntries<Gender> $ENTRIES;

	static {
		$ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
	}
}
