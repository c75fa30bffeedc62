/*
 * Checks strings for blankness and masks a string's middle with asterisks, keeping a prefix and a
 * suffix.
 */
package com.torsavo.boanjie.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    public static String maskString(String str, int startLen, int endLen){
        // 字符串不够长时, 保留的首尾两段不重叠
        startLen = Math.min(startLen, str.length());
        // The suffix is limited to what remains after the prefix, so the two kept parts never
        // overlap; example: "abcdefgh" with 3 and 4 gives "abc*efgh", and "abcd" with 3 and 4
        // gives "abcd".
        endLen = Math.min(endLen, str.length() - startLen);
        String starString = "";
        for (int i = 0; i < str.length() - startLen - endLen; i++) {
            starString = starString + "*";
        }
        // With endLen 0 only the prefix and the asterisks remain, so "abcd" with 2 and 0 gives
        // "ab**".
        return endLen == 0 ? str.substring(0, startLen) + starString : str.substring(0, startLen) + starString + str.substring(str.length() - endLen, str.length());
    }
}
