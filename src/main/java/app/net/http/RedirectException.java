/*
 * A ProtocolException subtype whose two constructors both pass only the message up, so the int in
 * the second constructor has no effect.
 */
package app.net.http;

import org.apache.http.ProtocolException;

public class RedirectException extends ProtocolException {

    private static final long serialVersionUID = 4418824536372559326L;

    public RedirectException(String message) {
        // The superclass takes the message alone.
        super(message);
    }

    public RedirectException(String message, int flags) {
        super(message);
    }
}
