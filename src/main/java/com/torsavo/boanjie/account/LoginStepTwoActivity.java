/*
 * Second login step: password login for the number received as the phoneNum extra. A successful
 * login reply fills App.userInfo and the sign-in and points fields of App.extraInfo. It also saves
 * the account and the encrypted password in the "account_info" preferences. It then loads bank
 * card info, and only that request's callbacks open HomeActivity. The screen also links to
 * ForgetLoginPwdActivity with the same number and back to LoginStepOneActivity to switch accounts.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.BindBankCardInfoBean;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AesUtils;
import com.torsavo.boanjie.util.PreferenceHelper;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private DeleteEditText passwordEdit;
    private Button loginButton;
    private String phoneNum;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null when step one had an empty number. The account label then keeps its layout text and
        // login() sends an empty body.
        phoneNum = getIntent().getStringExtra("phoneNum");
        Log.i("LoginStepTwoActivity", "init: ");
        Log.i("LoginStepTwoActivity", "initData: ");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initViews() {
        Log.i("LoginStepTwoActivity", "initViews: ");
        App.inLoginFlow = true;
        setTitleText(R.string.login);
        findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        findViewById(R.id.tv_switch_account_or_register).setOnClickListener(this);
        TextView accountView = (TextView) findViewById(R.id.tv_account);
        if (!TextUtils.isEmpty(phoneNum)) {
            accountView.setText(phoneNum);
        }

        loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setClickable(false);
        loginButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        loginButton.setOnClickListener(this);
        passwordEdit = (DeleteEditText) findViewById(R.id.et_login_pwd);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is trimmed, so a password of only spaces keeps the button disabled.
                if (s.toString().trim().length() > 0) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                login();
                break;
            case R.id.tv_switch_account_or_register:
                // Restarts step one and finishes this screen, so back doesn't return to the old
                // number.
                startActivity(new Intent(LoginStepTwoActivity.this, LoginStepOneActivity.class));
                finish();
                break;
            case R.id.tv_forget_pwd:
                Intent forgetIntent = new Intent(this,ForgetLoginPwdActivity.class);
                // Passes the same number, possibly null, in which case ForgetLoginPwdActivity
                // falls back to App.userInfo's number. Unlike the switch case, this screen stays
                // open underneath.
                forgetIntent.putExtra("phoneNum",phoneNum);
                startActivity(forgetIntent);
                break;
            default:
                break;
        }
    }

    private void login() {
        String password = passwordEdit.getText().toString().trim();
        JSONObject params = new JSONObject();
        // Both fields are added only when password and number are non-empty; otherwise params
        // stays {} and the request is still sent.
        if (!(TextUtils.isEmpty(password) || TextUtils.isEmpty(phoneNum))) {
            try {
                params.put("mobilePhone", phoneNum);
                params.put("password", password);
                Log.i("kai", "login: mobilePhone=" + phoneNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showProgress(R.string.progress_in_login);
        ApiClient.post(this, params.toString(), ApiUrls.LOGIN, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    Gson jsonParser = new Gson();
                    LoginStepTwoBean bean = jsonParser.fromJson(response, LoginStepTwoBean.class);
                    if (bean != null) {
                        if (bean.isSuccess() && bean.getResponseStatus().getCode().equals("00")) {
                            // A successful reply without user info stores nothing and never
                            // navigates, leaving the user on this screen.
                            if (bean.getUserInfo() != null) {
                                App.userInfo = bean.getUserInfo();
                                App.extraInfo.setSign(bean.getUserInfo().isSign());
                                App.extraInfo.setCountDays(bean.getUserInfo().getSignCount());
                                App.extraInfo.setScores(bean.getUserInfo().getTotalPoints());
                                // The password is read again from the field and encrypted with
                                // AesUtils.localKey() before it is saved below.
                                String currentPwd = passwordEdit.getText().toString().trim();
                                // Store the password encrypted, never in plain text
                                try {
                                    currentPwd = AesUtils.encrypt(AesUtils.localKey(),
                                            currentPwd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The values are stored in the "account_info" preferences under
                                // the keys "account" and "password".
                                PreferenceHelper helper = new PreferenceHelper(
                                        "account_info");
                                helper.putString("account", phoneNum);
                                helper.putString("password", currentPwd);
                                // Navigation happens only inside loadBankCardInfo's callbacks, so
                                // card data is requested before HomeActivity opens.
                                loadBankCardInfo();
                            }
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

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadBankCardInfo() {
        // Sends an empty JSON object as the body.
        ApiClient.post(this, "{}", ApiUrls.BANK_CARD_INFO, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                // A network failure still opens HomeActivity, just without bank card info.
                startActivity(new Intent(LoginStepTwoActivity.this, HomeActivity.class));
                finish();
            }

            @Override
            public void onSuccess(String response) {
                // An empty response or an unparsed bean skips navigation entirely, leaving the
                // user on this screen.
                if (!TextUtils.isEmpty(response)) {
                    Gson jsonParser = new Gson();
                    BindBankCardInfoBean bean = jsonParser.fromJson(response,
                            BindBankCardInfoBean.class);
                    if (bean != null) {
                        // On success a new SelectBankCardAndBankVoBean replaces any earlier one.
                        // Card code, bank name, single quota and single-day limit are copied into
                        // it field by field. When the status check fails, extraInfo is left as it
                        // was but HomeActivity still opens.
                        if (bean.getResponseStatus().getCode().equals("00") && bean.isSuccess()) {
                            App.extraInfo.setSelectBankCardAndBankVoBean(new SelectBankCardAndBankVoBean());
                            App.extraInfo.getSelectBankCardAndBankVoBean().setCardCode(bean
                                    .getSelectBankCardAndBankVo().getCardCode());
                            App.extraInfo.getSelectBankCardAndBankVoBean().setBankName(bean
                                    .getSelectBankCardAndBankVo().getBankName());
                            App.extraInfo.getSelectBankCardAndBankVoBean().setSingleQuota(bean
                                    .getSelectBankCardAndBankVo().getSingleQuota());
                            App.extraInfo.getSelectBankCardAndBankVoBean().setSingleDayLimit(bean
                                    .getSelectBankCardAndBankVo().getSingleDayLimit());
                        }
                        startActivity(new Intent(LoginStepTwoActivity.this, HomeActivity.class));
                        finish();
                    }
                }
            }
        });
    }
}
