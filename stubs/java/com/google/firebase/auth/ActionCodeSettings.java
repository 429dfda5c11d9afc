// Stand-in for Firebase Auth's ActionCodeSettings (the library isn't served): where a sign-in
// link points; the stand-in sign-in screen builds its links on this URL.
package com.google.firebase.auth;

public class ActionCodeSettings {
    private final String url;

    private ActionCodeSettings(Builder builder) {
        this.url = builder.url;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public static class Builder {
        private String url;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** Links are always handled in the app here. */
        public Builder setHandleCodeInApp(boolean status) {
            return this;
        }

        /** No iOS app is involved. */
        public Builder setIOSBundleId(String iOSBundleId) {
            return this;
        }

        /** The link opens this app's own package in any case. */
        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            return this;
        }

        public ActionCodeSettings build() {
            return new ActionCodeSettings(this);
        }
    }
}
