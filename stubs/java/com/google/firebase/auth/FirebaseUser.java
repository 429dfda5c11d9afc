// Stand-in for Firebase Auth's FirebaseUser (not served): uid = the e-mail's lower-case local part;
// ID token "stub-token:" + uid, which the stand-in server accepts.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Locale;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getUid() {
        return email.substring(0, email.indexOf('@')).toLowerCase(Locale.ROOT);
    }

    public String getEmail() {
        return email;
    }

    /** An e-mail-link sign-in gives no name, phone number or photo. */
    public String getDisplayName() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stub-token:" + getUid(), Collections.emptyMap()));
    }

    /** Deletes the account: it is signed out if it is the current user. */
    public Task<Void> delete() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser current = auth.getCurrentUser();
        if (current != null && current.email.equals(email)) auth.signOut();
        return Tasks.forResult(null);
    }
}
