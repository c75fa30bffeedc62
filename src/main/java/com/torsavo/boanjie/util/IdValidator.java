/*
 * Checks phone numbers and ID card numbers by pattern, and checks 18-digit IDs with a weighted
 * checksum.
 */
package com.torsavo.boanjie.util;

import java.util.regex.Pattern;

/**
 * @desc 手机号、身份证号校验
 */
public class IdValidator {

    // 手机号：1开头的11位数字
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 18位身份证：6位地区码 + 8位出生日期 + 3位顺序码 + 1位校验码
    private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    // 15位老身份证：6位地区码 + 6位出生日期 + 3位顺序码
    private static final Pattern ID_CARD_LEGACY = Pattern.compile("^[1-9]\\d{5}\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    // 前17位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 加权和对11取余后对应的校验码
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验手机号
     */
    public static boolean isValidPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 校验18位身份证号(含校验码)
     */
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null || !ID_CARD.matcher(idCard).matches()) {
            return false;
        }
        // The pattern has already proved the first 17 characters are digits, so each subtraction
        // yields 0 to 9.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum modulo 11 picks the expected check character; a sum of 200 gives 2, which maps
        // to 'X'. Upper-casing the last character lets a lowercase x match too.
        return CHECK_CODES[sum % 11] == Character.toUpperCase(idCard.charAt(17));
    }

    /**
     * 校验15位老身份证号
     */
    public static boolean isValidIdCardLegacy(String idCard) {
        // Checks the pattern only; 15-digit numbers carry no check digit, so no sum is computed.
        return idCard != null && ID_CARD_LEGACY.matcher(idCard).matches();
    }
}
