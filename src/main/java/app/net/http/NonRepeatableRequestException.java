/*
 * Protocol exception with a fixed message. The IOException constructor also keeps the exception
 * that made the first attempt fail as the cause, and its message points readers to that cause.
 */
package app.net.http;

import java.io.IOException;

import org.apache.http.ProtocolException;

public final class NonRepeatableRequestException extends ProtocolException {

    private static final long serialVersionUID = 82685265288806048L;

    public NonRepeatableRequestException(IOException ex) {
        super("Cannot retry request with a non-repeatable request entity.  The cause lists the reason the original request failed.", ex);
    }

    public NonRepeatableRequestException() {
        super("Cannot retry request with a non-repeatable request entity.");
    }

}
