/*
 * Moves puzzle statistics between the default shared preferences and a remote service through
 * SyncClient, and only does so while a Firebase user is signed in. syncProgress fetches the remote
 * record and passes it to applyRemoteProgress, which saves it through GameLoader.saveStats.
 * pushChangedStats uploads the local counts and remembers which counts were sent, so unchanged
 * counts are not uploaded twice. The two static helpers compute a score from the solved, failed
 * and hint counts.
 */
package com.dorvinex.ichess.progress;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseUser;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.loader.GameLoader;
import com.dorvinex.ichess.sync.SyncClient;

import app.sync.proto.puzzles.PuzzleDetails;

import java.io.IOException;

public class ProgressSync {

    public void syncProgress(Context context) {
        FirebaseUser firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            SyncClient syncClient = new SyncClient();
            try {
                // The record is looked up by the user's uid and email. If an IOException occurs,
                // it is printed and nothing is saved.
                PuzzleDetails puzzleDetails = syncClient.fetchScoreCard(firebaseUser.getUid(), firebaseUser.getEmail());
                applyRemoteProgress(puzzleDetails, context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void applyRemoteProgress(PuzzleDetails puzzleDetails, Context context) {
        // A null record, or a revision of 0 or less, leaves the local stats untouched.
        if (puzzleDetails != null && puzzleDetails.getRevision() > 0) {
            int solved = puzzleDetails.getSolved();
            int total = puzzleDetails.getTotal();
            int failed = puzzleDetails.getFailed();
            int hints = puzzleDetails.getHints();
            int correctMoves = puzzleDetails.getCorrectMoves();
            // A solved count of zero is replaced by the total, so solved 0 with total 25 saves 25
            // as solved.
            if (solved == 0)
                solved = total;
            GameLoader.saveStats(context, solved, hints, failed, total, correctMoves);
        }
    }


    public void pushChangedStats(Context context) {
        SyncClient syncClient = new SyncClient();
        FirebaseUser firebaseUser = com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            int solved = sharedPreferences.getInt("solved", 0);
            int hints = sharedPreferences.getInt("hints", 0);
            int failed = sharedPreferences.getInt("failed", 0);
            final int total = sharedPreferences.getInt("total_count", 0);
            int attempts = sharedPreferences.getInt("attempts", 0);
            String lastSyncKey = sharedPreferences.getString("ls_sy_ky", null);
            // Hints and attempts are not part of the key, so a change in only those does not
            // trigger an upload. Example: solved 12, failed 3, total 40 gives "12-3-40".
            final String statsKey = solved + "-" + failed + "-" + total;
            // Nothing is sent while solved and total are both zero, or while the key equals the
            // one stored after the last completed upload.
            if ((solved != 0 || total != 0) && !statsKey.equals(lastSyncKey)) {
                syncClient.uploadScoreCard(firebaseUser, context, attempts, failed, hints, solved, total, new SyncClient.SyncCallback() {
                    @Override
                    public void onComplete() {
                        // The key is stored only in onComplete. Until that callback runs, the old
                        // key stays, and the next call with the same counts uploads again.
                        if (context != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("ls_sy_ky", statsKey);
                            EditorUtil.apply(editor);
                        }
                    }
                });
            }
        }
    }

    public static int baseScore(int solved){
        // Ten points for each solved puzzle.
        return solved * 10;
    }

    public static int penalizedScore(int solved, int failed, int hints) {
        // Subtracts five points for each failure and for each hint: solved 8, failed 2 and hints 1
        // give 80 - 10 - 5 = 65. The result can go below zero.
        return baseScore(solved) - (failed * 5) - (hints * 5);
    }


}
