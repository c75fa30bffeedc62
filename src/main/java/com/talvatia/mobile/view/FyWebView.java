/*
 * Provides a WebView set up once, in the constructor via init, to fill its parent and run page
 * scripts, with caching off, file links allowed, form data not saved, scrollbars hidden and long
 * presses swallowed. It also installs FyWebChromeClient and FyWebViewClient.
 */
package com.talvatia.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * <p>Description: WebView</p>
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public final class FyWebView extends WebView
{

  private Context mContext;

  @SuppressWarnings("deprecation")
  public FyWebView(Context context)
  {
    super(context);
    this.mContext = context;
    init();
  }

  @SuppressWarnings("deprecation")
  private void init()
  {
    // These are LinearLayout params, which match WebViewLayout, the container that creates this
    // view.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.setLayoutParams(params);

    // 垂直滚动条浮于内容之上
    this.setVerticalScrollbarOverlay(true);
    // 设置WebView属性，能够执行Javascript脚本
    WebSettings settings = this.getSettings();
    settings.setJavaScriptEnabled(true);
    // 设置webview 不使用缓存
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setAllowFileAccess(true);// 设置是否允许在webview中处理h5中的file类型的链接
    settings.setSaveFormData(false);
    // 隐藏滚动条
    this.setVerticalScrollBarEnabled(false);
    this.setHorizontalScrollBarEnabled(false);
    // 设置webView不允许长按
    setOnLongClickListener(new OnLongClickListener() {  
        public boolean onLongClick(View v) {  
            // Returning true marks the long press as consumed, so the default selection or context
            // menu is not shown.
            return true;  
        }  
    });  
    this.setWebChromeClient(new FyWebChromeClient());
    this.setWebViewClient(new FyWebViewClient());

  }

}
