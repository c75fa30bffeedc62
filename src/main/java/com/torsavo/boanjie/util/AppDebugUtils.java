/*
 * Caches once per process whether the app carries the debuggable flag; later calls keep the first
 * result, whatever context they pass.
 */
package com.torsavo.boanjie.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppDebugUtils {

    private static Boolean debuggable = null;

    public static void checkDebuggable(Context context) {
        if (debuggable == null) {
            debuggable = context.getApplicationInfo() != null &&
                    (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
    }

}
