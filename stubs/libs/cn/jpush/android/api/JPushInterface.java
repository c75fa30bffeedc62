/* Stand-in for JPush (cn.jpush.android.api), not served by any registry: the push service is not rebuilt, so both calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
