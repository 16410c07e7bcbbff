package com.zalralix.account;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AccountRootActivity$6 implements Response.ErrorListener
{

    final AccountRootActivity activity;

    AccountRootActivity$6(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onErrorResponse(VolleyError error)
    {
        AccountRootActivity.logDebug((new StringBuilder("error=")).append(error.toString()).toString());
        activity.dismissProgressDialog2(3);
        activity.launchFragment(1, AccountApi.getErrorCode(error));
    }
}
