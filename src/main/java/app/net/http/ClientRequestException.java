package app.net.http;

public final class ClientRequestException extends HttpRequestException {
    private static final long serialVersionUID = 6830063487001091803L;

    public ClientRequestException(String detailMessage) {
        // Always passes 0 as the second superclass argument, which ignores it.
        super(detailMessage, 0);
    }

}
