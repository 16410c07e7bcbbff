package com.zalralix.family.provider;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TouchRecord extends RecordBase {

    /**
     * Only the two numeric fields are read. Null or empty input, or a missing key, leaves the
     * affected numbers at 0. All other fields keep the constructor defaults.
     */
    public static TouchRecord fromJson(final String json) {
        TouchRecord touch = new TouchRecord();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jObject = new JSONObject(json);
                touch.touchFromNum = jObject.getLong(JSON_TOUCHFROMNUM);
                touch.touchToNum = jObject.getLong(JSON_TOUCHTONUM);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return touch;
    }

    /**
     * Uses the same keys as toJson, so fromJson reads start into touchFromNum and range into
     * touchToNum.
     */
    public static String toJsonRange(long start, long range) {
        String json = "";
        JSONObject jObject = new JSONObject();
        try {
            jObject.put(JSON_TOUCHFROMNUM, start);
            jObject.put(JSON_TOUCHTONUM, range);

            json = jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static String toJson(final TouchRecord touchRecord) {
        String json = "";

        if (touchRecord == null) { return "";}

        JSONObject jObject = new JSONObject();
        try {
            jObject.put(JSON_TOUCHFROMNUM, touchRecord.touchFromNum);
            jObject.put(JSON_TOUCHTONUM, touchRecord.touchToNum);

            json = jObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String touchFrom;

    public String touchTo;

    public long touchFromNum = 0;

    public long touchToNum = 0;

    public long touchCount = 0;

    private static final String JSON_TOUCHFROMNUM = "touch_from_num";
    private static final String JSON_TOUCHTONUM = "touch_to_num";

    /**
     * Gives every inherited and own text field a non-null starting value.
     */
    public TouchRecord() {
        id = 0L;
        date = 0;
        title = "";
        content = "";
        touchFrom = "";
        touchTo = "";

        type = 0;
        extra = "";
        read = false;
    }

}
