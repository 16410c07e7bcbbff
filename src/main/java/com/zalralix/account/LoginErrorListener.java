/*
 * Handles a failed Volley request: logs the error, calls dismissProgressDialog(3), then
 * launchFragment(1, ...) with the code that AccountApi.getErrorCode extracts from the VolleyError.
 */
package com.zalralix.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class LoginErrorListener implements Response.ErrorListener
{

    final AccountRootActivity activity;

    LoginErrorListener(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        AccountRootActivity.logDebug("error=" + error.toString());
        activity.dismissProgressDialog(3);
        activity.launchFragment(1, AccountApi.getErrorCode(error));
    }
}
