/*
 * A com.tencent.smtt.sdk WebView whose only constructor turns JavaScript on before anything loads.
 */
package com.torsavo.boanjie.widget;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * X5内核的WebView, 开启JavaScript以便页面调用原生接口
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
