package com.talvatia.mobile.view;

import android.webkit.WebChromeClient;

/**
 * <p>Description: WebChromeClient</p>
 *
 */
public class FyWebChromeClient extends WebChromeClient
{
}
