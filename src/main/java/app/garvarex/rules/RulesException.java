package app.garvarex.rules;

/**
 * Thrown when the zone rules cannot be found or used.
 */
public final class RulesException extends org.threeten.bp.DateTimeException {
	/**
	 * Keep this value fixed so serialized instances stay readable after changes to the class.
	 */
	private static final long serialVersionUID = -1632418723876261839L;

	/**
	 * @param message the detail message of this {@link RulesException}
	 */
	public RulesException(final String message) {
		super(message);
	}

	/**
	 * @param message the detail message of this {@link RulesException}
	 * @param cause the cause of this {@link RulesException}
	 */
	public RulesException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
