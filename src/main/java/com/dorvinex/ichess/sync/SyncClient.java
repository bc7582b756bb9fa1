/*
 * Talks to the sync server in protobuf over HTTP. buildUrl forms every request address from a path
 * plus package, email and user id parameters. Reads open a stream through HttpClient and parse a
 * ScoreCardList or PuzzleDetails. Writes pass a message and this object to RequestSender. Of this
 * object's callback methods, doInBackground POSTs the message with postProto and onPostExecute
 * runs the stored SyncCallback. Score cards are built from local PGNFile rows and keyed by the
 * same lowercased, underscored name that toFileName gives for remote lookups.
 */
package com.dorvinex.ichess.sync;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.dorvinex.common.util.RequestSender;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.db.ScoreVO;

import app.account.proto.UserProfile;
import app.shared.core.ApiConstants;
import app.util.AppAnalytics;
import app.common.util.HttpClient;
import app.sync.proto.puzzles.PuzzleDetails;
import app.sync.proto.scores.ScoreCard;
import app.sync.proto.scores.ScoreCardList;
import app.sync.proto.scores.ScoreDetail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class SyncClient implements RequestSender.RequestCallback {

    public interface SyncCallback {
        void onComplete();
    }
    /**
     * Shared by all upload methods. Each upload that takes a callback stores it here, so
     * onPostExecute runs the one set by the latest such call.
     */
    private SyncCallback callback;
    // The system property ichess.server (read once) replaces the server address.
    private static final String SERVER_URL = System.getProperty("ichess.server", "https://api.puzzlesync.example:8443/");

    /**
     * Returns null for a null or empty array, and an empty list when no file has a progress grid.
     * uploadScoreCards checks for both before sending.
     */
    private ScoreCardList buildScoreCardList(PGNFile[] files) {
        if(files == null || files.length <= 0) {
            return null;
        }
        ScoreCardList.Builder builder = ScoreCardList.newBuilder();
        for(PGNFile f : files) {
            ScoreCard.Builder card = ScoreCard.newBuilder();
            // Files without a progress grid are left out of the list entirely.
            if(f.detailsGrid == null) {
                //no progress
                continue;
            }
            card.setProgress(ByteString.copyFrom(f.detailsGrid));
            card.setLastPosition(f.lastGame);
            card.setTotalGames(f.totalGames);
            // Example: fileName "Mate In Two" gives the file name "Mate In Two.pgn" and the file
            // key "mate_in_two.pgn".
            String fileName = f.fileName + ".pgn";
            card.setFileName(fileName);
            fileName = toFileName(fileName);
            card.setFileKey(fileName);
            if(f.scores != null) {
                for(ScoreVO vo : f.scores) {
                    if(vo != null) {
                        ScoreDetail.Builder detail = ScoreDetail.newBuilder();
                        detail.setTime(vo.t);
                        detail.setHints(vo.h);
                        detail.setFails(vo.f);
                        detail.setScore(vo.s);
                        card.addScores(detail.build());
                    } else {
                        // A null score still takes its slot as a default detail, so each score
                        // stays at the same index it has in f.scores.
                        card.addScores(ScoreDetail.getDefaultInstance());
                    }
                }
            }
            builder.addCards(card);
        }
        return builder.build();
    }

    /**
     * Replaces spaces with underscores and lowercases the result the same way in every locale.
     */
    public static String toFileName(String pathname){
        return pathname.replaceAll(" ", "_").toLowerCase(Locale.ROOT);
    }

    /**
     * Content-Length is taken from toByteArray(), and writeTo() writes the same bytes. An answer
     * other than 2xx throws an IOException.
     */
    static void postProto(String urlString, GeneratedMessageLite proto) throws IOException {
        HttpURLConnection urlConnection = null;
        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            byte[] data = proto.toByteArray();
            urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            urlConnection.setRequestProperty("Content-Type", "text/plain");
            OutputStream os = urlConnection.getOutputStream();
            proto.writeTo(os);
            // Reading the response code makes the request complete.
            int status = urlConnection.getResponseCode();
            os.close();
            // Any status outside 200–299 fails. For example, 204 passes because 204 / 100 = 2,
            // while 304 gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("Server answered " + status);
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * The callback runs only after a successful upload; doInBackground returns null on failure.
     */
    @Override
    public void onPostExecute(Object result) {
        if(callback != null && result != null) {
            callback.onComplete();
        }
    }

    @Override
    public Object doInBackground(Object... args) {
        // args[0] is the URL and args[1] the message to post. A Boolean.TRUE result marks success
        // for onPostExecute.
        String url = (String) args[0];
        try {
            postProto(url, (GeneratedMessageLite) args[1]);
            return Boolean.TRUE;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * url must already carry a query string, as buildUrl produces. files is URL-encoded.
     * Returns null when no stream opens.
     */
    public ScoreCardList fetchScoreCardList(String files, String url) throws IOException {
        ScoreCardList list;
        // Example: the files value "mate in two.pgn" is appended as "&files=mate+in+two.pgn",
        // since URLEncoder writes spaces as plus signs.
        url += "&files=" + URLEncoder.encode(files, "utf-8");
        InputStream is = HttpClient.openStream(url);
        if (is != null) {
            try {
                list = ScoreCardList.parseFrom(is);
            } finally {
                is.close();
            }
            return list;
        }
        return null;
    }
    public PuzzleDetails fetchScoreCard(String pid, String email) throws IOException {
        String url = "datasync/scorecard";
        // pid fills the pid parameter and email the email parameter. The package name is fixed
        // here rather than read from a context.
        url = buildUrl(url, "com.dorvinex.ichess", email, pid);
        InputStream is = HttpClient.openStream(url);
        try {
            return PuzzleDetails.parseFrom(is);
        } finally {
            if (is != null) is.close();
        }
    }

    public String buildUrl(String path, String packageName, String email, String localId) {
        NameValuePair pkgParam = new BasicNameValuePair("pkg", packageName);
        NameValuePair emailParam = new BasicNameValuePair("email", email);
        NameValuePair pidParam = new BasicNameValuePair("pid", localId);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(pkgParam);
        nvps.add(emailParam);
        nvps.add(pidParam);
        String parameters = URLEncodedUtils.format(nvps, "utf-8");
        return SERVER_URL + path + "?" + parameters;
    }

    /**
     * Asks the server for one file's card by its toFileName key. Returns the first card, or null
     * when no user is signed in, nothing came back or the request failed.
     */
    public ScoreCard fetchPuzzleDetail(String fileName) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        ScoreCard card = null;
        if(user != null) {
            String base_url = "datasync/puzzledetails";
            String url = buildUrl(base_url, "com.dorvinex.ichess",
                    user.getEmail(),
                    user.getUid());
            ScoreCardList result;
            try {
                result = fetchScoreCardList(toFileName(fileName), url);
                if (result != null && result.getCardsCount() > 0) {
                    card = result.getCards(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return card;
    }

    public ScoreCardList fetchRemoteScoreCards(Context context) throws IOException {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        ScoreCardList result = null;
        if(user != null) {
            PgnFileDao dao = new PgnFileDao();
            // Every local file is requested, not just the dirty ones, and all names travel in one
            // joined files parameter.
            PGNFile[] pgnFiles = dao.loadFiles(context, null);
            List<String> fileNames = new ArrayList<>();
            for(PGNFile f : pgnFiles) {
                String fileName = f.fileName + ".pgn";
                fileName = toFileName(fileName);
                fileNames.add(fileName);
            }
            String base_url = "datasync/puzzledetails";
            String url = buildUrl(base_url, context.getPackageName(),
                    user.getEmail(),
                    user.getUid());
            result = fetchScoreCardList(AppAnalytics.join(fileNames), url);
        }
        return result;
    }

    public void uploadScoreCards(Context context, SyncCallback callback) {
        this.callback = callback;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        String packageName = context.getPackageName();
        String email = user.getEmail();
        String id = user.getUid();
        PgnFileDao dao = new PgnFileDao();
        // Only rows whose dty column is 1 are uploaded. SyncAdapterService resets those flags once
        // the upload succeeds.
        PGNFile[] dirtyFiles = dao.loadFiles(context, "dty= 1");
        ScoreCardList request = buildScoreCardList(dirtyFiles);
        // When no dirty file has a progress grid, nothing is sent and the callback never runs.
        if(request != null && request.getCardsCount() > 0) {
            RequestSender.send(this,
                    buildUrl("datasync/puzzledetails", packageName, email, id), request);
        }
    }

    public void uploadScoreCard(FirebaseUser user, Context context, int attempts, int failed,
                                int hints, int solved,
                                int total, SyncCallback callback) {
        this.callback = callback;
        // total fills both the total and revision fields.
        PuzzleDetails puzzleDetail = PuzzleDetails.newBuilder().setCorrectMoves(attempts).setFailed(failed)
                .setHints(hints).setSolved(solved).setTotal(total)
                .setRevision(total).build();
        RequestSender.send(this,
                buildUrl("datasync/scorecard", context.getPackageName(),
                        user.getEmail(),
                        user.getUid()), puzzleDetail);
    }

    public void uploadUserProfile(FirebaseUser user,
                                  String fcmToken,
                                  Context context) {
        UserProfile.Builder builder = UserProfile.newBuilder();
        builder.setUid(user.getUid());
        builder.setEmail(user.getEmail());
        builder.setDisplayName(user.getDisplayName());
        String versionName = new String(ApiConstants.API_VERSION);
        builder.setVersion(versionName);
        if(user.getPhotoUrl() != null) {
            builder.setPhotoUrl(user.getPhotoUrl().toString());
        }
        // The photo URL and FCM token are set only when present, and status is always sent as 0.
        if(fcmToken != null) {
            builder.setFcmToken(fcmToken);
        }
        builder.setClientId(AppAnalytics.getClientId(context));
        builder.setStatus(0);
        UserProfile profile = builder.build();
        // No callback is stored here, so onPostExecute runs whatever callback an earlier upload on
        // this instance left in the field, if any.
        RequestSender.send(this,
                buildUrl("datasync/user", context.getPackageName(),
                        user.getEmail(),
                        user.getUid()), profile);
    }
}
