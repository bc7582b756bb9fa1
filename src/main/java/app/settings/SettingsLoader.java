/*
 * Starts a settings download for the signed-in Firebase user. It asks for an ID token and, once
 * that succeeds, hands the user's email, the token, the package name and the callback to a
 * SettingsTask. That task runs on the AsyncTask thread pool and later passes its result to the
 * callback.
 */
package app.settings;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import app.reward.callback.DownloadListener;

public class SettingsLoader {
    public static void loadSettings(final String packageName, final DownloadListener callback) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, no task is started and the callback is never invoked.
        if (user != null) {
            // Passing true makes Firebase fetch a fresh ID token rather than reuse a cached one;
            // the listener runs when that token task completes.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    // If the token request fails, the method also ends without calling the
                    // callback, so callers cannot rely on a reply arriving.
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();

                        SettingsTask downloader = new SettingsTask(user.getEmail(), idToken, callback, packageName);
                        downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    }
}
