/*
 * Shows the page named by the starting intent's "url" extra in a WebView, with the title taken
 * from the "title" extra. showProgressDialog and dismissProgressDialog manage a loading dialog,
 * and loadingDismissed keeps it from coming back after its first dismissal. showNotFoundPage swaps
 * the WebView for a "not found" layout, and tapping that layout reloads the same url.
 * WebPageClient is constructed with this activity.
 */
package com.zalralix.family.settings;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.res.loading.LoadingDialogs;

public class WebViewActivity extends BaseActivity {

    private String logTag = WebViewActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;

    WebView webView = null;
    RelativeLayout notFoundLayout;
    /**
     * Set only from the intent extra, and loaded again when the not-found layout is tapped.
     */
    String url;

    private TextView feedbackText;

    Dialog progressDialog;

    /* Set once the loading dialog was dismissed, so that it is not shown again. */
    boolean loadingDismissed = false;

    void dismissProgressDialog() {
        log("dismissProgressDialog()");
        // The flag is set only when a showing dialog is actually dismissed, so a call with no open
        // dialog does not block a later show.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            loadingDismissed = true;
        }
    }

    final void log(String s) {
        if (FamilyApplication.isDebug) {
            Log.e(logTag, s);
        }
    }

    void showProgressDialog() {
        log("showProgressDialog()");
        // Does nothing after the first dismissal until showNotFoundPage clears loadingDismissed,
        // and never stacks a second dialog on one that is showing.
        if (!loadingDismissed && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = LoadingDialogs.createLoadingDialog(this,
                    getString(R.string.webview_loading),
                    ThemeHelper.resolveTheme(), FamilyApplication.isZalralixBrand);
            // The back key can cancel the dialog, but touches outside it cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /* Hides the web page and shows the "not found" layout instead. */
    void showNotFoundPage() {
        webView.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.VISIBLE);
        // Clearing the flag lets the loading dialog appear again when the page is retried from the
        // not-found layout.
        loadingDismissed = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!FamilyApplication.isZalralixBrand) {
            setContentView(R.layout.webview_activity);
        } else {
            setContentView(R.layout.s_webview_activity);
        }

        webView = (WebView) findViewById(R.id.webview);
        titleText = (TextView) findViewById(R.id.tmiddleText);
        findViewById(R.id.trightImage).setVisibility(View.GONE);
        feedbackText = (TextView) findViewById(R.id.trightText);
        feedbackText.setText(R.string.feedback);
        backButton = (ImageView) findViewById(R.id.tleftImage);

        notFoundLayout = (RelativeLayout) findViewById(R.id.rl_not_found);

        webView.setBackgroundColor(Color.parseColor("#ffffff"));

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        feedbackText.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(WebViewActivity.this,
                        FeedBackActivity.class));
            }
        });

        notFoundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                notFoundLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        });
        webView.setWebViewClient(new WebPageClient(this));

        webView.getSettings().setJavaScriptEnabled(true);
        /* set cache policy: always load the latest web page */
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // set webView Interface
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The activity itself is registered for page scripts under the name "javatojs", and
            // only on API 17 and later.
            webView.addJavascriptInterface(this, "javatojs");
        }
        // get data from other activity
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            if (!TextUtils.isEmpty(bundle.getString("title"))) {
                // set view's title
                titleText.setText(bundle.getString("title"));
                // The feedback entry in the title bar appears only when the title equals the
                // about_help_back string.
                if (bundle.getString("title").equals(
                        getString(R.string.about_help_back))) {
                    feedbackText.setVisibility(View.VISIBLE);
                }
            }
            // Without a non-empty url extra, nothing is loaded and url stays null.
            if (!TextUtils.isEmpty(bundle.getString("url"))) {
                // get url which will load.
                log("---url is:" + bundle.getString("url"));
                url = bundle.getString("url");
                webView.loadUrl(url);
            }
        }
    }
}
