/*
 * Shows a page in a WebView, loaded from the "url" extra of the launching intent, with a back
 * button that finishes the activity. The activity is handed to ClauseWebViewClient, and on API 17
 * and above it is also exposed to page script as "javatojs". The static showClauseContainer hides
 * the page behind a container whose click reloads clauseUrl, and the public progress-dialog
 * methods let other code show and close a loading dialog.
 */
package com.zalralix.account;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.res.loading.LoadingDialogs;

public class ClauseActivity extends Activity {
	private String TAG = ClauseActivity.class.getSimpleName();
	/**
	 * Set by showProgressDialog and cleared by dismissProgressDialog once it has dismissed a
	 * showing dialog.
	 */
	private Dialog progressDialog;
	private View backView;
	private TextView titleView;

	// Hides the page and shows the container that reloads it when clicked.
	static void showClauseContainer(ClauseActivity activity) {
		activity.webView.setVisibility(View.GONE);
		activity.clauseContainer.setVisibility(View.VISIBLE);
	}

	private void log(String s) {
		Log.d(TAG, s);
	}

	public final void dismissProgressDialog() {
		log("dismissProgressDialog()");
		// A dialog that exists but no longer shows, for example after the user cancelled it, keeps
		// its reference instead of being nulled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public final void showProgressDialog() {
		log("showProgressDialog()");
		progressDialog = LoadingDialogs.createLoadingDialog(this,
				getString(StringRes.loading), AccountRootActivity.getDialogTheme(),
				AccountConfig.useAltLayout);
		// Back cancels the dialog, but a tap outside it does not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since requesting a window feature after content is added
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (AccountConfig.useAltLayout) {
			setContentView(LayoutRes.activity_clause_alt);
		} else {
			setContentView(LayoutRes.activity_clause);
		}
		webView = (WebView) findViewById(IdRes.web_view);
		titleView = (TextView) findViewById(IdRes.title_text);
		titleView.setText(StringRes.clause_title);
		clauseContainer = (RelativeLayout) findViewById(IdRes.clause_container);
		webView.setBackgroundColor(Color.parseColor("#ffffff"));
		backView = findViewById(IdRes.back_button);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clauseContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clauseUrl is only set in onCreate, so a click retries the same page the intent
				// supplied.
				clauseContainer.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(clauseUrl);
			}
		});
		webView.setWebViewClient(new ClauseWebViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Below API 17 the activity is not exposed to page script at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(this, "javatojs");
		}
		Bundle bundle = getIntent().getExtras();
		// A missing bundle or empty url leaves the WebView blank and clauseUrl null.
		if (bundle != null && !TextUtils.isEmpty(bundle.getString("url"))) {
			log("---url is:" + bundle.getString("url"));
			clauseUrl = bundle.getString("url");
			webView.loadUrl(clauseUrl);
		}
	}

	/**
	 * Package-private so the static helper and the click listeners can swap visibility and reload.
	 */
	WebView webView = null;
	String clauseUrl;
	RelativeLayout clauseContainer;

}
