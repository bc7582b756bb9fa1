package com.dorvinex.ichess.util.store;

import android.util.Base64;

/**
 * Base64 text of bytes.
 */
class ByteEncoder {
    /** flags as android.util.Base64's. */
    static String encodeToString(byte[] bytes, int flags) {
        return Base64.encodeToString(bytes, flags);
    }
}
