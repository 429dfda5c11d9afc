/*
 * Authentication contract over Apache HttpClient types. isAuthenticationRequested and
 * getChallenges read a response. selectSchemes takes the challenge map plus host and response and
 * returns a LinkedList. authenticate and addAuthResponse act on a host's AuthState within a
 * context.
 */
package app.net.http;

import java.util.LinkedList;
import java.util.Map;

public interface AuthenticationHandler {

    void authenticate(org.apache.http.HttpHost host, org.apache.http.auth.AuthState state, org.apache.http.protocol.HttpContext context);

    /**
     * The map is filled from the response. A challenge that cannot be parsed surfaces as
     * MalformedChallengeException.
     */
    Map getChallenges(org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context) throws org.apache.http.auth.MalformedChallengeException;

    LinkedList selectSchemes(Map challenges, org.apache.http.HttpHost host, org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context);

    void addAuthResponse(org.apache.http.HttpHost host, org.apache.http.auth.AuthState state, org.apache.http.protocol.HttpContext context);

    boolean isAuthenticationRequested(org.apache.http.HttpResponse response, org.apache.http.protocol.HttpContext context);

}
