package app.net.http;

import java.io.IOException;

/**
 * A checked IOException subtype; the no-argument form leaves the message null.
 */
public final class TransportException extends IOException {

    private static final long serialVersionUID = -5596590843227115865L;

    public TransportException() {
        super();
    }

    public TransportException(String message) {
        super(message);
    }

}
