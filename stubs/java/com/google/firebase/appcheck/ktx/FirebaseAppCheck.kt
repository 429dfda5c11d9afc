// Stand-in for the firebase-appcheck-ktx accessor (the library isn't served).
@file:JvmName("FirebaseAppCheckKt")

package com.google.firebase.appcheck.ktx

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.ktx.Firebase

val Firebase.appCheck: FirebaseAppCheck
    get() = FirebaseAppCheck.getInstance()
