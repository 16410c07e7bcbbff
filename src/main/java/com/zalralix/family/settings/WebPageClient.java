/*
 * Links a WebView's page loading to the owning WebViewActivity: progress shows when a page starts
 * and hides when it finishes. On an error, progress hides and a not-found page appears. Every link
 * navigates inside the same WebView.
 */
package com.zalralix.family.settings;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebPageClient extends WebViewClient
{
       public final void onPageFinished(WebView webview, String url)
    {
        super.onPageFinished(webview, url);
        activity.dismissProgressDialog();
    }

    public final void onPageStarted(WebView webview, String url, Bitmap favicon)
    {
        super.onPageStarted(webview, url, favicon);
        activity.showProgressDialog();
    }

    public final void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(webview, errorCode, description, failingUrl);
        activity.dismissProgressDialog();
        // Progress is dismissed first, so the not-found page is not covered by it.
        activity.showNotFoundPage();
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        // Loading the URL here and returning true keeps each link inside this WebView rather than
        // handing it to another app.
        webview.loadUrl(url);
        return true;
    }

    WebPageClient(WebViewActivity webviewactivity)
    {
    	super();
        activity = webviewactivity;
    }

    final WebViewActivity activity; 
}
