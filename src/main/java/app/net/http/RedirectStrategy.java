/*
 * Redirect contract. One method returns whether a response to a request asks for a redirect. The
 * other returns the HttpUriRequest to follow.
 */
package app.net.http;

public interface RedirectStrategy {

    public boolean isRedirectRequested(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context);

    public org.apache.http.client.methods.HttpUriRequest getRedirect(org.apache.http.HttpRequest request, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context);

}
