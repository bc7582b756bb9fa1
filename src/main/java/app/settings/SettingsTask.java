/*
 * Builds a query of token, packageName and emailId and requests getsettings with it from
 * SERVER_URL on an AsyncTask worker thread. It then hands the reply to the listener from
 * onPostExecute, which AsyncTask runs on the main thread after the download returns.
 */
package app.settings;

import android.os.AsyncTask;

import app.reward.callback.DownloadListener;
import com.dorvinex.gift.util.GiftUtils;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;

/**
 * Fetches settings for one user off the main thread. The downloaded text goes to
 * callback.onDownloadFinished.
 */
class SettingsTask extends AsyncTask<Object, Object, String> {
    String emailId;
    String token;
    String packageName;
    DownloadListener callback;
    // The system property ichess.server (read once) replaces the server address.
    private static final String SERVER_URL = System.getProperty("ichess.server", "https://settings.example/");

    public SettingsTask(String emailId, String token, DownloadListener callback, String packageName) {
        this.emailId = emailId;
        this.token = token;
        this.callback = callback;
        this.packageName = packageName;
    }

    @Override
    protected String doInBackground(Object... objects) {
        QueryBuilder builder = new QueryBuilder("token", token);
        builder.append("packageName", packageName);
        builder.append("emailId", emailId);
        try {
            // getsettings is joined directly to SERVER_URL, so the base address must end with a
            // slash, as the default does.
            return GiftUtils.download(SERVER_URL + "getsettings?" + builder.getQuery());
        } catch (IOException ex) {
            // An IOException is only printed; the method then returns null, and onPostExecute
            // passes that null on to the listener.
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        callback.onDownloadFinished(s);
    }
}
