/*
 * Holds the content URI for assistant location tracking rows, built by appending a path to
 * AssistantContract.baseUri.
 */
package com.zalralix.family.assistant.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AssistantLocTrackingUri implements BaseColumns {
    public final static Uri contentUri = Uri.withAppendedPath(AssistantContract.baseUri,
            "/assistLocTrackings");
}
