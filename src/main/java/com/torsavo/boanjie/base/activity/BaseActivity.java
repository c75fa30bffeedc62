/*
 * Shared frame for the app's screens. Every screen shows the common base layout, gets its own
 * layout inflated into the content container, and then has its hooks called in a fixed order, so
 * subclasses override only what they need. The toolbar either gets a back button that acts like
 * the system back key or is hidden. A receiver registered only while the screen is resumed turns
 * local broadcasts into logout, re-login or dial actions. These share one logout routine that
 * clears the cached user, saved credentials and cookies.
 */
package com.torsavo.boanjie.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.account.LoginStepOneActivity;
import com.torsavo.boanjie.network.LoadingDialog;
import com.torsavo.boanjie.util.PreferenceHelper;
import com.torsavo.boanjie.widget.dialog.CommonDialog;
import com.torsavo.boanjie.widget.dialog.DialogCallbacks;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

/**
 * Activity基类: 窗口设置 → 布局 → 标题栏 → 数据 → 视图 → 监听 → 首次加载.<br/>
 * 前台时接收本应用内 (LocalBroadcastManager) 的 "com.boanjie.dialog" 广播: LOGOUT_TYPE 1 退出登录, 3 登录失效, 4 拨打客服电话.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView titleView;

    private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing LOGOUT_TYPE reads as 0, which, like any value other than 1, 3 or 4,
            // matches no branch and is ignored.
            onDialogBroadcast(intent.getIntExtra("LOGOUT_TYPE", 0));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
        // The layout is attached to base_content at once, so findViewById in the later hooks
        // already sees the subclass's views.
        LayoutInflater.from(this).inflate(getLayoutId(), content, true);
        if (isTitleBarVisible()) {
            setNavigationIcon(R.mipmap.back, R.string.back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // initData runs before initViews so that values read from the Intent or saved state can be
        // used when filling views; loadData comes last, once listeners exist.
        initData(savedInstanceState);
        initViews();
        initListener();
        loadData();
    }

    /** setContentView之前的窗口设置 */
    protected void configureWindow() {
    }

    protected abstract int getLayoutId();

    /** 是否显示带返回按钮的标题栏 */
    protected boolean isTitleBarVisible() {
        return true;
    }

    /** 读取Intent参数与保存的状态 */
    protected void initData(Bundle savedInstanceState) {
    }

    protected void initViews() {
    }

    protected void initListener() {
    }

    /** 首次加载数据 */
    protected void loadData() {
    }

    protected void setTitleText(@StringRes int resId) {
        setTitleText(getString(resId));
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }

    /** 导航图标, 及其旁边说明它的文字 */
    protected void setNavigationIcon(int resId, @StringRes int wordId) {
        toolbar.setNavigationIcon(resId);
        // This sets the Toolbar's own title, shown beside the icon; the page title goes to the
        // separate toolbar_title view through setTitleText.
        toolbar.setTitle(wordId);
    }

    protected void showProgress(@StringRes int resId) {
        showProgress(getString(resId));
    }

    protected void showProgress(String message) {
        LoadingDialog.show(this, message, false);
    }

    protected void hideProgress() {
        LoadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means only the resumed screen reacts, so a
        // broadcast raises one dialog rather than one per screen in the back stack.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialogReceiver, new IntentFilter("com.boanjie.dialog"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialogReceiver);
    }

    private void onDialogBroadcast(int type) {
        // Type 1 goes straight to login and closes this screen. Type 3 also logs out but keeps the
        // screen until the user taps the dialog button, and even then does not finish it.
        if (type == 1) {
            logout();
            startActivity(new Intent(this, LoginStepOneActivity.class));
            finish();
        } else if (type == 3) {
            logout();
            new CommonDialog.DialogBuilder(this).showTitle(false).content(getString(R.string.login_expired))
                    .contentTextColor(R.color.black).cancelable(false).singleButton(true)
                    .singleButtonText(getString(R.string.to_login))
                    .singleListener(new DialogCallbacks.DialogCallback<CommonDialog>() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            dialog.dismiss();
                            startActivity(new Intent(BaseActivity.this, LoginStepOneActivity.class));
                        }
                    }).build().show();
        } else if (type == 4) {
            new CommonDialog.DialogBuilder(this).showTitle(false).content(getString(R.string.CALL_PHONE))
                    .contentTextColor(R.color.black).leftButtonText(getString(R.string.cancel))
                    .rightButtonText(getString(R.string.call))
                    .doubleListener(new DialogCallbacks.ConfirmListener<CommonDialog>() {
                        @Override
                        public void onLeftClick(CommonDialog dialog, View v) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClick(CommonDialog dialog, View v) {
                            dialog.dismiss();
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed; the number is the same string the dialog
                            // shows.
                            startActivity(new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + getString(R.string.CALL_PHONE))));
                        }
                    }).build().show();
        }
    }

    /** 清除登录用户、会话与保存的账号密码 */
    private void logout() {
        // Clears in-memory and stored login state: the static user, the saved account and password
        // in the account_info preferences, and every cookie. The cast requires the OkHttp client's
        // cookie jar to be a CookieJarImpl; otherwise a ClassCastException is thrown.
        App.userInfo = null;
        PreferenceHelper helper = new PreferenceHelper("account_info");
        helper.remove("account");
        helper.remove("password");
        ((CookieJarImpl) OkHttpUtils.getInstance().getOkHttpClient().cookieJar()).getCookieStore().removeAll();
    }
}
