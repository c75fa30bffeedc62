/*
 * Formats doubles as decimal text with DecimalFormat and repeats the BigDecimal arithmetic of
 * BigDecimalUtils. formatDecimal and formatFixed build the same pattern, "########0." followed by
 * num zeros, so both print exactly num fraction digits. DecimalFormat rounds half-even by default,
 * and the patterns have no grouping separators.
 */
package com.torsavo.boanjie.util;

import android.support.annotation.IntRange;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

    public static String formatNumber(double value) {
        // Prints no fraction; under half-even rounding 2.5 formats as "2" and 3.5 as "4".
        DecimalFormat format = new DecimalFormat("########0");
        return format.format(value);

    }
    // 格式化为num位小数

    public static String formatDecimal(double value, @IntRange(from = 1, to = 4) int num) {

        StringBuffer zeros = new StringBuffer();

        // Example: num 2 gives the pattern "########0.00", so 1.5 prints "1.50" and 0.125 prints
        // "0.12".
        for (int p = 0; p < num; p++) {
            zeros.append("0");
        }

        StringBuffer pattern = new StringBuffer("########0.");
        pattern.append(zeros);
        DecimalFormat format = new DecimalFormat(pattern.toString());
        return format.format(value);

    }

    public static String formatFixed(double value, @IntRange(from = 1, to = 4) int num) {

        StringBuffer zeros = new StringBuffer();

        for (int p = 0; p < num; p++) {
            zeros.append("0");
        }

        StringBuffer pattern = new StringBuffer("########0.");
        pattern.append(zeros);


        DecimalFormat format = new DecimalFormat(pattern.toString());
        return format.format(value);

    }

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

    /**
     * Rounds half up at ten decimal places; a zero divisor throws ArithmeticException.
     */
    public static Double divide(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.divide(b2, 10,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
