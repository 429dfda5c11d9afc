package app.net.http;

public interface RedirectStrategy {

    /**
     * Takes the same request, response and context as getRedirect.
     */
    public boolean isRedirectRequested(H5.w_2 request, org.apache.http.message.g response, Q5.e context);

    public s5.g getRedirect(H5.w_2 request, org.apache.http.message.g response, Q5.e context);

}
