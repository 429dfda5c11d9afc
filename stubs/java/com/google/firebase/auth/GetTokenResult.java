// Stand-in for Firebase Auth's GetTokenResult (the library isn't served): an ID token.
package com.google.firebase.auth;

import java.util.Map;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token, Map<String, Object> claims) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
