/*
 * Handles a user-info Volley response: on code 0 it copies profile fields from the nested "body"
 * JSON string into an AccountInfo, passes it to AccountProvider.updateAccount, starts
 * AccountConfig.nextIntent if set and finishes the activity; any other code calls
 * launchFragment(1, -4).
 */
package com.zalralix.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;

final class UserInfoListener implements Response.Listener
{

    final AccountRootActivity activity;

    UserInfoListener(AccountRootActivity accountrootactivity)
    {
        activity = accountrootactivity;
    }

    @Override
    public final void onResponse(Object obj)
    {
        JSONObject result = (JSONObject)obj;
        AccountRootActivity.logDebug("result=" + result.toString());
        try
        {
            // Every field is read with getString, so a single missing key throws and skips the
            // update, the next intent and finish, leaving the activity open.
            if(result.getInt("code") == 0)
            {
                JSONObject jsonobject = new JSONObject(result.getString("body"));
                AccountInfo accountinfo = new AccountInfo();
                accountinfo.zalralixId = -1;
                accountinfo.mobile = jsonobject.getString("mobile");
                accountinfo.email = jsonobject.getString("email");
                accountinfo.headImage = jsonobject.getString("headimage");
                accountinfo.birthday = jsonobject.getString("birthday");
                accountinfo.nickname = jsonobject.getString("nickname");
                accountinfo.sex = jsonobject.getString("sex");
                AccountProvider.updateAccount(accountinfo);
                // setNextAction builds this intent with FLAG_ACTIVITY_NEW_TASK, while
                // setNextIntent stores whatever intent it is given.
                if(AccountConfig.nextIntent != null)
                    activity.startActivity(AccountConfig.nextIntent);
                activity.finish();
            } else
            {
                activity.launchFragment(1, -4);
            }
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        // Runs on success, on a non-zero code and after a JSON error alike, so every outcome asks
        // the activity to close the progress dialog.
        activity.dismissProgressDialog(3);
    }
}
