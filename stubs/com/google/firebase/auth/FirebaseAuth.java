/*
 * Stands in for Firebase Authentication (com.google.firebase:firebase-auth, not served): a plain
 * sign-in store. Nobody is signed in until the app's own sign-in flow hands it the account a
 * provider returned (signInWithCredential); that user stays current for the life of the process,
 * or until signOut.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the account the credential carries; each sign-in gets a fresh ID token. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = new FirebaseUser(credential.uid, credential.email,
                credential.displayName, credential.photoUrl, UUID.randomUUID().toString());
        currentUser = user;
        AuthResult result = new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        };
        return Tasks.forResult(result);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
