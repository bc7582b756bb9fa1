/*
 * Stands in for firebase-auth's FirebaseUser (not served): the account a sign-in returned.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl, String idToken) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Provider sign-ins only: never anonymous. */
    public boolean isAnonymous() {
        return false;
    }

    /** The token of this sign-in; it stays the same until the next sign-in. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
