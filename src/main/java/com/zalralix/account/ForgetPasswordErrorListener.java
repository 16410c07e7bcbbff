/*
 * Handles a failed Volley request: logs the error, calls dismissProgressDialog(2), then
 * launchFragment(4, ...) with the code that AccountApi.getErrorCode extracts from the VolleyError.
 */
package com.zalralix.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ForgetPasswordErrorListener implements Response.ErrorListener
{

    final AccountRootActivity activity;

    ForgetPasswordErrorListener(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        AccountRootActivity.logDebug("error=" + error.toString());
        activity.dismissProgressDialog(2);
        activity.launchFragment(4, AccountApi.getErrorCode(error));
    }
}
