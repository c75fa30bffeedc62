/*
 * Does double arithmetic through BigDecimal built from each value's decimal string, so 0.3 minus
 * 0.1 gives 0.2 instead of 0.19999999999999998. Division rounds half up at ten decimal places, and
 * a zero divisor throws ArithmeticException.
 */
package com.torsavo.boanjie.util;

import java.math.BigDecimal;

public class BigDecimalUtils {
    public static Double subtract(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.subtract(b2).doubleValue();
    }

    public static Double multiply(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.multiply(b2).doubleValue();
    }

    public static Double divide(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.divide(b2, 10,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
