// Stand-in for Firebase Auth's FirebaseAuth: the library isn't served. A local sign-in by e-mail
// link, kept in the app's preferences: no user until signed in, signOut clears it.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static FirebaseApp app;
    private static FirebaseAuth instance;

    private final SharedPreferences prefs;
    private FirebaseUser currentUser;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
        String email = prefs.getString("email", null);
        currentUser = email == null ? null : new FirebaseUser(email);
    }

    /** One instance for the default FirebaseApp; a new app (as in a new test) gets a new one. */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || app != current) {
            app = current;
            instance = new FirebaseAuth(current.getApplicationContext());
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /** A sign-in link carries mode=signIn and an oobCode, and here the e-mail it was sent to. */
    public boolean isSignInWithEmailLink(String link) {
        if (link == null) return false;
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && uri.getQueryParameter("oobCode") != null;
    }

    public synchronized Task<AuthResult> signInWithEmailLink(String email, String link) {
        if (email == null || !email.contains("@") || !isSignInWithEmailLink(link)) {
            return Tasks.forException(new IllegalArgumentException("Invalid e-mail or sign-in link"));
        }
        prefs.edit().putString("email", email).apply();
        FirebaseUser user = new FirebaseUser(email);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        prefs.edit().remove("email").apply();
        currentUser = null;
    }
}
