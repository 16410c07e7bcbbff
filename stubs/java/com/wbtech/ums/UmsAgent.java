// Stand-in for the UMS analytics SDK's UmsAgent (no analytics server in this build): events are dropped.
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
