/*
 * Single-method contract that turns an HttpResponse into an arbitrary Object, the type
 * HttpClient's handler overloads return.
 */
package app.net.http;

public interface ResponseHandler {

    Object handleResponse(org.apache.http.HttpResponse response);

}
