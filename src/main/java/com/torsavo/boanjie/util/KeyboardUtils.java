/*
 * Hides the soft keyboard for an activity by asking the input method manager to close input for
 * the focused view's window.
 */
package com.torsavo.boanjie.util;

import android.app.Activity;
import android.app.Service;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View is created so the call has a non-null view;
        // that view's window token is null.
        view = view == null ? new View(activity) : view;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Service.INPUT_METHOD_SERVICE);// 得到输入法
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
