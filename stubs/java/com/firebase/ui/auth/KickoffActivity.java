// Stand-in for FirebaseUI auth's sign-in screen (needs Firebase Auth, not served): signs in the
// e-mail of the link it gets (…?mode=signIn&oobCode=…&email=…) or the one typed, then RESULT_OK.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

public class KickoffActivity extends Activity {
    static final String EXTRA_EMAIL_LINK = "extra_email_link";
    static final String EXTRA_LINK_URL = "extra_link_url";
    static final String EXTRA_PROVIDERS = "extra_providers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra(EXTRA_EMAIL_LINK);
        String linkEmail = link == null ? null : Uri.parse(link).getQueryParameter("email");
        if (linkEmail != null) {
            signIn(linkEmail, link);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText emailField = new EditText(this);
        emailField.setHint("E-mail");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String email = emailField.getText().toString().trim();
            if (!email.contains("@")) {
                emailField.setError("Enter an e-mail address");
                return;
            }
            signIn(email, link != null ? link : sentLink(email));
        });
        layout.addView(emailField);
        layout.addView(signIn);
        setContentView(layout);
    }

    /** The link the e-mail would have received, built on the ActionCodeSettings URL. */
    private String sentLink(String email) {
        String url = getIntent().getStringExtra(EXTRA_LINK_URL);
        return Uri.parse(url != null ? url : "https://localhost/").buildUpon()
                .appendQueryParameter("mode", "signIn")
                .appendQueryParameter("oobCode", UUID.randomUUID().toString())
                .appendQueryParameter("email", email)
                .build().toString();
    }

    private void signIn(String email, String link) {
        // The task is read at once, without a listener. That works only because this program's
        // FirebaseAuth returns finished tasks; Firebase Auth's own task would still be pending
        // here.
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithEmailLink(email, link);
        if (task.isSuccessful()) {
            // The result carries a plain "email" extra, unlike FirebaseUI, whose result intent
            // carries an IdpResponse.
            setResult(RESULT_OK, new Intent().putExtra("email", email));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
