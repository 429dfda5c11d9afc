/*
 * Single-method contract that executes a request against a host within an HttpContext and returns
 * the response.
 */
package app.net.http;

public interface RequestDirector {

    org.apache.http.HttpResponse execute(org.apache.http.HttpHost host, org.apache.http.HttpRequest request, org.apache.http.protocol.HttpContext context);

}
