/*
 * Handles the Volley response to a login request. Code 0 with a non-empty ticket in the nested
 * "body" JSON string saves a new AccountInfo through AccountProvider and calls requestUserInfo;
 * any other code picks an error for launchFragment and dismisses the progress dialog.
 */
package com.zalralix.account;

import android.text.TextUtils;

import com.android.volley.Response;
import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginListener implements Response.Listener
{

    final AccountRootActivity activity;

    LoginListener(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onResponse(Object obj)
    {
        int zalralixId = -1;
        JSONObject jsonobject = (JSONObject)obj;
        AccountRootActivity.logDebug("result=" + jsonobject.toString());
        String ticket = null;
        // Stays -1 if "code" is missing or unreadable, which lands in the default error branch
        // below.
        int code = -1;
        try
        {
            code = jsonobject.getInt("code");
            if(code == 0)
            {
                JSONObject body = new JSONObject(jsonobject.getString("body"));
                ticket = body.getString("ticket");
                zalralixId = body.getInt("caredearid");
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        // Example: code 17 calls launchFragment(1, -7); code 3, or a missing code left at -1,
        // calls launchFragment(1, -4).
        if(code != 0)
        {
            switch(code)
            {
            case 4:
            case 16:
            case 17:
                activity.launchFragment(1, -7);
                break;
            default:
                activity.launchFragment(1, -4);
                break;
            }
            activity.dismissProgressDialog(3);
        } else
        if(!TextUtils.isEmpty(ticket))
        {
            // Reached only with code 0 and a non-empty ticket; code 0 without a ticket does
            // nothing, leaving the progress dialog up.
            AccountInfo accountinfo = new AccountInfo();
            accountinfo.zalralixId = zalralixId;
            accountinfo.ticket = ticket;
            if(!AccountConfiguration.getAccount().contains("@"))
                accountinfo.mobile = AccountConfiguration.getAccount();
            else
                accountinfo.email = AccountConfiguration.getAccount();
            accountinfo.sessionId = AccountConfiguration.getDeviceId();
            AccountProvider.saveAccount(accountinfo);
            activity.requestUserInfo();
        }
    }
}
