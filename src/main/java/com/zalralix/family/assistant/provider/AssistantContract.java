package com.zalralix.family.assistant.provider;

import android.net.Uri;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

public final class AssistantContract {
	private static final String CONTENT_AUTHORITY = "com.zalralix.family.assistant";
	public static final Uri baseUri = Uri.parse((new StringBuilder()).append("content://").append(CONTENT_AUTHORITY).toString());

	static void log(String message) {
		if (FamilyApplication.isDebug) {
			Log.e("AssistantProviderHelper", message);
		}
	}
}
