package com.dorvinex.ichess.loader;

import android.text.TextUtils;

import app.common.util.HttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Static utilities for HTTP requests and file downloads.
 */
public class HttpUtil {

    /**
     * Fetches content from the given URL and parses it as a JSON object.
     * Returns null on failure or an empty response.
     */
    public static JSONObject requestJson(String urlString) {
        JSONObject result = null;
        try {
            String body = HttpClient.fetch(urlString);
            // A null or empty body skips parsing, so the method returns null.
            if (!TextUtils.isEmpty(body)) {
                // JSONValue.parse returns null for text it cannot parse, so malformed JSON also
                // gives null.
                result = (JSONObject) JSONValue.parse(body);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Downloads a file from the given URL and saves it to the specified local path.
     * Nothing is written unless the server answers with 200.
     */
    public static void downloadFile(String localPath, String urlString) throws IOException {
        // Only spaces are percent-encoded before the URL is built; every other character is passed
        // through unchanged.
        URL url = new URL(urlString.replaceAll(" ", "%20"));
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Sends the request. A connection failure here reaches the caller as an IOException,
        // before any file is opened.
        int responseCode = urlConnection.getResponseCode();

        File file = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            if (responseCode == HttpURLConnection.HTTP_OK) {
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                file = new File(localPath);
                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);

                byte[] buffer = new byte[1024];
                int bufferLength;
                while ((bufferLength = bufferedInputStream.read(buffer, 0, 1024)) >= 0) {
                    bufferedOutputStream.write(buffer, 0, bufferLength);
                }
                // The flush must come before the closes below. The file stream is closed before its
                // buffered wrapper, so anything still buffered then would not reach the file.
                bufferedOutputStream.flush();
            }
        } finally {
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            urlConnection.disconnect();
        }
    }
}
