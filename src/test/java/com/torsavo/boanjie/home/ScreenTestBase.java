/*
 * Shared steps of the home, finance and interact screens' tests: open a screen, click, wait for the next screen,
 * a toast or a dialog, read a text.
 */
package com.torsavo.boanjie.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsavo.boanjie.AppTestBase;
import com.torsavo.boanjie.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public abstract class ScreenTestBase extends AppTestBase {

    /**
     * A null intent becomes a plain explicit intent for cls. setup() takes the activity through
     * create, start and resume.
     */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void click(View root, int id) {
        // A missing id ends in a NullPointerException, failing the test at the click.
        root.findViewById(id).performClick();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 等一个新的对话框 (不是加载进度框, 也不是"刷新数据中..."的等待框) 显示出来 */
    protected Dialog dialog(Dialog before) throws Exception {
        // Pass the dialog from the previous call to wait for the next one. The tipTextView check
        // excludes the waiting box.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().findViewById(R.id.tipTextView) == null);
        return ShadowDialog.getLatestDialog();
    }
}
