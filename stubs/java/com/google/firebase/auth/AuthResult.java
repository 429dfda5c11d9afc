// Stand-in for Firebase Auth's AuthResult (the library isn't served): the user a sign-in gave.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
