/*
 * Keeps link navigation inside the WebView and drives ClauseActivity's progress dialog: shown on
 * page start, dismissed on finish or error, with an error also passing the activity to
 * showClauseContainer.
 */
package com.zalralix.account;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ClauseWebViewClient extends WebViewClient {

	final ClauseActivity activity;

	ClauseWebViewClient(ClauseActivity clauseActivity) {
		this.activity = clauseActivity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loading here tells the WebView the URL has been handled.
		return true;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.dismissProgressDialog();
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Dismissed before showing, so each page start, such as a redirect, begins from a
		// dismissed dialog.
		activity.dismissProgressDialog();
		activity.showProgressDialog();
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.dismissProgressDialog();
		ClauseActivity.showClauseContainer(activity);
	}
}
