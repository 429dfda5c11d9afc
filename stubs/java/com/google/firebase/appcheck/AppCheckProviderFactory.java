// Stand-in for Firebase App Check's AppCheckProviderFactory (the library isn't served): the kind of
// attestation the app installs.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
