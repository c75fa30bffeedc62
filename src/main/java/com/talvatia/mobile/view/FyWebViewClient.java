package com.talvatia.mobile.view;

import android.webkit.WebViewClient;

/**
 * <p>Description: WebViewClient</p>
 *
 */
public class FyWebViewClient extends WebViewClient
{
}
