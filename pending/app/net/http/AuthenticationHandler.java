package app.net.http;

import java.util.LinkedList;
import java.util.Map;

public interface AuthenticationHandler {

    /**
     * Every method except selectSchemes takes the same context object.
     */
    void authenticate(n5.k_2 host, G5.a_2 state, Q5.e context);

    Map getChallenges(org.apache.http.message.g response, Q5.e context) throws o5.l;

    /**
     * Returns a LinkedList, so the order of schemes is kept for callers.
     */
    LinkedList selectSchemes(Map challenges, n5.k_2 host, org.apache.http.message.g response, Q5.e context);

    void addAuthResponse(n5.k_2 host, G5.a_2 state, Q5.e context);

    boolean isAuthenticationRequested(org.apache.http.message.g response, Q5.e context);

}
