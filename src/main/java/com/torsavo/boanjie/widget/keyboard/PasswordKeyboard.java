/*
 * A focusable popup that collects a six-digit password in a StringBuilder from ten digit keys and
 * a delete key. After each accepted key, the six boxes are redrawn with a dot per filled position.
 * The listener then gets the whole string so far and whether it is complete. Reaching six
 * characters dismisses the popup just before that final callback.
 */
package com.torsavo.boanjie.widget.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavo.boanjie.R;

/**
 * 6位交易密码输入键盘
 */
public class PasswordKeyboard extends PopupWindow implements View.OnClickListener {

    private static final int PASSWORD_LENGTH = 6;
    private static final int[] BOX_IDS = {R.id.tv_pwd_1, R.id.tv_pwd_2, R.id.tv_pwd_3, R.id.tv_pwd_4, R.id.tv_pwd_5, R.id.tv_pwd_6};
    private static final int[] KEY_IDS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    private final KeyboardListener listener;
    private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
    private final StringBuilder password = new StringBuilder();

    public PasswordKeyboard(Activity activity, KeyboardListener listener) {
        // true makes the popup focusable; the layout is inflated without a parent, so its size
        // comes from these arguments.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_password_keyboard, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.listener = listener;
        View contentView = getContentView();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            boxes[i] = (TextView) contentView.findViewById(BOX_IDS[i]);
        }
        for (int id : KEY_IDS) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        contentView.findViewById(R.id.key_delete).setOnClickListener(this);
        // Set because on older Android versions a PopupWindow without a background does not
        // dismiss on outside touches or back presses.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.key_delete) {
            // Delete on an empty buffer still redraws and reports the empty string.
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (password.length() < PASSWORD_LENGTH) {
            // The digit is the key's label text, so each key must show only its digit.
            password.append(((TextView) v).getText());
        } else {
            return;
        }
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            boxes[i].setText(i < password.length() ? "●" : "");
        }
        boolean completed = password.length() == PASSWORD_LENGTH;
        if (completed) {
            // The buffer is not cleared, so showing this instance again starts full: digits are
            // ignored until delete is pressed.
            dismiss();
        }
        listener.onPasswordInput(password.toString(), completed);
    }

    public interface KeyboardListener {
        /**
         * 每次按键后回调，输满6位时completedInput为true
         */
        void onPasswordInput(String pwd, boolean completedInput);
    }
}
