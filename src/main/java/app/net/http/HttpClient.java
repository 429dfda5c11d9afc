/*
 * Client contract on Apache HttpClient types with eight execute overloads. Four return the
 * HttpResponse directly. The other four take a ResponseHandler and return an Object. Within each
 * group, the overloads differ only in how the request is given and whether an HttpContext is
 * supplied. getConnectionManager and getParams give access to the connection manager and
 * parameters.
 */
package app.net.http;

/**
 * A request is given either as host plus request or as one org.apache.http.client.methods.HttpUriRequest.
 */
public interface HttpClient {

    /**
     * No overload declares a checked exception, so implementations can report failures only
     * through unchecked exceptions.
     */
    org.apache.http.HttpResponse execute(org.apache.http.HttpHost httphost, org.apache.http.HttpRequest httprequest);

    org.apache.http.HttpResponse execute(org.apache.http.HttpHost httphost, org.apache.http.HttpRequest httprequest, org.apache.http.protocol.HttpContext httpcontext);

    org.apache.http.HttpResponse execute(org.apache.http.client.methods.HttpUriRequest httpuriRequest);

    org.apache.http.HttpResponse execute(org.apache.http.client.methods.HttpUriRequest httpuriRequest, org.apache.http.protocol.HttpContext httpcontext);

    org.apache.http.conn.ClientConnectionManager getConnectionManager() ;

    org.apache.http.params.HttpParams getParams() ;

    /**
     * The Object returned is typed to match ResponseHandler.handleResponse's result, so callers
     * must cast it.
     */
    Object execute(org.apache.http.HttpHost httphost, org.apache.http.HttpRequest httprequest,
                          ResponseHandler responsehandler);

    Object execute(org.apache.http.client.methods.HttpUriRequest httpuriRequest,
                          ResponseHandler responsehandler);

    Object execute(org.apache.http.HttpHost httphost, org.apache.http.HttpRequest httprequest, ResponseHandler responsehandler, org.apache.http.protocol.HttpContext httpcontext);

    Object execute(org.apache.http.client.methods.HttpUriRequest httpuriRequest, ResponseHandler responsehandler, org.apache.http.protocol.HttpContext httpcontext);

}
