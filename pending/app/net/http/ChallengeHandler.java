package app.net.http;

import java.util.HashMap;

/**
 * Both methods read the same response; getChallenges may throw o5.l.
 */
public interface ChallengeHandler {

    /**
     * Returns a raw HashMap, so callers cast its keys and values.
     */
    public HashMap getChallenges(org.apache.http.message.g response) throws o5.l ;

    public boolean isChallengeRequested(org.apache.http.message.g response);

}
