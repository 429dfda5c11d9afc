package app.net.http;

public final class CircularRedirectException extends RedirectException {
    private static final long serialVersionUID = 6830063487001091803L;

    public CircularRedirectException(String detailMessage) {
        // Always passes 0 as the second superclass argument, which ignores it.
        super(detailMessage, 0);
    }

}
