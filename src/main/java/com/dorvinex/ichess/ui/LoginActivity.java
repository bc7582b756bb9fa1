package com.dorvinex.ichess.ui;

import android.os.Bundle;

import com.elnolin.sociallogin.ui.SocialLoginActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorvinex.ichess.sync.SyncClient;
import com.dorvinex.ichess.sync.SyncAdapterService;

/**
 * The app's sign-in screen. Skipping closes it; after a sign-in the user's profile goes to the
 * server and the user's remote progress is pulled.
 */
public class LoginActivity extends SocialLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoginSkipped() {
        finish();
    }

    @Override
    public void startSignIn(String providerId, int signinFailedReason, int retryCount) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            new SyncClient().uploadUserProfile(user, FirebaseInstanceId.getInstance().getToken(), this);
            SyncAdapterService.startSync(this, 2);
        }
        finish();
    }
}
