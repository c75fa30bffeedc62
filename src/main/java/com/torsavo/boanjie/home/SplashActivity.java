/*
 * Starts the app: reads whether this is a first login, asks for storage permission, then signs in
 * with saved credentials if there are any and loads the user's bank card details. Whether
 * permission is granted or denied, the flow continues to autoLogin. Every path ends by starting
 * GuideActivity when isFirstLogin is true, HomeActivity otherwise, and finishing this screen.
 * Results of the login and card calls are kept in the static App.userInfo and App.extraInfo. A
 * failed login skips the card request, and with no saved credentials the screen waits one second
 * before routing.
 */
package com.torsavo.boanjie.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.model.BindBankCardInfoBean;
import com.torsavo.boanjie.model.LoginStepTwoBean;
import com.torsavo.boanjie.model.SelectBankCardAndBankVoBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.util.AesUtils;
import com.torsavo.boanjie.util.PreferenceHelper;
import com.torsavo.boanjie.util.ToastUtils;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Chooses the next screen. initData reads it from the account_info preferences, and it
     * defaults to true when the key is absent.
     */
    private boolean isFirstLogin = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        PreferenceHelper helper = new PreferenceHelper("account_info");
        isFirstLogin = helper.getBoolean("isFirstLogin", true);
    }

    @Override
    protected void initViews() {
        // 申请读写权限
        requestStoragePermission();
    }

    @Override
    protected void initListener() {

    }

    private void requestStoragePermission() {
        // Request code 100 is what the listener's switch matches to pick its toast. The rationale
        // listener shows the library's dialog when an explanation is needed.
        com.yanzhenjie.permission.AndPermission.with(this)
                .requestCode(100)
                .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .callback(permissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        com.yanzhenjie.permission.AndPermission.rationaleDialog(SplashActivity.this, rationale).show();
                    }
                })
                .start();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int i, @NonNull List<String> list) {
            switch (i) {
                case 100:
                    ToastUtils.show("成功获取读写权限");
                    break;
            }
            // Login starts whether or not permission was granted, so the app does not stop on this
            // answer.
            autoLogin();
        }

        @Override
        public void onFailed(int i, @NonNull List<String> list) {
            switch (i) {
                case 100:
                    ToastUtils.show("获取读写权限失败");
                    break;
            }
            // When the permission has been permanently denied, the settings dialog is shown, but
            // autoLogin is still called right after.
            if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(SplashActivity.this, list)) {
                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(SplashActivity.this, 300).show();
            }
            autoLogin();
        }
    };

    private void autoLogin() {
        PreferenceHelper helper = new PreferenceHelper("account_info");
        String mobile = helper.getString("account");
        String psd = helper.getString("password");
        // Auto login is tried only when both the account and the password are stored. Otherwise
        // the screen waits and then routes.
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(psd)) {
            JSONObject jsonObject = new JSONObject();
            String password = helper.getString("password");
            try {
                // The stored password is AES-decrypted with AesUtils before sending. If decryption
                // throws, the stored value is sent unchanged.
                password = AesUtils.decrypt(AesUtils.localKey(), password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobilePhone", helper.getString("account"));
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed login routes straight to the next screen without asking for card info.
            ApiClient.post(this, jsonObject.toString(), ApiUrls.LOGIN,
                    new ResponseCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            // 如果是第一次登陆
                            if (isFirstLogin) {
                                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                                finish();
                            } else {
                                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                finish();
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                LoginStepTwoBean loginStepTwoBean = gson.fromJson(result, LoginStepTwoBean.class);
                                if (loginStepTwoBean != null) {
                                    // User info is saved only when the response is accepted with
                                    // code 00 and carries user info. The sign state, sign count
                                    // and total points are copied into App.extraInfo.
                                    if (loginStepTwoBean.isSuccess() && loginStepTwoBean.getResponseStatus().getCode().equals("00")) {
                                        // 保存用户基本信息
                                        if (loginStepTwoBean.getUserInfo() != null) {
                                            App.userInfo = loginStepTwoBean.getUserInfo();
                                            App.extraInfo.setSign(loginStepTwoBean.getUserInfo().isSign());
                                            App.extraInfo.setCountDays(loginStepTwoBean.getUserInfo().getSignCount());
                                            App.extraInfo.setScores(loginStepTwoBean.getUserInfo().getTotalPoints());
                                        }
                                    }
                                }
                            }
                            // The card request follows every onSuccess call, whether or not the
                            // login was accepted.
                            loadBankCardInfo();
                        }
                    });
        } else {
            // With no credentials, the screen stays visible for 1000 ms before routing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 如果是第一次登陆
                    if (isFirstLogin) {
                        startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    }
                    finish();
                }
            }, 1000);
        }
    }

    private void loadBankCardInfo() {
        // Posts an empty JSON object as the body. Both outcomes end in the same routing to the
        // guide or home screen.
        ApiClient.post(this, "{}", ApiUrls.BANK_CARD_INFO,
                new ResponseCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // 如果是第一次登陆
                        if (isFirstLogin) {
                            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            BindBankCardInfoBean bankCardInfoBean = gson.fromJson(result, BindBankCardInfoBean.class);
                            if (bankCardInfoBean != null) {
                                if (bankCardInfoBean.getResponseStatus().getCode().equals("00") && bankCardInfoBean.isSuccess()) {
                                    // A new card bean replaces any earlier one. It receives the
                                    // card code, the bank name, the single-day limit and the
                                    // single-quota limit.
                                    App.extraInfo.setSelectBankCardAndBankVoBean(new SelectBankCardAndBankVoBean());
                                    App.extraInfo.getSelectBankCardAndBankVoBean().setCardCode(bankCardInfoBean.getSelectBankCardAndBankVo().getCardCode());
                                    App.extraInfo.getSelectBankCardAndBankVoBean().setBankName(bankCardInfoBean.getSelectBankCardAndBankVo().getBankName());
                                    // 设置卡限额等
                                    App.extraInfo.getSelectBankCardAndBankVoBean().setSingleDayLimit(bankCardInfoBean.getSelectBankCardAndBankVo().getSingleDayLimit());
                                    App.extraInfo.getSelectBankCardAndBankVoBean().setSingleQuota(bankCardInfoBean.getSelectBankCardAndBankVo().getSingleQuota());
                                }
                            }
                        }
                        // 如果是第一次登陆
                        if (isFirstLogin) {
                            startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        }
                        finish();
                    }
                });
    }
}
