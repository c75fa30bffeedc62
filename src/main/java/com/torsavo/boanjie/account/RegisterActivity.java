/*
 * Registers a new account for the phone number passed in the launching intent's "phoneNum" extra.
 * The user taps the code button to request an SMS code, which also starts a 60-second countdown
 * that blocks repeat requests. The user then types the code and a password, and the register
 * button is enabled only while both fields are filled. Submitting posts a JSON body. A "00"
 * success response stores the returned user info in App.userInfo and opens a dialog that leads
 * either home or to certification. The timer is built in initViews and cancelled in onDestroy.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.torsavo.boanjie.base.activity.Html5Activity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.RegisterInfo;
import com.torsavo.boanjie.model.SendConfirmCodeBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.ChannelUtils;
import com.torsavo.boanjie.util.StringUtils;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Built in initViews, started by requestVerifyCode and cancelled and cleared in onDestroy; a
     * tap on the code button needs it to exist, so initViews must have run.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sent as mobilePhone in both the code request and the registration body; null when the intent
     * carries no extra.
     */
    private String phoneNum;

    private EditText confirmCodeInput;
    private DeleteEditText pwdInput, inviteCodeInput;
    private TextView codeButton;
    private Button registerButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    @Override
    protected void initViews() {
        setTitleText(R.string.register);

        TextView tvTopTip = (TextView) findViewById(R.id.tv_top_tip);

        // Without a number the top tip keeps whatever text the layout gives it; otherwise the
        // number is shown through StringUtils.maskString with arguments 3 and 4.
        if (!TextUtils.isEmpty(phoneNum)) {
            tvTopTip.setText(String.format("当前手机号:  %s 发送短信 \n请输入短信验证码完成注册", StringUtils.maskString(phoneNum, 3, 4)));
        }

        codeButton = (TextView) findViewById(R.id.tv_get_comfirm_code);
        confirmCodeInput = (EditText) findViewById(R.id.et_comfirm_code);
        pwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd);
        inviteCodeInput = (DeleteEditText) findViewById(R.id.et_invite_code);
        registerButton = (Button) findViewById(R.id.bt_register);
        registerButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        TextView registerRule = (TextView) findViewById(R.id.tv_register_rule);
        registerRule.setOnClickListener(this);
        CheckBox cbVisible = (CheckBox) findViewById(R.id.cb_visible);
        cbVisible.setOnCheckedChangeListener(this);
        cbVisible.setChecked(false);
        confirmCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the code and the password must have more than one non-blank character, so
                // "12" with "ab" enables the button but a one-character entry keeps it disabled.
                // The password watcher below applies the same rule from the other side, so an edit
                // in either field refreshes the state.
                if (pwdInput.getText().toString().trim().length() > 1 && s.toString().trim().length() > 1) {
                    registerButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    registerButton.setClickable(true);
                } else {
                    registerButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    registerButton.setClickable(false);
                }

            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmCodeInput.getText().toString().trim().length() > 1 && s.toString().trim().length() > 1) {
                    registerButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    registerButton.setClickable(true);
                } else {
                    registerButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    registerButton.setClickable(false);
                }

            }
        });
        // setOnClickListener makes a view clickable, so the disabled look and setClickable(false)
        // are set again after it; otherwise the button would accept taps before any text is typed.
        registerButton.setOnClickListener(this);
        registerButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        registerButton.setClickable(false);


        registerRule.setOnClickListener(this);
        codeButton.setOnClickListener(this);

        // 60 000 ms in 1 000 ms ticks; while it runs, the code button shows the remaining seconds
        // and ignores taps.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 400 ms left shows as 59.
                codeButton.setText("(" + millisUntilFinished / 1000 + "秒)");
                codeButton.setClickable(false);

            }

            @Override
            public void onFinish() {

                // Once the countdown ends, the button offers a new request and takes taps again.
                codeButton.setText(R.string.regain);
                codeButton.setClickable(true);
                codeButton.setTextColor(Color.parseColor("#333333"));
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to views of a destroyed screen; nulling it
        // makes a repeated call harmless.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The code button, the register button and the rule text all route here, dispatched by
        // view id.
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                requestVerifyCode();
                break;
            case R.id.bt_register:
                submitRegister();
                break;
            case R.id.tv_register_rule:
                // Opens the user agreement URL in the in-app web page screen with a fixed title.
                Html5Activity.start(this, ApiUrls.REGISTER_PROTOCOL, "示例用户协议");

                break;
        }
    }

    /**
     * 获取手机验证码
     */
    private void requestVerifyCode() {
        // The request is sent and the countdown starts at once; the countdown does not wait for
        // the response, so it runs even when the request fails.
        requestSendConfirmCode();
        codeButton.setTextColor(Color.parseColor("#999999"));
        countDownTimer.start();
    }

    /**
     * 注册
     */
    private void submitRegister() {
        String confirmCode = confirmCodeInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String inviteCode = inviteCodeInput.getText().toString().trim();

        // Only the password is checked locally, for at least 6 characters after trimming. The code
        // and the invite code go to the server as typed, trimmed.
        if (pwd.length() < 6) {
            ToastUtils.show("登录密码由6位以上数字、字母组合");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobilePhone", phoneNum);
                jsonObject.put("verifyCode", confirmCode);
                jsonObject.put("password", pwd);
                // Two channel values are sent: the current channel id as registryPlatform and a
                // legacy id as channelId.
                jsonObject.put("registryPlatform", ChannelUtils.getChannelId(this));
                jsonObject.put("channelId", ChannelUtils.getLegacyChannelId(this));
                // The invite code is sent only when non-blank; the server receives it under
                // relatedMobilePhone.
                if (!TextUtils.isEmpty(inviteCode)) {
                jsonObject.put("relatedMobilePhone", inviteCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onFailure is empty, so a network error leaves the screen unchanged with no message.
            ApiClient.post(this, jsonObject.toString(), ApiUrls.REGISTER, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onSuccess(String result) {

                    if (!TextUtils.isEmpty(result)) {
                        Gson jsonParser = new Gson();
                        RegisterInfo registerInfo = jsonParser.fromJson(result, RegisterInfo.class);
                        if (registerInfo != null) {

                            // Success needs both the success flag and the status code "00"; any
                            // other result shows the server's message.
                            if (registerInfo.isSuccess() && registerInfo.getResponseStatus().getCode().equals("00")) {

                                // Later screens read App.userInfo, including toCertification in
                                // the dialog below.
                                App.userInfo = registerInfo.getUserInfo();

                                showRegisterSuccessDialog();

                            } else {
                                ToastUtils.show(registerInfo.getResponseStatus().getMessage());

                            }
                        }
                    }
                }
            });

        }
    }


    /**
     * Built as not cancelable, so the user must choose one of its two buttons to leave it.
     */
    private void showRegisterSuccessDialog() {
        new CommonDialog.DialogBuilder(this)
                .showTitle(true)
                .title(getString(R.string.register_success)).titleTextColor(R.color.black).titleTextSize(16)
                .cancelable(false)
                .content("新手高福利，错过不再有\n赶紧完善资料使用红包吧").contentTextColor(R.color.black).contentTextSize(12)
                .leftButtonText(getString(R.string.cancel)).leftButtonTextColor(R.color.dark_gray).rightButtonTextColor(R.color.blue).rightButtonText(getString(R.string.to_perfect))
                .doubleListener(new DialogCallbacks.ConfirmListener<CommonDialog>() {
                    @Override
                    public void onRightClick(CommonDialog dialog, View v) {
                        toCertification(dialog, v);
                    }

                    @Override
                    public void onLeftClick(CommonDialog dialog, View v) {
                        toHome(dialog, v);
                    }

                    public void toHome(CommonDialog dialog, View v) {
                        startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                        finish();
                        dialog.dismiss();
                    }

                    public void toCertification(CommonDialog dialog, View v) {
                        // Certification opens only for a user who is not yet identity-verified;
                        // otherwise the dialog just closes and this screen stays. entryType 1 is
                        // the value SetTradingPwdActivity checks to show its success dialog.
                        if (!App.userInfo.isIsIdentityVerified()) {
                            App.entryType = 1;
                            startActivity(new Intent(RegisterActivity.this, CertificationActivity.class));
                            finish();
                        }
                        dialog.dismiss();
                    }
                }).build().show();
    }

    /**
     * Requests an SMS code of type "1" for phoneNum; a "00" success shows a fixed tip, and any
     * other result shows the server's message.
     */
    public void requestSendConfirmCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobilePhone", phoneNum);
            jsonObject.put("verifyCodeType", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(this, jsonObject.toString(), ApiUrls.SEND_CONFIRM_CODE, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {

            }

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    Gson jsonParser = new Gson();
                    SendConfirmCodeBean sendConfirmCodeBean = jsonParser.fromJson(result, SendConfirmCodeBean.class);
                    if (sendConfirmCodeBean != null) {

                        if (sendConfirmCodeBean.isSuccess() && sendConfirmCodeBean.getResponseStatus().getCode().equals("00")) {

                            ToastUtils.showRes(R.string.send_confirm_code_tip);
                        } else {
                            ToastUtils.show(sendConfirmCodeBean.getResponseStatus().getMessage());

                        }
                    }
                }
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text; empty text gets position 0.
        pwdInput.setSelection(TextUtils.isEmpty(pwdInput.getText()) ? 0 : pwdInput.length());


    }
}
