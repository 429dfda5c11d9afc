package app.net.http;

public interface ResponseHandler {

    /**
     * Returns Object, so callers of handler overloads must cast it.
     */
    Object handleResponse(n5.p_2 response);

}
