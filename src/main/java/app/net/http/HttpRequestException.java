package app.net.http;

import org.apache.http.ProtocolException;

public class HttpRequestException extends ProtocolException {

    private static final long serialVersionUID = 4418824536372559326L;

    public HttpRequestException(String message) {
        // The superclass takes the message alone.
        super(message);
    }

    public HttpRequestException(String message, int flags) {
        super(message);
    }
}
