/*
 * Runs account syncs as background work. startSync checks for a signed-in user with a usable
 * account name and enqueues an intent that carries the sync type. onHandleWork passes that type to
 * performSync. Type 2 pulls progress and remote score cards into the local database. Type 1 pushes
 * changed stats and dirty score cards, and clears the dirty flags once the upload completes.
 */
package com.dorvinex.ichess.sync;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.common.util.ErrorReporter;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.progress.ProgressSync;

import app.sync.proto.scores.ScoreCardList;

import java.io.IOException;

public class SyncAdapterService extends JobIntentService {

    public static void enqueueSync(Context context, Intent intent) {
        // All work shares job id 9998, because JobIntentService needs one fixed id for each
        // service class.
        enqueueWork(context, SyncAdapterService.class,
                9998,
                intent);
    }
    /**
     * Nothing is enqueued without a signed-in user. An empty account name, taken from the email or
     * else from getUid(), is reported and skipped.
     */
    public static void startSync(Context context, int syncType) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if(user == null) {
            return;
        }

        String userName = user.getEmail() != null ? user.getEmail() : user.getUid();
        if (TextUtils.isEmpty(userName)) {
            ErrorReporter.getInstance().logException(new Exception("No accountname for user " + user.getUid()));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("sync_type", syncType);
        enqueueSync(context, intent);
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without sync_type runs a type 1 push.
        int syncType = intent.getIntExtra("sync_type", 1);
        performSync(getApplicationContext(), syncType);
    }

    public void performSync(Context context, int syncType) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Sign-in is checked again here because it can change between enqueueing and running.
        if (auth.getCurrentUser() == null) {
            return;
        }
        if(syncType == 2) {
            new ProgressSync().syncProgress(context);
            try {
                ScoreCardList result = new SyncClient().fetchRemoteScoreCards(context);
                PgnFileDao dao = new PgnFileDao();
                dao.updateDetailsFromBatch(context, result);
                // Receivers are told only when at least one card came back. An IOException from
                // the fetch ends the pull without a broadcast.
                if(result != null && result.getCardsCount() > 0) {
                    Intent localIntent = new Intent("com.example.ichess.scom");
                    // Broadcasts the Intent to receivers in this app.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                }
            } catch (IOException e) {
            }
        } else if(syncType == 1) {
            new ProgressSync().pushChangedStats(context);
            SyncClient syncClient = new SyncClient();
            syncClient.uploadScoreCards(context, new SyncClient.SyncCallback() {
                @Override
                public void onComplete() {
                    //Adjust dirty flags.
                    PgnFileDao pgnDao = new PgnFileDao();
                    // Runs only after onPostExecute sees a successful upload, so rows stay marked
                    // dirty for the next push if the POST fails.
                    pgnDao.resetDirtyFlags(context);
                }
            });
        }
    }
}
