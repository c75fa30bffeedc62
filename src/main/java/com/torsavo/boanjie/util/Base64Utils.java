/*
 * Base64-encodes bytes into a single string with no line breaks.
 */
package com.torsavo.boanjie.util;

import android.util.Base64;

public class Base64Utils {
    public static String encodeBase64(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
