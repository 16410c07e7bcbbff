/*
 * Carries one share through ShareManager: the target and URIs are set at creation, the token
 * fields come from the token reply, and the state code starts at 1.
 */
package com.zalralix.family.share;

import android.net.Uri;

final class UploadTask {

	Uri sourceUri;
	Uri remoteUri;
	String key;
	// 1: pending, 2: token requested, 3: uploading
	int state;
	String uploadToken;
	String downloadUrl;
	String target;

	final ShareManager manager;

	public UploadTask(ShareManager manager, String to, Uri sourceUri,
			Uri remoteUri) {
		this.manager = manager;
		state = 1;
		uploadToken = null;
		downloadUrl = null;
		this.target = to;
		this.sourceUri = sourceUri;
		this.remoteUri = remoteUri;
	}
	
	
}
