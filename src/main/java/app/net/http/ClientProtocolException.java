/*
 * Checked IOException subtype. Its two constructors take either no message or one message, and
 * neither takes a cause.
 */
package app.net.http;

import java.io.IOException;

public final class ClientProtocolException extends IOException {

    private static final long serialVersionUID = -5596590843227115865L;

    public ClientProtocolException() {
        super();
    }

    public ClientProtocolException(String message) {
        super(message);
    }

}
