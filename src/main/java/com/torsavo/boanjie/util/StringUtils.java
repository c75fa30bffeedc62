package com.torsavo.boanjie.util;

public class StringUtils {

    public static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }

    public static String maskString(String str, int startLen, int endLen){
        String starString = "";
        for (int i = 0; i < str.length() - startLen - endLen; i++) {
            starString = starString + "*";
        }
        return endLen == 0 ? str.substring(0, startLen) + starString : str.substring(0, startLen) + starString + str.substring(str.length() - endLen, str.length());
    }
}
