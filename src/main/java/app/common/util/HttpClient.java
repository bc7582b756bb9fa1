/*
 * Two static GET helpers on HttpURLConnection with no shared state. openStream checks the status
 * and hands the open body stream to the caller, while fetch reads the whole body to text and
 * always disconnects.
 */
package app.common.util;

import app.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET requests.
 */
public class HttpClient {

    /** The response body of a GET, or null when the server does not answer 200. */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getResponseCode sends the request; any status other than 200, a 204 or a 404 alike,
        // disconnects and returns null.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        // On 200 the connection is left open; the caller reads the returned stream and must close
        // it.
        return connection.getInputStream();
    }

    /** The response body of a GET as text. */
    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // There is no status check here: an error status makes getInputStream throw an
            // IOException, which propagates after the finally block disconnects.
            return StreamUtils.readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }
}
