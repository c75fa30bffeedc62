/*
 * Shows the account security screen, reading the shared App.userInfo to label the bank card,
 * real-name and trading password rows and to decide which rows respond to taps. Each tap that
 * leads to another screen stores a code in App.entryType first, so the opened screen can tell
 * where it came from. The views are rebuilt on every onResume, so a change made by one of those
 * screens shows when the user returns. Logout is not done here but handed off through a local
 * broadcast.
 */
package com.torsavo.boanjie.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.base.activity.BaseActivity;
import com.torsavo.boanjie.util.StringUtils;

/**
 * 功能 - 帐户信息
 */
public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_info;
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
        setTitleText(R.string.security_settings);
        RelativeLayout realNameAuthenticationView = (RelativeLayout) findViewById(R.id.rl_certification);
        RelativeLayout bankAuthenticationView = (RelativeLayout) findViewById(R.id.rl_bank_bind);
        RelativeLayout resetPwdView = (RelativeLayout) findViewById(R.id.rl_retrieve_login_password);
        RelativeLayout resetTradingPwdView = (RelativeLayout) findViewById(R.id.rl_trading_pwd);
        TextView logoutView = (TextView) findViewById(R.id.tv_logout);
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        // The version name comes from the update library's AppUpdateUtils, read from this context,
        // and fills the %s slot.
        versionView.setText(String.format("当前版本 %s", com.vector.update_app.utils.AppUpdateUtils.getVersionName(this)));
        TextView tradingPwdStatueView = (TextView) findViewById(R.id.tv_trading_pwd_type);
        TextView bankNumView = (TextView) findViewById(R.id.tv_bank_card_num);
        TextView realNameView = (TextView) findViewById(R.id.tv_certification_statue);
        //获取当前用户信息
        if (App.userInfo != null) {
            //设置是否绑定银行卡
            if (App.userInfo.isIsBandCard()) {
                // A bound card shows the bank name, then the card code masked by
                // StringUtils.maskString with arguments 4 and 3; with no code the label keeps its
                // layout text.
                if (!TextUtils.isEmpty(App.userInfo.getBankCardCode())) {
                    bankNumView.setText(App.userInfo.getBankName() + " " + StringUtils.maskString(App.userInfo.getBankCardCode(), 4, 3));
                }
                bankNumView.setTextColor(ContextCompat.getColor(this, R.color.black));
                // initViews also runs on each onResume, so a listener set on an earlier pass may
                // still be attached; setClickable(false) blocks taps even then.
                bankAuthenticationView.setClickable(false);
            } else {
                bankNumView.setText("去绑定");
                bankNumView.setTextColor(ContextCompat.getColor(this, R.color.blue));
                bankAuthenticationView.setOnClickListener(this);
            }
            //设置是否进行实名认证
            if (App.userInfo.isIsIdentityVerified()) {
                if (!TextUtils.isEmpty(App.userInfo.getRealName())) {
                    realNameView.setText(StringUtils.maskString(App.userInfo.getRealName(), 1, 0));
                }
                realNameView.setTextColor(ContextCompat.getColor(this, R.color.black));
                realNameAuthenticationView.setClickable(false);
            } else {
                realNameView.setText("去认证");
                realNameView.setTextColor(ContextCompat.getColor(this, R.color.blue));
                realNameAuthenticationView.setOnClickListener(this);
            }
            //设置交易密码状态
            if (App.userInfo.isIsTradersPwBinded()) {
                tradingPwdStatueView.setText("修改");
            } else {
                tradingPwdStatueView.setText("设置");
            }
            // The trading password row is active in both states; onClick opens the modify screen
            // or the set screen from the same flag.
            resetTradingPwdView.setOnClickListener(this);
        }
        logoutView.setOnClickListener(this);
        resetPwdView.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                // LocalBroadcastManager delivers this intent only within the app, to a receiver
                // registered for this action, with LOGOUT_TYPE 1.
                Intent intent = new Intent("com.boanjie.dialog");
                intent.putExtra("LOGOUT_TYPE", 1);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            case R.id.rl_certification:
                App.entryType = 5;
                startActivity(new Intent(AccountInfoActivity.this, CertificationActivity.class));
                break;
            case R.id.rl_bank_bind:
                App.entryType = 6;
                // Binding needs identity verification first, so an unverified user is sent to
                // certification while entryType stays 6.
                if (App.userInfo.isIsIdentityVerified()) {
                    startActivity(new Intent(AccountInfoActivity.this, BindBankCardActivity.class));
                } else {
                    startActivity(new Intent(AccountInfoActivity.this, CertificationActivity.class));
                }
                break;
            case R.id.rl_retrieve_login_password:
                startActivity(new Intent(AccountInfoActivity.this, ModifyLoginPwdActivity.class));
                break;
            case R.id.rl_trading_pwd:
                App.entryType = 7;
                if (App.userInfo.isIsTradersPwBinded()) {
                    startActivity(new Intent(AccountInfoActivity.this, ModifyTradingPwdActivity.class));
                } else {
                    startActivity(new Intent(AccountInfoActivity.this, SetTradingPwdActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-running initViews here refreshes every label from App.userInfo, which
        // BindBankCardActivity replaces after a successful bind.
        initViews();
    }

}
