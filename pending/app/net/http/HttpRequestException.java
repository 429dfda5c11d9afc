package app.net.http;

import n5.y_2;

public class HttpRequestException extends y_2 {

    private static final long serialVersionUID = 4418824536372559326L;

    public HttpRequestException(String message) {
        // Passes 0 as the second superclass argument.
        super(message, 0);
    }

    public HttpRequestException(String message, int flags) {
        super(message, 0);
    }
}
