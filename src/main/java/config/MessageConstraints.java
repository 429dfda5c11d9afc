package config;

/**
 * Holds a maximal line length and a maximal header count.
 */
public final class MessageConstraints implements Cloneable {

    /** instance with unlimited line limits */
    public static final MessageConstraints DEFAULT = new MessageConstraints(-1, -1);

    /** maximal line length */
    public final int maxLineLength;

    /** maximal number of header lines */
    public final int maxHeaderCount;

    /**
     * No range check here: -1 in either field, as in DEFAULT, stands for no limit.
     */
    public MessageConstraints(int maxLineLength, int maxHeaderCount) {
        this.maxLineLength = maxLineLength;
        this.maxHeaderCount = maxHeaderCount;
    }

    @Override
	public final Object clone() throws CloneNotSupportedException {
		// A shallow copy is enough because both fields are final ints.
		return super.clone();
	}

    @Override
    public final String toString() {
        return "[maxLineLength="+maxLineLength+", maxHeaderCount="+ maxHeaderCount +"]";
    }
}
