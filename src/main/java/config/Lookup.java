package config;

/**
 * Resolves an object from a string.
 */
public interface Lookup {
	/**
	 * Resolve an object from a string.
	 * @param name the string to resolve.
	 * @return the resolved object.
	 */
	Object lookup(String name);
}
