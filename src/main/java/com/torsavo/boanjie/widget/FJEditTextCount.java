/*
 * A compound view that inflates a layout holding an input box and a counter label, then keeps the
 * label in step with the text length. The setters only store settings and return the view for
 * chaining. show() then applies the length limit, draws the first count and starts listening for
 * changes. Singular mode shows characters left, and Percentage mode shows used over total.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavo.boanjie.R;

/**
 * 带字数统计的输入框
 * 类型 Singular：显示剩余字数；Percentage：显示 已输入/总字数
 */
public class FJEditTextCount extends LinearLayout {

    public static final String SINGULAR = "Singular";
    public static final String PERCENTAGE = "Percentage";

    private EditText etContent;
    private TextView tvNum;
    /**
     * Used both as the input limit in show() and as the total in the counter.
     */
    private int length = 100;
    private String type = SINGULAR;

    public FJEditTextCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_fj_edittext_count, this, true);
        setOrientation(VERTICAL);
        // Both ids must exist in the inflated layout; otherwise these fields are null and later
        // calls fail.
        etContent = (EditText) findViewById(R.id.et_content);
        tvNum = (TextView) findViewById(R.id.tv_num);
    }

    /**
     * 提示文字
     */
    public FJEditTextCount setEtHint(String hint) {
        etContent.setHint(hint);
        return this;
    }

    /**
     * 总字数
     */
    public FJEditTextCount setLength(int length) {
        // Applied to the input limit only when show() runs; a change made after show() updates the
        // counter's figures but keeps the old limit.
        this.length = length;
        return this;
    }

    /**
     * 输入框最小高度(px)
     */
    public FJEditTextCount setEtMinHeight(int minHeight) {
        etContent.setMinHeight(minHeight);
        return this;
    }

    /**
     * 计数显示类型 Singular 或 Percentage
     */
    public FJEditTextCount setType(String type) {
        // Read again on every count update, so a change after show() takes effect at the next
        // edit.
        this.type = type;
        return this;
    }

    /**
     * 应用设置，开始计数
     */
    public void show() {
        // Replaces any input filters already on the box, such as ones set in the layout, with this
        // one length limit.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        updateCount();
        // Each call to show() adds another watcher, so repeated calls run updateCount more than
        // once per edit.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
    }

    private void updateCount() {
        int count = etContent.getText().length();
        // Only the exact string Percentage gives "30/100" for 30 characters out of 100; null or
        // any other type shows the remainder, "70".
        if (PERCENTAGE.equals(type)) {
            tvNum.setText(count + "/" + length);
        } else {
            tvNum.setText(String.valueOf(length - count));
        }
    }

    /**
     * 输入的内容
     */
    public String getText() {
        return etContent.getText().toString();
    }
}
