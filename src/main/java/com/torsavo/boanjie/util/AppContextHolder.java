/*
 * Static holder for the application context. init must run before getContext, which throws
 * otherwise.
 */
package com.torsavo.boanjie.util;

import android.content.Context;

/**
 * App Context Holder，全局获取Context引用
 */

public class AppContextHolder {

    private static Context context;
    private static PreferenceHelper utilsConfig;
    public static void init(Context context) {
        // Keeps the application context rather than the given one, so no activity is kept alive
        // through this field.
        AppContextHolder.context = context.getApplicationContext();
        utilsConfig = new PreferenceHelper("utilcode");
    }

    public static Context getContext() {
        if (context == null)
            throw new NullPointerException("u should init first");
        return context;
    }



}
