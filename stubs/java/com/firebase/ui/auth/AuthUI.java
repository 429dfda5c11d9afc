// Stand-in for FirebaseUI auth's AuthUI: the library needs Firebase Auth, which isn't served.
// Builds the sign-in intent for the stand-in KickoffActivity and recognises e-mail sign-in links.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public final class AuthUI {
    public static final String EMAIL_PROVIDER = "password";
    public static final String EMAIL_LINK_PROVIDER = "emailLink";
    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    private final Context context;

    private AuthUI(Context context) {
        this.context = context;
    }

    /**
     * Gives a new object on each call, whereas FirebaseUI keeps one AuthUI per FirebaseApp.
     */
    public static AuthUI getInstance() {
        return new AuthUI(FirebaseApp.getInstance().getApplicationContext());
    }

    /** True for an intent whose data is an e-mail sign-in link. */
    public static boolean canHandleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) return false;
        return FirebaseAuth.getInstance().isSignInWithEmailLink(intent.getData().toString());
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static final class IdpConfig {
        private final String providerId;
        private final ActionCodeSettings actionCodeSettings;

        private IdpConfig(String providerId, ActionCodeSettings actionCodeSettings) {
            this.providerId = providerId;
            this.actionCodeSettings = actionCodeSettings;
        }

        public String getProviderId() {
            return providerId;
        }

        public static final class EmailBuilder {
            private boolean emailLink;
            private ActionCodeSettings actionCodeSettings;

            public EmailBuilder enableEmailLinkSignIn() {
                emailLink = true;
                return this;
            }

            public EmailBuilder setActionCodeSettings(ActionCodeSettings actionCodeSettings) {
                this.actionCodeSettings = actionCodeSettings;
                return this;
            }

            /**
             * Unlike FirebaseUI, whose EmailBuilder throws when e-mail links are enabled without
             * ActionCodeSettings, this build accepts any combination.
             */
            public IdpConfig build() {
                return new IdpConfig(emailLink ? EMAIL_LINK_PROVIDER : EMAIL_PROVIDER, actionCodeSettings);
            }
        }

        public static final class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig(PHONE_VERIFICATION_PROVIDER, null);
            }
        }
    }

    public final class SignInIntentBuilder {
        private List<IdpConfig> providers = new ArrayList<>();
        private String emailLink;

        /**
         * The list is taken as given. FirebaseUI rejects a provider set twice; this stub does not.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            this.providers = idpConfigs;
            return this;
        }

        public SignInIntentBuilder setEmailLink(String emailLink) {
            this.emailLink = emailLink;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(context, KickoffActivity.class);
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig config : providers) {
                ids.add(config.providerId);
                if (config.actionCodeSettings != null) {
                    intent.putExtra(KickoffActivity.EXTRA_LINK_URL, config.actionCodeSettings.getUrl());
                }
            }
            intent.putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, ids);
            if (emailLink != null) intent.putExtra(KickoffActivity.EXTRA_EMAIL_LINK, emailLink);
            return intent;
        }
    }
}
