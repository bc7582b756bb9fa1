/*
 * Stands in for firebase-auth's AuthCredential (not served). Where the real credential carries the
 * provider's tokens for Firebase's server to resolve, this one carries the account the provider's
 * sign-in returned.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class AuthCredential {

    final String uid;
    final String email;
    final String displayName;
    final Uri photoUrl;

    public AuthCredential(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }
}
