package com.dorvinex.gift.util;

import android.util.Base64;

/**
 * Base64 coding; flags as android.util.Base64's.
 */
class Base64Codec {
    static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    static byte[] decode(String input, int flags) {
        return Base64.decode(input, flags);
    }

    static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
}
