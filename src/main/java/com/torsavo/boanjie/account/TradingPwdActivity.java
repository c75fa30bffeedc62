/*
 * Changes the trading password of the logged-in user. The phone number comes from App.userInfo,
 * and the change is confirmed with an SMS code of type 5. Tapping the code button greys it, starts
 * a 60-second countdown and requests the code. The confirm button is enabled once the code field
 * and the new password field both hold text. Submitting shows a progress indicator, posts the
 * phone number, new password and code, hides the indicator on success or failure, and closes the
 * screen on a "00" response. App.userInfo must be set before this screen opens, because initViews
 * reads the phone number from it.
 */
package com.torsavo.boanjie.account;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.ModifyTradingPwdBean;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有交易密码--修改交易密码
 */
public class TradingPwdActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Built in initViews, started by startCodeCountdown and cancelled and cleared in onDestroy.
     */
    private CountDownTimer countDownTimer;

    private EditText confirmCodeInput;
    private TextView codeButton;
    private DeleteEditText newPwdInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trading_pwd_new;
    }

    @Override
    protected boolean isTitleBarVisible() { return true; }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

        setTitleText(R.string.set_trading_pwd);
        TextView tvTopTip = (TextView) findViewById(R.id.tv_top_tip);
        // The phone number is read at setup and again for each request, so App.userInfo must stay
        // set for the life of the screen.
        tvTopTip.setText("正在为" + StringUtils.maskString(App.userInfo.getMobilePhone(), 3, 4) + "设置交易密码");

        confirmCodeInput = (EditText) findViewById(R.id.et_confirm_code);
        newPwdInput = (DeleteEditText) findViewById(R.id.et_new_pwd);

        CheckBox cbVisible = (CheckBox) findViewById(R.id.cb_visible);
        cbVisible.setOnCheckedChangeListener(this);
        // The new password starts hidden; onCheckedChanged applies the matching transformation.
        cbVisible.setChecked(false);

        codeButton = (TextView) findViewById(R.id.tv_get_comfirm_code);
        codeButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.bt_sure);
        confirmButton.setOnClickListener(this);
        // Disabled after setOnClickListener, because attaching a listener makes the view
        // clickable.
        confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        confirmButton.setClickable(false);

        confirmCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // One non-blank character in each field is enough, unlike RegisterActivity, which
                // needs more than one; the new-password watcher mirrors this rule.
                if (s.toString().trim().length() > 0 && newPwdInput.getText().toString().trim().length() > 0) {
                    confirmButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    confirmButton.setClickable(false);
                }
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && confirmCodeInput.getText().toString().trim().length() > 0) {
                    confirmButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    confirmButton.setClickable(true);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    confirmButton.setClickable(false);
                }
            }
        });

        // 60 000 ms in 1 000 ms ticks; the label shows whole seconds left, truncated, for example
        // 12 700 ms shows as 12.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeButton.setText("(" + millisUntilFinished / 1000 + "秒)");
                codeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                codeButton.setText(R.string.regain);
                codeButton.setClickable(true);
                // Once the countdown ends, the button accepts taps again and gets a fixed colour
                // instead of the grey set at the start.
                codeButton.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from touching views after destroy; clearing the field makes a second call a
        // no-op.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }

    /**
     * 获取手机验证码
     */
    private void startCodeCountdown() {

        // The greying and the timer start come before the request, so the countdown runs whatever
        // the request's outcome.
        codeButton.setTextColor(ContextCompat.getColor(this, R.color.gray));
        countDownTimer.start();
        requestVerifyCode();
    }

    private void requestVerifyCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilePhone", App.userInfo.getMobilePhone());
            // verifyCodeType is sent as the number 5; RegisterActivity sends its type as the
            // string "1".
            jsonObject.put("verifyCodeType", 5);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(this, jsonObject.toString(), ApiUrls.SEND_CONFIRM_CODE, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(final String result) {

                if (!TextUtils.isEmpty(result)) {
                    Gson jsonParser = new Gson();
                    SendConfirmCodeBean response = jsonParser.fromJson(result, SendConfirmCodeBean.class);
                    if (response != null) {

                        // A "00" success shows the sent-code tip; any other result shows the
                        // server's message, and a network failure shows nothing.
                        if (response.isSuccess() && response.getResponseStatus().getCode().equals("00")) {

                            ToastUtils.show(getString(R.string.send_confirm_code_tip));
                        } else {
                            ToastUtils.show(response.getResponseStatus().getMessage());
                        }
                    }
                }
            }
        });

    }

    /**
     * No local check is made on the new password's length or content; any non-blank text that
     * enabled the button is sent.
     */
    private void submitModifyTradingPwd() {
        String confirmCode = confirmCodeInput.getText().toString().trim();
        String newPwd = newPwdInput.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilePhone", App.userInfo.getMobilePhone());
            jsonObject.put("newTradersPw", newPwd);
            jsonObject.put("verifyCode", confirmCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The progress indicator must be hidden on every path, so both callbacks call hideProgress
        // first.
        showProgress("修改中...");
        ApiClient.post(this, jsonObject.toString(), ApiUrls.MODIFY_TRADING_PWD, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String result) {
                // Hidden before parsing, so an empty or unparsable body still clears the
                // indicator.
                hideProgress();
                if (!TextUtils.isEmpty(result)) {

                    Gson jsonParser = new Gson();
                    ModifyTradingPwdBean response = jsonParser.fromJson(result, ModifyTradingPwdBean.class);
                    if (response != null) {

                        if (response.isSuccess() && response.getResponseStatus().getCode().equals("00")) {

                            ToastUtils.showRes(R.string.modify_success);
                            // Closes only on success; on failure the user stays on the screen to
                            // retry with the entered values.
                            finish();
                        } else {
                            ToastUtils.show(response.getResponseStatus().getMessage());
                        }
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the code button and the confirm button register this listener, so other ids fall
        // through.
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                startCodeCountdown();
                break;
            case R.id.bt_sure:
                submitModifyTradingPwd();
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // After the visibility switch the cursor goes to the end of the text, or to 0 when the
        // field is empty.
        newPwdInput.setSelection(TextUtils.isEmpty(newPwdInput.getText()) ? 0 : newPwdInput.length());
    }
}
