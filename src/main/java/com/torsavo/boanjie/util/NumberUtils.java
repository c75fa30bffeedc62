package com.torsavo.boanjie.util;

import android.support.annotation.IntRange;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {

    public static String formatNumber(double i) {
        String typec = "########0";
        StringBuffer bu = new StringBuffer(typec);
        DecimalFormat mat = new DecimalFormat(bu.toString());
        return mat.format(i);

    }
    // 格式化为num位小数

    public static String formatDecimal(double i, @IntRange(from = 1, to = 4) int num) {

        String otherStr = "";

        StringBuffer total = new StringBuffer(otherStr);

        for (int p = 0; p < num; p++) {
            total.append("0");
        }

        String typec = "########0.";
        StringBuffer bu = new StringBuffer(typec);
        bu.append(total);
        DecimalFormat mat = new DecimalFormat(bu.toString());
        return mat.format(i);

    }

    public static String formatFixed(double i, @IntRange(from = 1, to = 4) int num) {

        String otherStr = "";


        StringBuffer total = new StringBuffer(otherStr);

        for (int p = 0; p < num; p++) {
            total.append("0");
        }

        String typec = "########0.";
        StringBuffer bu = new StringBuffer(typec);
        bu.append(total);


        DecimalFormat mat = new DecimalFormat(bu.toString());
        return mat.format(i);

    }

    public static Double subtract2(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.subtract(b2).doubleValue();
    }

    public static Double multiply2(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.multiply(b2).doubleValue();
    }

    public static Double divide2(Double double1, Double double2) {
        BigDecimal b1 = new BigDecimal(double1.toString());
        BigDecimal b2 = new BigDecimal(double2.toString());
        return b1.divide(b2, 10,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
