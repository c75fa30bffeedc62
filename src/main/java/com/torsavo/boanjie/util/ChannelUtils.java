/*
 * Reads the distribution channel name from the application's manifest meta-data and turns it into
 * a numeric channel ID. Names are trimmed and upper-cased before matching, and a missing, empty or
 * unknown name gives 0. A second lookup maps three of the same names to a separate set of IDs.
 */
package com.torsavo.boanjie.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 0：未知渠道
 * 1001：豌豆荚
 * 1002：九游
 * 1003：UC
 * 1004：神马搜索
 * 1005：Yun OS
 * 1006：PP
 * 1007：小米
 * 1008：木蚂蚁
 * 1009：360
 * 1010：魅族
 * 1011：应用汇
 * 1012：vivo
 * 1013：OPPO
 * 1014：华为
 * 1015：百度助手
 * 1016：91市场
 * 1017：安卓市场
 * 1018：安智
 * 1019：应用宝
 * 2000：自身渠道
 * 3001：时嗨1
 * 3002：时嗨2
 * 3003：时嗨3
 * 3004：时嗨
 * 3005：全民优惠
 */
public class ChannelUtils {
    /**
     * Example: a meta-data value of " shihai2 " trims and upper-cases to "SHIHAI2", giving 3002
     * here and 1009 from getLegacyChannelId.
     */
    public static int getChannelId(Context context) {
        String metaData = readMetaData(context, "UMENG_CHANNEL");
        if(TextUtils.isEmpty(metaData)) {
            return 0;
        }
        switch (metaData.trim().toUpperCase()) {
            case "WAN_DOU_JIA":
                return 1001;
            case "JIU_YOU":
                return 1002;
            case "UC":
                return 1003;
            case "SHEN_MA_SOU_SUO":
                return 1004;
            case "YUN_OS":
                return 1005;
            case "PP":
                return 1006;
            case "XIAO_MI":
                return 1007;
            case "MU_MA_YI":
                return 1008;
            // Names that would start with a digit carry a leading underscore, so the manifest
            // value must be "_360" or "_91" rather than the bare number.
            case "_360":
                return 1009;
            case "MEI_ZU":
                return 1010;
            case "YING_YONG_HUI":
                return 1011;
            case "VIVO":
                return 1012;
            case "OPPO":
                return 1013;
            case "HUA_WEI":
                return 1014;
            case "BAI_DU_ZHU_SHOU":
                return 1015;
            case "_91":
                return 1016;
            case "ANDROID_MARKET":
                return 1017;
            case "AN_ZHI":
                return 1018;
            case "YING_YONG_BAO":
                return 1019;
            case "SELF":
                return 2000;
            case "SHIHAI1":
                return 3001;
            case "SHIHAI2":
                return 3002;
            case "SHIHAI3":
                return 3003;
            case "SHIHAI":
                return 3004;
            case "QUAN_MING_YOU_HUI":
                return 3005;
            default:
                return 0;
        }
    }

    /**
     * Returns the meta-data value as text, or null when the key is absent or the lookup throws;
     * any exception, including one from a missing meta-data bundle, is printed and swallowed.
     */
    private static String readMetaData(Context ctx, String key) {
        try {
            PackageManager manager = ctx.getPackageManager();
            // GET_META_DATA is required for the returned info to carry its meta-data bundle.
            ApplicationInfo info = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //部分渠道映射到另一组渠道ID，未匹配时返回0
    public static int getLegacyChannelId(Context context) {
        String metaData = readMetaData(context, "UMENG_CHANNEL");
        if(TextUtils.isEmpty(metaData)) {
            return 0;
        }
        // Uses the same names as getChannelId but different numbers: "SHIHAI" gives 1003 here and
        // 3004 there, so results from the two methods must not be mixed.
        switch (metaData.trim().toUpperCase()) {
            case "SHIHAI":
                return 1003;
            case "SHIHAI2":
                return 1009;
            case "QUAN_MING_YOU_HUI":
                return 1015;
            default:
                return 0;
        }
    }
}
