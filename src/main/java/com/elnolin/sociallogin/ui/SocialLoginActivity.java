/*
 * Decides on each launch whether to show the social login screen, skip it, or go straight to
 * sign-in. onCreate picks the path from the intent's "flog" extra, the skip flag kept by
 * SocialAuthHelper and a skip counter in default shared preferences; subclasses supply what comes
 * next through onLoginSkipped and startSignIn. The hosted fragment is added under the tag
 * "sociallogin", which onActivityResult uses to forward provider results to it.
 */
package com.elnolin.sociallogin.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.auth.FirebaseUser;

import app.resources.LayoutRes;
import social.login.core.SocialAuthHelper;
import app.resources.ViewIds;

public abstract class SocialLoginActivity extends AppCompatActivity {

    protected boolean fromLoginFlow;
    protected int retryCount;
    protected FirebaseUser currentUser;

    /**
     * Function to load login fragment
     */
    private void showLoginFragment(boolean fromLogin) {
        setContentView(LayoutRes.activity_social_login);
        SocialLoginFragment fragment = SocialLoginFragment.newInstance(fromLogin);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ViewIds.content_frame, fragment, "sociallogin");
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag must match the one used in showLoginFragment; provider results reach the
        // fragment only through this forward.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("sociallogin");
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher start that lands on top of an existing task finishes at once, so the running
        // task comes forward instead of stacking a second copy of this screen.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {

            finish();
            return;
        }

        fromLoginFlow = getIntent().getBooleanExtra("flog", false);

        boolean signInSkipped = SocialAuthHelper.isSignInSkipped(this);

        // A signed-in, non-anonymous user skips the login screen and goes to the subclass with
        // reason 2, no provider and zero retries.
        if (currentUser != null && !currentUser.isAnonymous()) {
            startSignIn(null, 2, 0);
        } else if(signInSkipped && !fromLoginFlow) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            retryCount = sharedPref.getInt("siskcont", 0);

            // Example: stored values 0 through 3 each skip and save one more, so the fifth skipped
            // start reads 4 and shows the login screen as if from the login flow.
            if(retryCount > 3) {
                showLoginFragment(true);
            }else{
                onLoginSkipped();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("siskcont", ++retryCount);
                editor.apply();
            }
        }else {
            showLoginFragment(fromLoginFlow);
        }
    }

    public abstract void onLoginSkipped();

    public abstract void startSignIn(String providerId, int signinFailedReason, int retryCount);
}
