package app.net.http;

import java.util.HashMap;

/**
 * Both methods read the same response; getChallenges may throw org.apache.http.auth.MalformedChallengeException.
 */
public interface ChallengeHandler {

    /**
     * Returns a raw HashMap, so callers cast its keys and values.
     */
    public HashMap getChallenges(org.apache.http.HttpResponse response) throws org.apache.http.auth.MalformedChallengeException ;

    public boolean isChallengeRequested(org.apache.http.HttpResponse response);

}
