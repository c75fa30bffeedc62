/*
 * Collects a real name and an identity card number, keeps the next-step button disabled until both
 * trimmed fields are non-empty, and posts the two values as JSON to the verification endpoint. Two
 * text watchers share the button state: each checks its own new text and reads the other field, so
 * the button follows whichever field changed last. A click posts the trimmed values with a
 * progress indicator shown. A response with code "00" and a success flag opens TradingPwdActivity
 * and closes this screen; any other parsed response shows the server message in a toast.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.VerifySelfBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifySelfActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameInput;
    private TextView idInput;
    private Button nextButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_self;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        nameInput = (TextView) this.findViewById(R.id.et_name);
        idInput = (TextView) this.findViewById(R.id.et_id);
        nextButton = (Button) this.findViewById(R.id.bt_next_step);
        nextButton.setOnClickListener(this);
        // The button starts disabled because both fields start empty and the watchers only run on
        // text changes; without this it would be clickable before any input.
        nextButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        nextButton.setClickable(false);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a name of "  " with id "123" trims to a zero-length name, so the button
                // stays disabled and keeps the unclickable background.
                if(s.toString().trim().length() > 0 && idInput.getText().toString().trim().length() > 0) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });

        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the name watcher with the roles swapped, so an edit in either field
                // re-evaluates both fields.
                if(s.toString().trim().length() > 0 && nameInput.getText().toString().trim().length() > 0) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    nextButton.setClickable(false);
                    nextButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        submitVerification();
    }

    private void submitVerification() {
        // The trimmed values are sent, matching the trimmed checks that enabled the button.
        String name = nameInput.getText().toString().trim();
        String id = idInput.getText().toString().trim();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("realName", name);
            jsonParams.put("identityCard", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Progress is hidden in both callbacks, so each finished request closes the indicator.
        showProgress("验证中...");
        ApiClient.post(this, jsonParams.toString(), ApiUrls.verifySelf, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String data) {
                hideProgress();
                // An empty response body skips parsing, so the user stays here with no toast.
                if(!TextUtils.isEmpty(data)) {
                    Gson parser = new Gson();
                    VerifySelfBean bean = parser.fromJson(data, VerifySelfBean.class);
                    // The code and the success flag must both hold before moving on.
                    if(bean.getResponseStatus().getCode().equals("00") && bean.isSuccess()) {
                        VerifySelfActivity.this.startActivity(new Intent(VerifySelfActivity.this, TradingPwdActivity.class));
                        // Finishing removes this screen, so going back from the trading password
                        // screen does not return to verification.
                        VerifySelfActivity.this.finish();
                    } else {
                        ToastUtils.show(bean.getResponseStatus().getMessage());
                    }
                }
            }
        });
    }
}
