/*
 * Activity that hosts a web view and loads a URL taken from the intent bundle, by GET or by POST.
 * Before loading, it copies the OkHttp session cookie into the web view's cookie store. It also
 * exposes a JavaScript bridge named "control". When a page finishes loading, the activity calls
 * the page's hidehead() and puts the page title in the title bar. The bridge lets the page switch
 * the home tab or report a recharge result, which leads either to the home screen or to a balance
 * refresh before closing. The back key steps through the page history, reloads the start page on a
 * quick second press, or closes the activity.
 */
package com.torsavo.boanjie.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.torsavo.boanjie.App;
import com.torsavo.boanjie.R;
import com.torsavo.boanjie.util.ToastUtils;
import com.torsavo.boanjie.home.HomeActivity;
import com.torsavo.boanjie.model.UserBean;
import com.torsavo.boanjie.network.ApiClient;
import com.torsavo.boanjie.network.ApiUrls;
import com.torsavo.boanjie.network.ResponseCallback;
import com.torsavo.boanjie.widget.ScrollWebView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.cookie.CookieJarImpl;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class Html5Activity extends BaseActivity {

    /**
     * Start page; it is loaded in initViews and reloaded on a double back press. It must be
     * non-null by then, because initViews calls url.equals.
     */
    private String url;

    /**
     * POST body used only when type is 2.
     */
    private String param = "";

    private ScrollWebView webView;
    /**
     * Time of the previous back press in milliseconds, compared against a 1500 ms window.
     */
    private long lastBackTime;
    private String title = "";
    /**
     * 1 loads url by GET and 2 POSTs param; any other value loads nothing. initData replaces it
     * with the bundle value, and Bundle.getInt gives 0 when the key is absent.
     */
    private int type = 1;

    protected void onPause() {
        super.onPause();
        // Pauses the page's work together with the activity; onResume undoes both calls.
        this.webView.onPause();
        this.webView.pauseTimers();
    }

    protected void onResume() {
        super.onResume();
        this.webView.onResume();
        this.webView.resumeTimers();
    }

    @Override
    protected void configureWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press within 1.5s reloads the start page
            if(System.currentTimeMillis() - this.lastBackTime < 1500L) {
                this.webView.clearHistory();
                this.webView.loadUrl(this.url);
            } else if(this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                // Reached when the press is not a quick second press and the page has no history
                // to go back to.
                this.finish();
            }

            // The timestamp is updated on every back press, including one that reloads. With
            // presses at 0 ms and 1000 ms, the second reloads; a third at 2000 ms reloads again.
            this.lastBackTime = System.currentTimeMillis();
            isConsume = true;
        } else {
            isConsume = super.onKeyDown(keyCode, event);
        }

        return isConsume;
    }

    protected void onDestroy() {
        if(this.webView != null) {
            // The page is blanked and the view detached from its parent before destroy, so it is
            // no longer in the layout when it is torn down.
            this.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            this.webView.clearHistory();
            ((ViewGroup)this.webView.getParent()).removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
            super.onDestroy();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected void initData(Bundle bundle) {
        Bundle b = this.getIntent().getBundleExtra("bundle");
        if(b != null) {
            this.url = b.getString("url");
            this.type = b.getInt("type");
            this.title = b.getString("title");
            this.param = b.getString("param");
        }

    }

    @Override
    protected void initViews() {
        this.setTitleText("正在加载页面");
        LinearLayout linearView = (LinearLayout)this.findViewById(R.id.web_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Built with the application context, so the view does not hold a reference to this
        // activity.
        this.webView = new ScrollWebView(this.getApplicationContext());
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setLayoutParams(params);
        linearView.addView(this.webView);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an HTTPS page may not load HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // hand the OkHttp session cookie over to the web view
        CookieJarImpl cookieJar = (CookieJarImpl) OkHttpUtils.getInstance().getOkHttpClient().cookieJar();
        List<Cookie> cookies = cookieJar.getCookieStore().get(HttpUrl.parse(ApiUrls.BASE_URL));
        // With two stored cookies the second is used, and with one the only one is used. With
        // none, or more than two, no cookie is copied. Cookie.toString gives the Set-Cookie style
        // "name=value; ..." text.
        if (cookies.size() == 2) {
            syncCookie(url, cookies.get(1).toString());
        } else if (cookies.size() == 1) {
            syncCookie(url, cookies.get(0).toString());
        }

        // Page scripts reach JsBridge through the global object "control", for example
        // control.switchTab(0).
        webView.addJavascriptInterface(new JsBridge(), "control");
        this.webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView webview, String url) {
                // Posting defers the script call to the view's message queue instead of running it
                // inside the callback.
                webView.post(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:hidehead()");

                    }
                });
                setTitleText(webview.getTitle());
            }
        });

        if(this.type == 1) {
            this.webView.loadUrl(this.url);
        } else if(this.type == 2) {
            // getBytes uses the platform default charset for the body.
            this.webView.postUrl(this.url, this.param.getBytes());
        }
        // The recharge page and every POST page get a close icon in place of the usual navigation
        // icon.
        if (url.equals(ApiUrls.RECHARGE_URL) || this.type == 2) {
          setNavigationIcon(R.mipmap.close_icon, R.string.close);
        }
    }

    private static void syncCookie(String url, String cookie) {
        // Before API 21 the sync manager instance has to exist before CookieManager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(App.getInstance());
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
    }

    /**
     * Posts an empty JSON body to the user info endpoint. Code "00" with success updates the
     * cached balance. Both a success and an error response close the activity, and so does a
     * network failure. An empty response only hides the progress and leaves the activity open.
     */
    private void refreshUserInfo() {
        showProgress("刷新数据中...");
        ApiClient.post(this, "{}", ApiUrls.USER_INFO, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    UserBean userBean = gson.fromJson(response, UserBean.class);
                    // Both the success flag and response code "00" are required; otherwise the
                    // server's message is toasted.
                    if (userBean.isSuccess() && userBean.getResponseStatus().getCode().equals("00")) {
                        if (userBean.getUserInfo() != null) {
                            App.userInfo.setBalanceMoney(userBean.getUserInfo().getBalanceMoney());
                        }
                        finish();
                    } else {
                        hideProgress();
                        ToastUtils.show(userBean.getResponseStatus().getMessage());
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                hideProgress();
                finish();
            }
        });
    }

    private class JsBridge {
        private JsBridge() {
        }

        @JavascriptInterface
        public void switchTab(int tab) {
            // Opens the home screen on the given tab index and closes this page.
            Intent intent = new Intent(Html5Activity.this, HomeActivity.class);
            intent.putExtra("tab", tab);
            startActivity(intent);
            finish();
        }

        @JavascriptInterface
        public void onRechargeResult(String isSuccess) {
            // parseBoolean is true only for "true" in any letter case; any other string, or null,
            // does nothing.
            boolean success = Boolean.parseBoolean(isSuccess);
            if (success) {
                // When rechargeFrom is 1, the user goes to home tab 1; any other value refreshes
                // the balance, and refreshUserInfo then closes the page.
                if (App.rechargeFrom == 1) {
                    Intent intent = new Intent(Html5Activity.this, HomeActivity.class);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                    finish();
                } else {
                    refreshUserInfo();
                }
            }
        }
    }

    /**
     * Opens a page in GET mode. No "param" is put in the bundle, which type 1 never reads.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, Html5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("type", 1);
        bundle.putString("title", title);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }
}
