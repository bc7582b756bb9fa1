/*
 * Reads and writes whole UTF-8 text files under a subdirectory of the app's external files
 * directory; SuggestionProvider reads the store index through readExternalFile. Both methods join
 * the subdirectory to the directory path by plain string concatenation, so it must begin with a
 * separator, as in "/store".
 */
package com.dorvinex.ichess.util.store;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Reads and writes text files in a subdirectory of the external files directory <br/>
 */
public class StoreFiles {
    private static final Charset utf8Charset = Charset.forName("utf-8");

    /**
     * Returns the full text, or null when the context is null, external storage is unavailable,
     * the file is missing or an IOException occurs.
     */
    public static String readExternalFile(String file, Context c,
                                          String subDirectory) {
        String ret = null;
        if (c != null) {
            try {
                File externalFilesDir = c.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    String uriFile = externalFilesDir.getAbsolutePath();
                    File appDirFile = new File(uriFile + subDirectory);
                    // A missing directory is created and the call returns null, since a file
                    // cannot already be in it.
                    if (!appDirFile.exists()) {
                        appDirFile.mkdirs();
                    } else {
                        File myFile = new File(appDirFile, file);
                        if (myFile.exists()) {
                            try (FileInputStream fIn = new FileInputStream(myFile)) {

                                Reader in = null;
                                in = new BufferedReader(new InputStreamReader(fIn, utf8Charset));
                                StringBuilder sb = new StringBuilder();
                                // Read characters from the file
                                char[] buf = new char[8192];
                                int nread;
                                // Reads 8192-char chunks until read returns -1 at the end of the
                                // stream.
                                while ((nread = in.read(buf, 0, buf.length)) > 0) {
                                    sb.append(buf, 0, nread);
                                }
                                ret = sb.toString();
                            }
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Replaces the file: an existing one is deleted, a new one created and the whole string
     * written as UTF-8. Unlike readExternalFile, c must be non-null; a null external directory
     * makes it return without writing.
     */
    public static void writeExternalFile(String fileStr, String file,
                                         Context c, String subDirectory) {
        File externalFilesDir = c.getExternalFilesDir(null);
        if (externalFilesDir == null)
            return;
        String uriFile = externalFilesDir.getAbsolutePath();
        File appDirFile = new File(uriFile + subDirectory);
        if (!appDirFile.exists()) {
            appDirFile.mkdirs();
        }
        File myFile = new File(appDirFile, file);
        if (myFile.exists()) {
            myFile.delete();
        }
        try {
            myFile.createNewFile();

            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(myFile), "UTF-8"))) {
                out.write(fileStr);
            }
        } catch (IOException e) {
            // The exception is printed and not rethrown, so callers cannot tell a failed write
            // from a good one.
            e.printStackTrace();
        }
    }
}
