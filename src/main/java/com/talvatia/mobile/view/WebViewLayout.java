/*
 * Wraps one FyWebView in a LinearLayout that fills its parent. The web view is created during
 * construction and exposed through getWebView so callers can load content.
 */
package com.talvatia.mobile.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * <p>Description: 包含WebView的LinearLayout</p>
 *
 */
public final class WebViewLayout extends LinearLayout
{

  private Context mContext;
  private FyWebView webView;

  @SuppressWarnings("deprecation")
  public WebViewLayout(Context context)
  {
    super(context);
    this.mContext = context;
    init();
  }

  private void init()
  {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT);
    this.setLayoutParams(params);

    this.webView = new FyWebView(mContext);
    this.addView(webView);
  }

  public WebView getWebView()
  {
    return this.webView;
  }

}
