/*
 * Runs one form POST off the main thread, sending the package name, payload, sku, receipt,
 * instance id and optional user id, then parses the reply body as an integer code. The result
 * object is built before any network work, so the callback always gets one. It carries the sku and
 * -1 when the request fails, the status is not 200, or the body is not a number.
 */
package lib.chess.common.store;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.util.StreamUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a purchase receipt to the verification service and hands the service's answer to the
 * callback. The optional execute argument is the store user id.
 */
public class VerifyTask extends AsyncTask<String, Void, VerifyTask.VerifyResult> {

    /**
     * code is the service's answer: 0 verified, any other value not verified; -1 when no answer
     * came back.
     */
    public static class VerifyResult {
        public int code;
        public String sku;
    }

    private final PurchaseCallback callback;
    private final String url;
    private final String payload;
    private final String sku;
    private final String receipt;
    private final Context context;
    private final String instanceId;

    public VerifyTask(PurchaseCallback callback, String url, String payload, String sku, String receipt, Context context, String instanceId) {
        this.callback = callback;
        this.url = url;
        this.payload = payload;
        this.sku = sku;
        this.receipt = receipt;
        this.context = context;
        this.instanceId = instanceId;
    }

    @Override
    protected VerifyResult doInBackground(String... params) {
        VerifyResult result = new VerifyResult();
        result.sku = sku;
        result.code = -1;
        Uri.Builder form = new Uri.Builder()
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("payload", payload)
                .appendQueryParameter("sku", sku)
                .appendQueryParameter("receipt", receipt)
                .appendQueryParameter("instanceId", instanceId);
        // Only the first execute argument is used; with none, no userId field is sent.
        if (params.length > 0) {
            form.appendQueryParameter("userId", params[0]);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            // The builder's encoded query is a percent-encoded a=b&c=d string, which is written
            // here as the form body.
            out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // trim lets a reply of 0 followed by a newline still parse as 0.
                result.code = Integer.parseInt(StreamUtils.readStream(connection.getInputStream()).trim());
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(VerifyResult result) {
        // AsyncTask calls this on the main thread, so the callback may touch views.
        callback.onVerified(result);
    }
}
