/*
 * Holds an upload's activity, file URI and settings; the constructor sets mode to 1 and leaves
 * title, label and path null.
 */
package com.zalralix.account;

import android.net.Uri;

import com.zalralix.family.settings.MyInfoActivity;

final class UploadInfo {
	final MyInfoActivity activity;
	int mode;
	String title;
	String label;
	Uri fileUri;
	String path;

	public UploadInfo(MyInfoActivity myInfoActivity, Uri uri) {
		this.activity = myInfoActivity;
		this.mode = 1;
		this.title = null;
		this.label = null;
		this.fileUri = uri;
	}
}
