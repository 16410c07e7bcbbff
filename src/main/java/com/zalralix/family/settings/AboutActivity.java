package com.zalralix.family.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;

/**
 * Shows the application version and opens the help pages.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private static final String HELP_URL = "http://service.example/help/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);

		findViewById(R.id.trightImage).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tmiddleText)).setText(R.string.about_title);
		findViewById(R.id.tleftImage).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version,
				FamilyApplication.versionName));
		findViewById(R.id.rl_help).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tleftImage:
			finish();
			break;
		case R.id.rl_help:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.about_help_back));
			intent.putExtra("url", HELP_URL);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
