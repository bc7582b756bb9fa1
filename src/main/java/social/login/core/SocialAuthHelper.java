/*
 * Starts a sign-in flow from the wrapped activity and completes it in onActivityResult, which the
 * activity must forward. The request code picks the branch, and any other code is ignored. Both
 * branches build an AuthCredential and pass it to signIn, which reports whether the Firebase
 * sign-in succeeded; cancellations and Google errors are reported directly. A separate
 * sign_in_skipped flag in the default preferences records that the user chose to skip sign-in.
 */
package social.login.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs the user in with a provider and hands the account to Firebase sign-in. Google uses Google
 * Sign-In's own screen; Facebook and Twitter use the system account picker for that provider's
 * accounts. The results come back through onActivityResult.
 */
public class SocialAuthHelper {

    public interface SocialAuthCallback {
        void onSignInCancelled();

        void onSignInError(Exception e);

        void onSignOutComplete();

        void onSignInSuccess();

        void onSignInFailed();

        void onRevokeComplete();
    }

    /**
     * Distinct request codes are what let onActivityResult tell the Google result apart from the
     * account-picker result.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private static final int RC_ACCOUNT_PICKER = 9002;

    private final AppCompatActivity activity;
    private final SocialAuthCallback callback;

    public SocialAuthHelper(AppCompatActivity activity, SocialAuthCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static boolean isSignInSkipped(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sign_in_skipped", false);
    }

    /**
     * The flag is only ever set to true here, and apply writes it asynchronously.
     */
    public void setSignInSkipped(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sign_in_skipped", true).apply();
    }

    /**
     * accountName preselects an account when given. The ID token is asked for only with a web
     * client id.
     */
    public void signInWithGoogle(String accountName, String webClientId) {
        GoogleSignInOptions.Builder options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        // Without a web client id the request still runs but asks for no ID token; null and empty
        // both count as missing.
        if (!TextUtils.isEmpty(webClientId)) {
            options.requestIdToken(webClientId);
        }
        if (accountName != null) {
            options.setAccountName(accountName);
        }
        Intent intent = GoogleSignIn.getClient(activity, options.build()).getSignInIntent();
        activity.startActivityForResult(intent, RC_GOOGLE_SIGN_IN);
    }

    public void signInWithFacebook(String clientId) {
        // The client id is not passed on; the picker just lists the device's accounts of this
        // type.
        pickAccount("com.facebook.auth.login");
    }

    public void signInWithTwitter(String clientId) {
        pickAccount("com.twitter.android.auth.login");
    }

    private void pickAccount(String accountType) {
        // The picker is limited to the one account type, and every other option is left at its
        // default.
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                new String[]{accountType}, null, null, null, null);
        activity.startActivityForResult(intent, RC_ACCOUNT_PICKER);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // This branch ignores resultCode: the outcome is read from the intent, and getResult
            // throws ApiException on failure or cancellation.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                signIn(new AuthCredential(account.getId(), account.getEmail(),
                        account.getDisplayName(), account.getPhotoUrl()));
            } catch (ApiException e) {
                // Only the cancel status is reported as a cancellation; every other status goes to
                // onSignInError with the exception.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback.onSignInCancelled();
                } else {
                    callback.onSignInError(e);
                }
            }
        } else if (requestCode == RC_ACCOUNT_PICKER) {
            // A non-OK result, such as a back press, or a missing intent both count as a
            // cancellation.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onSignInCancelled();
                return;
            }
            // The picker names the account only; the name stands for id, email and display name.
            String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            signIn(new AuthCredential(name, name, name, null));
        }
    }

    private void signIn(AuthCredential credential) {
        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // task completes, and then no callback fires.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            callback.onSignInSuccess();
                        } else {
                            callback.onSignInFailed();
                        }
                    }
                });
    }
}
