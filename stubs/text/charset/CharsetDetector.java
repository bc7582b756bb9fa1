/*
 * Stands in for the embedded chess library's charset detection (own code written from the
 * callers); the detection itself is juniversalchardet's.
 */
package text.charset;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.File;
import java.io.IOException;

public class CharsetDetector {
    /** The charset name of the file, or null when it can't be told (plain ASCII) or read. */
    public static String detectCharset(String path) {
        try {
            return UniversalDetector.detectCharset(new File(path));
        } catch (IOException e) {
            return null;
        }
    }
}
