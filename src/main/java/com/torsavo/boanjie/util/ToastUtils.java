/*
 * Shows short toasts through one shared static Toast, changing its text and duration on each call.
 * The context comes from AppContextHolder, so that holder must be initialised first.
 */
package com.torsavo.boanjie.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    private static Toast toast;
    private static boolean cancelPrevious; // false by default
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showRes(@StringRes int resId) {
        showResInternal(resId, Toast.LENGTH_SHORT);

    }

    private static void showResInternal(@StringRes int resId, int duration) {
        showToast(AppContextHolder.getContext().getResources().getText(resId).toString(), duration);
    }
    private static void showToast(CharSequence text, int duration) {
        if (cancelPrevious) {
            cancel();
        }
        // Because the Toast is reused, quick calls replace the text of the toast already showing
        // instead of stacking new ones.
        if (toast == null) {
            toast = Toast.makeText(AppContextHolder.getContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Dropping the reference makes the next show create a new Toast.
            toast = null;
        }
    }


}
