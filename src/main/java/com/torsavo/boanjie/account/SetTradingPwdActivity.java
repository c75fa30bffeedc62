/*
 * Sets a six-digit trading password that the user types twice. The confirm button is enabled only
 * while both fields hold non-blank text. Submitting first checks that both entries are exactly six
 * characters and equal, then posts the password. On success it marks App.userInfo as having a
 * trading password and routes by App.entryType: 1 shows a success dialog, 3 opens recharge, 2
 * opens withdraw, and any other value shows a toast and closes.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.mine.RechargeActivity;
import com.torsavo.boanjie.mine.WithdrawActivity;
import com.torsavo.boanjie.model.SetTradingPwdBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置交易密码
 */
public class SetTradingPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The password and its repeat; both are read trimmed by the watchers and by submitTradingPwd.
     */
    private DeleteEditText pwdInput,pwdAgainInput;
    private Button confirmButton;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_set_trading_pwd;
    }

    @Override
    protected boolean isTitleBarVisible() { return true;  }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

        setTitleText(R.string.set_trading_pwd);


        pwdInput = (DeleteEditText) findViewById(R.id.et_set_pwd);
        pwdAgainInput = (DeleteEditText) findViewById(R.id.et_set_pwd_again);
        confirmButton = (Button) findViewById(R.id.bt_sure);

        // The listener is attached before the button is disabled, because setOnClickListener makes
        // a view clickable again.
        confirmButton.setOnClickListener(this);
        confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        confirmButton.setClickable(false);

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // One non-blank character in each field is enough to enable the button; the
                // repeat-field watcher applies the same rule, so an edit to either field updates
                // it.
                if (s.toString().trim().length() > 0 && pwdAgainInput.getText().toString().trim().length() > 0) {

                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }

            }
        });

        pwdAgainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0 && pwdInput.getText().toString().trim().length() > 0) {

                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                } else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                }
            }
        });



    }

    @Override
    public void onClick(View v) {

        // Only the confirm button registers this listener, so every click submits.
        submitTradingPwd();
    }

    private void submitTradingPwd(){

        String pwd = pwdInput.getText().toString().trim();
        String pwdAgain=pwdAgainInput.getText().toString().trim();

        // Only the length is checked here, not that the characters are digits: "12345" fails,
        // while "123456" with "123457" passes this step and fails the equality check.
        if (pwd.length() != 6||pwdAgain.length()!=6){

            ToastUtils.show("交易密码由6位数字组成,请输入正确格式");
        }else {

            if (!pwd.equals(pwdAgain)){

                ToastUtils.show("两次密码输入不一致,请重新输入");

            }else {

                JSONObject jsonObject=new JSONObject();
                try {
                    // Only the first entry is sent, since at this point both entries are equal.
                    jsonObject.put("tradersPw",pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ApiClient.post(this, jsonObject.toString(),
                        ApiUrls.SET_TRADING_PWD, new ResponseCallback() {

                    @Override
                    public void onFailure(Exception e) {

                    }

                    @Override
                    public void onSuccess(final String result) {

                        if (!TextUtils.isEmpty(result)) {

                            Gson jsonParser = new Gson();
                            SetTradingPwdBean baseResponse = jsonParser.fromJson(result, SetTradingPwdBean.class);

                            // The status code is read before isSuccess, so the response must carry
                            // a responseStatus.
                            if (baseResponse.getResponseStatus().getCode().equals("00")&&baseResponse.isSuccess()) {
                                // Updates the shared user info locally so other screens see the
                                // password as set without fetching again.
                                App.userInfo.setIsTradersPwBinded(true);

                                // entryType is set by the screen that led here; for example,
                                // RegisterActivity sets 1 before opening certification.
                                if (App.entryType==1){
                                    showSetSuccessDialog();
                                }else {

                                    if (App.entryType==3){
                                        startActivity(new Intent(SetTradingPwdActivity.this, RechargeActivity.class));
                                        finish();
                                    }else {
                                        if (App.entryType==2){
                                            startActivity(new Intent(SetTradingPwdActivity.this,WithdrawActivity.class));
                                            finish();
                                        }else {
                                            // For any other entryType the screen shows a plain
                                            // confirmation and closes.
                                            ToastUtils.show("交易密码设置成功");
                                            finish();
                                        }
                                    }
                                }
                            }else {
                                ToastUtils.show(baseResponse.getResponseStatus().getMessage());
                            }

                        }

                    }
                });

            }
        }



    }

    /**
     * A non-cancelable, one-button dialog; tapping it closes this screen and then the dialog.
     */
    private void showSetSuccessDialog() {
        new CommonDialog.DialogBuilder(this)
                .showTitle(true)
                .cancelable(false)
                .title("恭喜您设置成功!").titleTextSize(18).titleTextColor(R.color.black)
                .content("现在您可以去购买理财产品了\n你可以先从每个人仅有一次购买机会的\"新手标\"开始哦!")
                .contentTextSize(14)
                .singleButton(true)
                .singleButtonText("好的").singleListener(new DialogCallbacks.DialogCallback<CommonDialog>() {
            @Override
            public void onClick(CommonDialog dialog, View v) {
                finish();
                dialog.dismiss();
            }
        }).build().show();
    }



}
