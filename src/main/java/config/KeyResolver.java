package config;

/**
 * Resolves an object from a string.
 */
public interface KeyResolver {
	/**
	 * Resolve an object from a string.
	 * @param keyId the string to resolve.
	 * @return the resolved object.
	 */
	Object resolve(String keyId);
}
