/*
 * Handles a Volley response to a verification-code request: a non-zero "code" field stops the
 * VerifyCodeTimer countdown and calls launchFragment(5, -4), while code 0 leaves the screen
 * unchanged.
 */
package com.zalralix.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

final class ActCodeListener implements Response.Listener
{

    final AccountRootActivity activity;

    ActCodeListener(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onResponse(Object obj)
    {
        JSONObject result = (JSONObject)obj;
        AccountRootActivity.logDebug("result=" + result.toString());
        // A missing or non-integer "code" only prints the stack trace, so the countdown keeps
        // running.
        try
        {
            if(result.getInt("code") != 0)
            {
                VerifyCodeTimer.getInstance().stopAndNotify();
                activity.launchFragment(5, -4);
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
    }
}
