/*
 * Helpers for the account tests: open a screen with an optional phoneNum extra, type text and tap
 * views. All of them act on the test thread.
 */
package com.torsavo.boanjie.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torsavo.boanjie.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** 账户界面测试的共用操作: 打开界面、逐字输入、点击 */
abstract class AccountTestBase extends AppTestBase {

    protected <T extends Activity> T open(Class<T> cls, String phoneNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (phoneNum != null) {
            intent.putExtra("phoneNum", phoneNum);
        }
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** 像键盘一样一个字一个字地输入 */
    protected static void type(Activity a, int id, String text) {
        TextView view = a.findViewById(id);
        // The field is cleared and then filled one character at a time, so text watchers see every
        // keystroke. LoginTest relies on this when the phone field groups its digits.
        view.setText("");
        for (char c : text.toCharArray()) {
            view.append(String.valueOf(c));
        }
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
