package com.torsavo.boanjie.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.a.a.e;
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
import com.yanzhenjie.permission.d;
import com.yanzhenjie.permission.h;
import com.yanzhenjie.permission.j;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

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
    protected void initData(Bundle mSavedInstanceState) {
        PreferenceHelper helper = new PreferenceHelper("account_info");
        isFirstLogin = helper.getBoolean("isFirstLogin", true);
    }

    @Override
    protected void initView() {
        // 申请读写权限
        requestStoragePermission();
    }

    @Override
    protected void initListener() {

    }

    private void requestStoragePermission() {
        com.yanzhenjie.permission.a_2.a(this)
                .a(100)
                .a(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .a(permissionListener)
                .a(new j() {
                    @Override
                    public void a(int requestCode, h rationale) {
                        com.yanzhenjie.permission.a_2.a(SplashActivity.this, rationale).a();
                    }
                })
                .b();
    }

    private d permissionListener = new d() {
        @Override
        public void a(int i, @NonNull List<String> list) {
            switch (i) {
                case 100:
                    ToastUtils.show("成功获取读写权限");
                    break;
            }
            autoLogin();
        }

        @Override
        public void b(int i, @NonNull List<String> list) {
            switch (i) {
                case 100:
                    ToastUtils.show("获取读写权限失败");
                    break;
            }
            if (com.yanzhenjie.permission.a_2.a(SplashActivity.this, list)) {
                com.yanzhenjie.permission.a_2.a(SplashActivity.this, 300).a();
            }
            autoLogin();
        }
    };

    private void autoLogin() {
        PreferenceHelper helper = new PreferenceHelper("account_info");
        String mobile = helper.getString("account");
        String psd = helper.getString("password");
        if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(psd)) {
            JSONObject jsonObject = new JSONObject();
            String password = helper.getString("password");
            try {
                password = AesUtils.decrypt("12345678", password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("mobilePhone", helper.getString("account"));
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
                                e gson = new e();
                                LoginStepTwoBean loginStepTwoBean = gson.a(result, LoginStepTwoBean.class);
                                if (loginStepTwoBean != null) {
                                    if (loginStepTwoBean.isSuccess() && loginStepTwoBean.getResponseStatus().getCode().equals("00")) {
                                        // 保存用户基本信息
                                        if (loginStepTwoBean.getUserInfo() != null) {
                                            App.userInfo = loginStepTwoBean.getUserInfo();
                                            App.userState.setSign(loginStepTwoBean.getUserInfo().isSign());
                                            App.userState.setCountDays(loginStepTwoBean.getUserInfo().getSignCount());
                                            App.userState.setScores(loginStepTwoBean.getUserInfo().getTotalPoints());
                                        }
                                    }
                                    loadBankCardInfo();
                                }
                            }
                        }
                    });
        } else {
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
                            e gson = new e();
                            BindBankCardInfoBean loginStepTwoBean = gson.a(result, BindBankCardInfoBean.class);
                            if (loginStepTwoBean != null) {
                                if (loginStepTwoBean.getResponseStatus().getCode().equals("00") && loginStepTwoBean.isSuccess()) {
                                    App.userState.setSelectBankCardAndBankVoBean(new SelectBankCardAndBankVoBean());
                                    App.userState.getSelectBankCardAndBankVoBean().setCardCode(loginStepTwoBean.getSelectBankCardAndBankVo().getCardCode());
                                    App.userState.getSelectBankCardAndBankVoBean().setBankName(loginStepTwoBean.getSelectBankCardAndBankVo().getBankName());
                                    // 设置卡限额等
                                    App.userState.getSelectBankCardAndBankVoBean().setSingleDayLimit(loginStepTwoBean.getSelectBankCardAndBankVo().getSingleDayLimit());
                                    App.userState.getSelectBankCardAndBankVoBean().setSingleQuota(loginStepTwoBean.getSelectBankCardAndBankVo().getSingleQuota());
                                }
                                // 如果是第一次登陆
                                if (isFirstLogin) {
                                    startActivity(new Intent(SplashActivity.this, GuideActivity.class));
                                } else {
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                }
                                finish();
                            }
                        }
                    }
                });
    }
}
