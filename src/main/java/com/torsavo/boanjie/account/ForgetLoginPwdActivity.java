/*
 * Resets the login password with an SMS verification code, using the phone number passed as the
 * phoneNum extra or, when that is empty, the number in App.userInfo. initViews shows the masked
 * number and wires the code and password fields so the submit button is clickable only while both
 * hold text. It also builds a 60-second countdown that locks the get-code link after each request.
 * Tapping the link posts the number to the send-code endpoint and starts the countdown. Submitting
 * checks the password length, then posts number, code and password; on success it replaces
 * App.userInfo with the returned user and closes the screen.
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
import com.torsavo.boanjie.model.ForgetPwdBean;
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
 * 找回登陆密码.
 */
public class ForgetLoginPwdActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private EditText confirmCodeEdit;
    private TextView getCodeView;
    /**
     * Created in initViews and started on every code request; onDestroy cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    private Button submitButton;
    private String phoneNum;// phone number passed by the caller; empty means the logged-in user's
    private DeleteEditText newPwdEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when the caller sent no extra. Every later use goes through TextUtils.isEmpty, so
        // null and empty both fall back to App.userInfo's number.
        phoneNum = getIntent().getStringExtra("phoneNum");
    }

    @Override
    protected void initViews() {
        TextView accountInfoView = (TextView) findViewById(R.id.tv_account_info);
        // With a passed-in number the forget-password title is used and that number is shown;
        // otherwise the retrieve title and the logged-in user's number. Both branches mask with
        // the same 3 and 4 arguments.
        if (!TextUtils.isEmpty(phoneNum)) {
            setTitleText(R.string.title_forget_pwd);
            accountInfoView.setText(String.format("%s%s\n%s", "当前手机号: ",
                    StringUtils.maskString(phoneNum, 3, 4), "请输入验证码重置密码"));
        } else {
            setTitleText(R.string.retrieve_login_pwd);
            accountInfoView.setText(String.format("%s%s\n%s", "当前手机号: ",
                    StringUtils.maskString(App.userInfo.getMobilePhone(), 3, 4), "请输入验证码重置密码"));
        }
        getCodeView = (TextView) findViewById(R.id.tv_get_comfirm_code);
        getCodeView.setOnClickListener(this);
        confirmCodeEdit = (EditText) findViewById(R.id.et_confirm_code);
        confirmCodeEdit.setOnClickListener(this);
        newPwdEdit = (DeleteEditText) findViewById(R.id.et_new_pwd);
        CheckBox displayPassword = (CheckBox) findViewById(R.id.cb_visible);
        displayPassword.setOnCheckedChangeListener(this);
        displayPassword.setChecked(false);
        submitButton = (Button) findViewById(R.id.bt_login);
        submitButton.setOnClickListener(this);
        // The button starts disabled with the grey background; only the two watchers below can
        // turn it back on.
        submitButton.setClickable(false);
        submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);

        confirmCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher trims only its own field and checks the other untrimmed. So typing
                // only spaces into the code field keeps the button off even when the password is
                // filled.
                if (s.toString().trim().length() > 0
                        && newPwdEdit.getText().toString().length() > 0) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });
        // Mirrors the code watcher, so editing either field re-evaluates the pair.
        newPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0
                        && confirmCodeEdit.getText().toString().length() > 0) {
                    submitButton.setClickable(true);
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });

        // 60000 ms with 1000 ms ticks. The first tick fires right after start(), so the link is
        // locked almost at once. It then reads e.g. "(59秒)" (59999 / 1000 = 59 by integer
        // division) until onFinish restores the regain text.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                getCodeView.setText("(" + millisUntilFinished / 1000 + "秒)");
                getCodeView.setClickable(false);
            }

            @Override
            public void onFinish() {
                getCodeView.setText(R.string.regain);
                getCodeView.setClickable(true);
                // Undoes the grey colour set in requestConfirmCode and makes the link usable
                // again.
                getCodeView.setTextColor(Color.parseColor("#0A7FB6"));
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The code field also registers this listener but has no case here, so taps on it do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_get_comfirm_code:
                requestConfirmCode();
                break;
            case R.id.bt_login:
                submitPasswordReset();
                break;
        }
    }

    /**
     * The link greys out and the countdown starts without waiting for the server reply, so a
     * failed send still locks the link for the full 60 seconds.
     */
    private void requestConfirmCode() {
        getCodeView.setTextColor(ContextCompat.getColor(this, R.color.gray));
        sendConfirmCodeRequest();
        countDownTimer.start();
    }

    private void sendConfirmCodeRequest() {
        JSONObject params = new JSONObject();
        try {
            if (TextUtils.isEmpty(phoneNum)) {
                params.put("mobilePhone", App.userInfo.getMobilePhone());
            } else {
                params.put("mobilePhone", phoneNum);
            }
            // verifyCodeType is sent as the string "5", not as a number.
            params.put("verifyCodeType", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiClient.post(this, params.toString(), ApiUrls.SEND_CONFIRM_CODE, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // An empty reply shows nothing. A parsed reply counts as sent only when isSuccess
                // is true and the status code equals "00"; otherwise the server's message is
                // toasted.
                if (!TextUtils.isEmpty(response)) {
                    Gson jsonParser = new Gson();
                    SendConfirmCodeBean bean = jsonParser
                            .fromJson(response, SendConfirmCodeBean.class);
                    if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                        ToastUtils.showRes(R.string.send_confirm_code_tip);
                    } else {
                        ToastUtils.show(bean.getResponseStatus().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
            }
        });
    }

    private void submitPasswordReset() {
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmCode = confirmCodeEdit.getText().toString().trim();
        // Only the trimmed length is checked: "abc12" (5 characters) is rejected with the hint,
        // while "abc123" goes through.
        if (newPwd.length() < 6) {
            ToastUtils.show("密码由6位以上数字、字母组合");
        } else {
            JSONObject params = new JSONObject();
            try {
                if (TextUtils.isEmpty(phoneNum)) {
                    params.put("mobilePhone", App.userInfo.getMobilePhone());
                } else {
                    params.put("mobilePhone", phoneNum);
                }
                params.put("verifyCode", confirmCode);
                params.put("password", newPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress dialog is hidden first thing in onSuccess and in onFailure, so it comes
            // down whatever the reply.
            showProgress(R.string.progress_in_update_pwd);
            ApiClient.post(this, params.toString(), ApiUrls.FORGET_PWD, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    hideProgress();
                    if (!TextUtils.isEmpty(response)) {
                        Gson jsonParser = new Gson();
                        ForgetPwdBean bean = jsonParser.fromJson(response, ForgetPwdBean.class);
                        if (bean != null) {
                            if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                                ToastUtils.show("密码修改成功");
                                // The returned user replaces the global App.userInfo before
                                // finish(), so screens that read it later see the updated data.
                                App.userInfo = bean.getUserInfo();
                                finish();
                            } else {
                                ToastUtils.show(bean.getResponseStatus().getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Exception error) {
                    hideProgress();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks so onTick and onFinish no longer touch this activity's
        // views. Nulling the field makes a repeated call skip this block.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text; unchecked masks it.
        if (isChecked) {
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation moves the cursor, so it is put back at the end, or at 0 when
        // the field is empty.
        newPwdEdit.setSelection(TextUtils.isEmpty(newPwdEdit.getText()) ? 0 : newPwdEdit.length());
    }

}
