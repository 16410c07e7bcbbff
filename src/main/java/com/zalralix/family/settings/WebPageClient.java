package com.zalralix.family.settings;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient
{
       public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        activity.dismissProgressDialog();
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        super.onPageStarted(webview, s, bitmap);
        activity.showProgressDialog();
    }

    public final void onReceivedError(WebView webview, int i, String s, String s1)
    {
        super.onReceivedError(webview, i, s, s1);
        activity.dismissProgressDialog();
        activity.showNotFoundPage();
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        webview.loadUrl(s);
        return true;
    }

    WebPageClient(WebViewActivity webviewactivity)
    {
    	super();
        activity = webviewactivity;
    }

    final WebViewActivity activity; 
}
