/*
 * Real-name certification screen. The user types a name and an ID number, and the submit button is
 * active only while both fields hold non-blank text. A tap checks the ID locally, then posts both
 * values to the certification endpoint. A success response starts a second request that reloads
 * the user profile into App.userInfo; App.entryType then decides which screen opens next, and this
 * one finishes. A rejected certification shows a dialog counting the remaining attempts out of
 * three, while a network failure only hides the progress indicator.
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
import com.torsavo.boanjie.model.CertificationBean;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.IdValidator;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.widget.DeleteEditText;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private DeleteEditText nameEdit;
    private DeleteEditText idNumEdit;
    /**
     * Starts grey and disabled. The two text watchers always change its background and
     * clickability together, so the drawable shows whether a tap will do anything.
     */
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        setTitleText(R.string.real_name_certification);
        nameEdit = (DeleteEditText) findViewById(R.id.et_name);
        idNumEdit = (DeleteEditText) findViewById(R.id.et_id_num);
        submitButton = (Button) findViewById(R.id.bt_register);
        submitButton.setOnClickListener(this);
        // Both fields are empty when the screen opens, so the button starts disabled until a
        // watcher finds text in each field.
        submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
        submitButton.setClickable(false);
        // 监听输入姓名状态
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the edited name together with the current ID text. Whitespace-only input
                // trims to length 0, so "  " in either field keeps the button disabled.
                if (s.toString().trim().length() > 0 && idNumEdit.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    submitButton.setClickable(false);
                }
            }
        });
        // 监听输入身份证号状态
        idNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the name watcher with the roles swapped, so whichever field
                // changes last sets the button state from both values.
                if (s.toString().trim().length() > 0 && nameEdit.getText().toString().trim().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.bt_clickable_bg);
                    submitButton.setClickable(true);
                } else {
                    submitButton.setBackgroundResource(R.drawable.bt_unclickable_bg);
                    submitButton.setClickable(false);
                }
            }
        });
    }

    /**
     * Only the submit button registers this activity as its click listener, so every click here
     * means submit.
     */
    @Override
    public void onClick(View v) {
        // 提交
        submitCertification();
    }

    /**
     * 提交认证
     */
    private void submitCertification() {
        // Both values are trimmed, as in the watchers, so surrounding spaces never reach the
        // validator or the request body.
        String name = nameEdit.getText().toString().trim();
        String idNum = idNumEdit.getText().toString().trim();
        // 校验身份证号是否合法
        if (!IdValidator.isValidIdCard(idNum) && !IdValidator.isValidIdCardLegacy(idNum)) {
            // Reached only when neither the current nor the legacy ID-card rule accepts the
            // number. No request is sent and the input stays in place for editing.
            ToastUtils.showRes(R.string.id_error_please_input_again);
        } else {
            // The body carries realName and certNo as a JSON string. JSONObject.put fails only for
            // a null key or a non-finite number, and neither applies to these two strings.
            JSONObject params = new JSONObject();
            try {
                params.put("realName", name);
                params.put("certNo", idNum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both callbacks hide the progress indicator before any parsing, so it never stays on
            // screen whatever the response.
            showProgress(R.string.progress_in_certification);
            ApiClient.post(this, params.toString(), ApiUrls.CERTIFICATION_URL, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    hideProgress();
                }

                @Override
                public void onSuccess(String content) {
                    hideProgress();
                    if (!TextUtils.isEmpty(content)) {
                        Gson gson = new Gson();
                        CertificationBean certificationBean = gson.fromJson(content, CertificationBean.class);
                        if (certificationBean != null) {
                            // Success needs both the isSuccess flag and response code "00".
                            // Anything else, including a success flag with another code, is
                            // treated as a rejected attempt.
                            if (certificationBean.isSuccess() && certificationBean.getResponseStatus().getCode().equals("00")) {
                                refreshUserInfo();
                            } else {
                                // Remaining attempts are three minus the server's failure count. A
                                // count of 1 shows 2 left, while a count of 3 or more takes the
                                // no-attempts-left-today branch.
                                if (3 - certificationBean.getAuthenticationFailCount() > 0) {
                                    String message = "您还有" + (3 - certificationBean.getAuthenticationFailCount()) + "次实名认证机会，请重新输入个人资料(如有问题请联系客服4000-123-456)";
                                    showErrorDialog(message);
                                } else {
                                    String message = "今天您的认证次数已用完, 请明天再来认证\n如有问题请联系客服4000-123-456";
                                    showErrorDialog(message);
                                }
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 显示错误信息
     */
    private void showErrorDialog(String message) {
        // Builds a single-button dialog that the back key can cancel but a touch outside cannot.
        // The OK button only dismisses it, leaving the form filled in for another try.
        new CommonDialog.DialogBuilder(CertificationActivity.this).cancelable(true).title(getString(R.string.certification_error)).titleTextSize(18)
                .titleTextColor(R.color.black)
                .content(message)
                .contentTextSize(14).contentTextColor(R.color.black).canceledOnTouchOutside(false)
                .singleButton(true).singleButtonText(getString(R.string.ok)).singleButtonTextColor(R.color.blue)
                .singleListener(new DialogCallbacks.DialogCallback<CommonDialog>() {
                    @Override
                    public void onClick(CommonDialog dialog, View v) {
                        dialog.dismiss();
                    }
                }).build().show();
    }


    /**
     * 实名认证成功
     */
    private void showMessageAndFinish(String message) {
        // Shows the message as a toast and closes the screen. Only entry type 5 uses it, after a
        // successful certification.
        ToastUtils.show(message);
        finish();
    }

    /**
     * 从服务器刷新用户信息
     */
    private void refreshUserInfo() {
        // Runs only after the certification call succeeds, so the cached profile holds the new
        // state before routing reads its card and password flags.
        showProgress("数据刷新中...");
        // The user-info endpoint takes an empty JSON object as its body.
        ApiClient.post(CertificationActivity.this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String content) {
                hideProgress();
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    UserBean userBean = gson.fromJson(content, UserBean.class);
                    if (userBean != null) {
                        // App.userInfo is replaced only on a "00" success. Otherwise the old
                        // cached profile stays, a toast is shown and the user remains on this
                        // screen.
                        if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                            App.userInfo = userBean.getUserInfo();
                            // 按入口类型跳转
                            switch (App.entryType) {
                                // Routing keys on App.entryType. Types 1 and 4 always open card
                                // binding, and any value outside 1 to 6 leaves this screen open
                                // with the profile already updated.
                                case 1: {
                                    startActivity(new Intent(CertificationActivity.this, BindBankCardActivity.class));
                                    finish();
                                    break;
                                }
                                // Type 2 works through a chain: bind a card first, then set a
                                // trading password, and open withdrawal only when both flags are
                                // true. For example, a bound card with no password opens
                                // SetTradingPwdActivity.
                                case 2: {
                                    // 如果没绑卡，则去绑卡
                                    if (!App.userInfo.isIsBandCard()) {
                                        startActivity(new Intent(CertificationActivity.this, BindBankCardActivity.class));
                                    } else {
                                        // 如果没设置交易密码，则去设置交易密码
                                        if (!App.userInfo.isIsTradersPwBinded()) {
                                            startActivity(new Intent(CertificationActivity.this, SetTradingPwdActivity.class));
                                        } else {
                                            // 可以去提现
                                            startActivity(new Intent(CertificationActivity.this, WithdrawActivity.class));
                                        }
                                    }
                                    // This screen finishes whichever branch ran, so pressing back
                                    // on the next screen does not return to certification.
                                    finish();
                                    break;
                                }
                                // Type 3 needs only a bound card before opening recharge; it does
                                // not check the trading-password flag.
                                case 3: {
                                    // 如果没绑卡，则去绑卡
                                    if (!App.userInfo.isIsBandCard()) {
                                        startActivity(new Intent(CertificationActivity.this, BindBankCardActivity.class));
                                    } else {
                                        //  去充值
                                        startActivity(new Intent(CertificationActivity.this, RechargeActivity.class));
                                    }
                                    finish();
                                    break;
                                }
                                case 4: {
                                    startActivity(new Intent(CertificationActivity.this, BindBankCardActivity.class));
                                    finish();
                                    break;
                                }
                                case 5: {
                                    showMessageAndFinish(getString(R.string.certification_successfully));
                                    break;
                                }
                                // Type 6 opens card binding only when no card is bound. With a
                                // card already bound it just finishes.
                                case 6: {
                                    // 如果没绑卡，则去绑卡
                                    if (!App.userInfo.isIsBandCard()) {
                                        startActivity(new Intent(CertificationActivity.this, BindBankCardActivity.class));
                                    }
                                    finish();
                                    break;
                                }
                            }
                        } else {
                            // Also reached when isSuccess is true but the code is not "00".
                            ToastUtils.show("用户信息更新失败");
                        }
                    }
                }
            }
        });
    }
}
