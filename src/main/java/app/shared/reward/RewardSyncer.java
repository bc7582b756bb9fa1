/*
 * Both public paths run request on AsyncTask's thread pool, so several calls may be in flight at
 * once, and then report on the main thread in onPostExecute. syncDetails serializes its details to
 * JSON in the background and POSTs them, while attach sends no body and so issues a GET. request
 * reads the current Firebase user on every call, builds the per-user URL through SyncClient and
 * turns every failure into null.
 */
package app.shared.reward;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvinex.gift.pojo.RewardInfo;
import com.dorvinex.gift.pojo.SyncRewardDetails;
import com.dorvinex.ichess.sync.SyncClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import app.reward.callback.RewardListener;
import app.reward.callback.SyncListener;
import app.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the signed-in user's purchase details to the reward service of the sync server and loads
 * the rewards it holds for the user. The server answers both with a RewardInfo: its status (1 =
 * stored) and the user's rewards. Without a signed-in user nothing is sent.
 */
public class RewardSyncer {

    /**
     * Kept as the application context, so a pending task holds no reference to the activity or
     * service that created the syncer.
     */
    private final Context context;

    public RewardSyncer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Fire and forget: with a null listener the result is dropped.
     */
    public void sendDetails(SyncRewardDetails details) {
        syncDetails(details, null);
    }

    public void syncDetails(final SyncRewardDetails details, final SyncListener listener) {
        new AsyncTask<Void, Void, RewardInfo>() {
            @Override
            protected RewardInfo doInBackground(Void... params) {
                // Gson builds the JSON body off the main thread; a non-null body is what makes
                // request POST.
                return request(new Gson().toJson(details));
            }

            @Override
            protected void onPostExecute(RewardInfo info) {
                if (listener != null) {
                    // A missing RewardInfo or bean reports 0, which covers no signed-in user, a
                    // non-200 answer and any read or parse error alike.
                    listener.onSyncFinished(info != null && info.getMyBean() != null ? info.getMyBean().getStatus() : 0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Loads the user's rewards and hands them (null when none could be read) to the listener. */
    public void attach(final RewardListener listener) {
        new AsyncTask<Void, Void, RewardInfo>() {
            @Override
            protected RewardInfo doInBackground(Void... params) {
                // A null body selects the GET branch, which only reads the user's rewards.
                return request(null);
            }

            @Override
            protected void onPostExecute(RewardInfo info) {
                // listener is called without a null check, so attach needs a non-null one.
                listener.onRewardsLoaded(info != null ? info.getRewardList() : null);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** POSTs body when given, else GETs; returns the server's RewardInfo or null. */
    private RewardInfo request(String body) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Checked on each call, since the signed-in user can change between calls.
        if (user == null) {
            return null;
        }
        String url = new SyncClient().buildUrl("datasync/rewards", context.getPackageName(), user.getEmail(), user.getUid());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setRequestMethod("POST");
                // Output must be enabled and the headers set before getOutputStream, after which
                // the request is committed.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Every status but 200 is treated as no answer.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new Gson().fromJson(StreamUtils.readStream(connection.getInputStream()), RewardInfo.class);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
