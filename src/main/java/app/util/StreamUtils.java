/*
 * Reads a whole input stream as text, line by line, into one string.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Util class
 */
public class StreamUtils {
    public static String readStream(InputStream is)
    {
        BufferedReader reader;
        String line;
        StringBuilder response;
        // Decodes with the platform default charset, because no charset is given to
        // InputStreamReader.
        reader = new BufferedReader(new InputStreamReader(is));
        response = new StringBuilder();
        try { // read lines
            try {
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, even the last one, and CRLF endings
                    // become plain LF.
                    response.append(line + "\n");
                }
            } catch (IOException ex) {
                // A read failure is only printed, and the lines read so far are still returned.
                ex.printStackTrace();
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } // handling reading stream
        return response.toString();
    }
}
