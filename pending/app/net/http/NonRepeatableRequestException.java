package app.net.http;

import java.io.IOException;

import n5.y_2;

public final class NonRepeatableRequestException extends y_2 {

    private static final long serialVersionUID = 82685265288806048L;

    /**
     * Keeps the original failure as the cause, because the message sends callers there.
     */
    public NonRepeatableRequestException(IOException ex) {
        super("Cannot retry request with a non-repeatable request entity.  The cause lists the reason the original request failed.", ex);
    }

    public NonRepeatableRequestException() {
        super(n5.j_2.a("Cannot retry request with a non-repeatable request entity."), 0, 0);
    }

}
