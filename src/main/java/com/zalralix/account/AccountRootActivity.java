/*
 * Runs the account screens (login, register, password reset, new password, mobile binding and a
 * choice screen) in one container, and sends the network calls behind them. Each request method
 * builds a JSON body from AccountConfiguration and AccountProvider state and adds it to the static
 * AccountApi.requestQueue. On failure it calls launchFragment with a screen number and a negative
 * result code. handleIntent turns those two extras into a fragment switch and an error dialog, so
 * both screen changes and error display go through intents. Progress dialogs are keyed by the
 * numbers 1 to 6, and each showProgressDialog call is paired with dismissProgressDialog of the
 * same number.
 */
package com.zalralix.account;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalralix.account.provider.AccountInfo;
import com.zalralix.account.provider.AccountProvider;
import com.zalralix.family.R;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialog;
import com.zalralix.res.widget.AlertDialogBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRootActivity extends FragmentActivity {
    /**
     * Holds the error dialog that handleIntent showed last, so a newer intent can dismiss it
     * before showing another message.
     */
    AlertDialog alertDialog;

    // Fragment states: 1 login, 2 register, 3 forget password, 4 set new password, 5 bind mobile, 6 choice
    private int currentFragment = -1;
    /**
     * The screen to show next. switchFragment compares it with currentFragment, which starts at
     * -1, so the first switch always replaces the container. The default 6 opens the choice screen
     * when the launching intent names no target.
     */
    private int targetFragment = 6;
    /**
     * The last result code read from an intent. Negative values select an error message in
     * handleIntent, and the dialog's confirm button sets it back to 0.
     */
    int resultCode = 0;
    private ImageView backButton;
    private TextView titleView;
    /**
     * One field per progress-dialog type (1 to 6), so dismissProgressDialog closes exactly the
     * dialog that the matching showProgressDialog opened.
     */
    private Dialog loadingDialog, forgetPasswordDialog, loginDialog, registerDialog, actCodeDialog, updateInfoDialog;
    /**
     * Registered for incoming SMS in onCreate and unregistered in onDestroy.
     */
    SmsReceiver smsReceiver = new SmsReceiver();

    /**
     * Logs at error level under a fixed tag, so the messages still appear in logcat when lower
     * levels are filtered out.
     */
    static void logDebug(String str) {
        Log.e("AccountRootActivity", str);
    }

    /**
     * Asks the server to send a password-reset code to the account held in AccountConfiguration.
     * Success shows a toast for email accounts only. Any nonzero code stops VerifyCodeTimer and
     * reopens the reset screen (3) with an error; for example, server code 90 becomes result -9,
     * which handleIntent shows as the not-registered message.
     */
    public void requestForgetActCode() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // Stays -1 when "code" is absent, which falls to the default branch and maps to
                // -4, the server-error message.
                int errorCode = -1;
                Log.e("acctdev", "result=" + result.toString());
                try {
                    errorCode = result.getInt("code");
                    // The value is discarded. Because code is read first, a missing "msg" only
                    // prints a trace and leaves errorCode as read.
                    result.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (errorCode != 0) {
                    VerifyCodeTimer.getInstance().stopAndNotify();
                    switch (errorCode) {
                        case 90:
                            launchFragment(3, -9);
                            break;
                        default:
                            launchFragment(3, -4);
                            break;
                    }
                } else {
                    // Only accounts containing "@" get the confirmation toast; mobile numbers get
                    // no feedback here.
                    if (AccountConfiguration.getAccount().contains("@")) {
                        Toast.makeText(AccountRootActivity.this, getString(R.string.act_send_confirm_msg), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("acctdev", "error=" + error.toString());
                VerifyCodeTimer.getInstance().stopAndNotify();
                // HTTP and network failures are turned into a result code by
                // AccountApi.getErrorCode and shown over the reset screen.
                launchFragment(3, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            // The account kind comes from the presence of "@": "2" for an email address, "1"
            // otherwise. The same test picks regtype and logintype in the register and login
            // requests.
            if (AccountConfiguration.getAccount().contains("@")) {
                object.put("type", "2");
            } else {
                object.put("type", "1");
            }
            object.put("user", AccountConfiguration.getAccount());
            // The device id from AccountConfiguration is sent as the session id in every request
            // here except requestRegister.
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/getForgetActCode", object, listener, errorListener);
        AccountApi.requestQueue.add(request);
    }

    /**
     * Starts this activity class again with the target screen number in "target_fragment", which
     * handleIntent reads back to switch fragments. A result of 0 adds no "resultCode" extra, so
     * handleIntent leaves resultCode unchanged.
     */
    public void launchFragment(int target, int result) {
        Intent intent = new Intent(this, AccountRootActivity.class);
        intent.putExtra("target_fragment", target);
        if (result != 0) {
            intent.putExtra("resultCode", result);
        }
        startActivity(intent);
    }

    /**
     * Begins registration for a mobile number or email address by asking the server to send an
     * activation code. requestRegister2 later sends the chosen password together with that code.
     */
    public void requestRegister(final String account) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                int errorCode = -1;
                Log.e("acctdev", "result=" + result.toString());
                try {
                    errorCode = result.getInt("code");
                    // Read only for its effect on parsing; the value is not used, and "code" has
                    // already been read.
                    result.getString("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 0 shows a toast for email accounts only. Code 14 reopens the register
                // screen (2) with -8, shown as the account-exists message. Any other code,
                // including a missing one (-1), gives -3, the registration-failed message.
                switch (errorCode) {
                    case 0:
                        if (account.contains("@")) {
                            Toast.makeText(AccountRootActivity.this, getString(R.string.act_send_confirm_msg), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 14:
                        VerifyCodeTimer.getInstance().stopAndNotify();
                        launchFragment(2, -8);
                        break;
                    default:
                        VerifyCodeTimer.getInstance().stopAndNotify();
                        launchFragment(2, -3);
                        break;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("acctdev", "error=" + error);
                VerifyCodeTimer.getInstance().stopAndNotify();
                launchFragment(2, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            if (account.contains("@")) {
                object.put("regtype", "2");
            } else {
                object.put("regtype", "1");
            }
            object.put("user", account);
            object.put("source", "8");
            // An empty password goes with the first step; the hashed password is sent only in
            // requestRegister2.
            object.put("password", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("http://service2.example/v1/uc/userRegister", object, listener, errorListener);
        AccountApi.requestQueue.add(request);
    }

    /**
     * Logs in with the password hashed by AccountApi.md5. The login progress dialog (3) is shown
     * before hashing, and an empty hash makes the method return without sending anything. The
     * queued request is handled by LoginListener and LoginErrorListener, both constructed with
     * this activity.
     */
    public void requestLogin(String account, String password) {
        showProgressDialog(3);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissProgressDialog(3);
                int code = -1;
                try {
                    code = jsonObject.getInt("code");
                    jsonObject.getString("body");
                    Log.e("UserAccountApi", "login result code=" + code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 0:
                        setResult(resultCode);
                        finish();
                        break;
                    case 16:
                        launchFragment(1, -9);
                        break;
                    default:
                        launchFragment(1, -4);
                        break;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog(3);
            }
        };
        JSONObject object = new JSONObject();
        // An empty result is treated as a hashing failure.
        String md5Pass = AccountApi.md5(password);
        if (TextUtils.isEmpty(md5Pass)) {
            Log.e("UserAccountApi", "md5Encode error");
            return;
        }
        try {
            if (account.contains("@")) {
                object.put("logintype", "2");
            } else {
                object.put("logintype", "1");
            }
            object.put("user", account);
            object.put("password", md5Pass);
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UserAccountApi", "login logintype=" + object.optString("logintype"));
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/userLogin", object, new LoginListener(this), new LoginErrorListener(this));
        AccountApi.requestQueue.add(request);
    }

    /**
     * Checks the reset code from AccountConfiguration.getCode() with the server. On code 0 the
     * nested body yields a "ticket", which is stored as the pass token before the new-password
     * screen (4) opens. requestForgetPassword later sends that token.
     */
    public void requestCheckForgetActCode() {
        showProgressDialog(5);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                int errorCode = -1;
                String body = "";
                dismissProgressDialog(5);
                Log.e("acctdev", "result code=" + result.optInt("code"));
                try {
                    JSONObject jsonObject = result;
                    errorCode = jsonObject.getInt("code");
                    if (errorCode == 0) {
                        body = jsonObject.getString("body");
                        // The "body" field is itself a JSON string, so it is parsed a second time
                        // to reach "ticket".
                        jsonObject = new JSONObject(body);
                        String ticket = jsonObject.getString("ticket");
                        if (!TextUtils.isEmpty(ticket)) {
                            AccountConfiguration.setPassToken(ticket);
                            launchFragment(4, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Codes 4, 16 and 17 all map to -6, the wrong-code message over the reset screen,
                // and other nonzero codes give -4. Code 0 was already handled inside the try
                // block.
                switch (errorCode) {
                    case 0:
                        break;
                    case 4:
                    case 16:
                    case 17:
                        launchFragment(3, -6);
                        break;
                    default:
                        launchFragment(3, -4);
                        break;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("acctdev", "error=" + error.toString());
                dismissProgressDialog(5);
                launchFragment(3, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            if (AccountConfiguration.getAccount().contains("@")) {
                object.put("type", "2");
            } else {
                object.put("type", "1");
            }
            object.put("user", AccountConfiguration.getAccount());
            object.put("sessionid", AccountConfiguration.getDeviceId());
            object.put("actcode", AccountConfiguration.getCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/checkForgetActCode", object, listener, errorListener);
        AccountApi.requestQueue.add(request);

    }

    /**
     * Completes registration with the activation code and the md5 password. On success, the ticket
     * and numeric user id from the nested body are saved through AccountProvider, together with
     * the account as mobile or email and the device id. AccountConfig.nextIntent is then started
     * if set, and the activity finishes.
     */
    public void requestRegister2(String password) {
        showProgressDialog(4);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                int code = -1;
                dismissProgressDialog(4);
                Log.e("acctdev", "result code=" + jsonObject.optInt("code"));
                try {
                    code = jsonObject.getInt("code");
                    jsonObject.getString("msg");
                    if (code == 0) {
                        // As with the reset check, "body" holds a JSON string that needs its own
                        // parse.
                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                        String ticket = body.getString("ticket");
                        int userId = body.getInt("caredearid");
                        if (!TextUtils.isEmpty(ticket)) {
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.ticket = ticket;
                            accountInfo.zalralixId = userId;
                            // An account without "@" is saved as the mobile number, otherwise as
                            // the email; the other field is left unset.
                            if (!AccountConfiguration.getAccount().contains("@")) {
                                accountInfo.mobile = AccountConfiguration.getAccount();
                            } else {
                                accountInfo.email = AccountConfiguration.getAccount();
                            }
                            accountInfo.sessionId = AccountConfiguration.getDeviceId();

                            AccountProvider.saveAccount(accountInfo);

                            // The follow-up intent is started before finish, so the next screen
                            // opens as this one closes.
                            if (AccountConfig.nextIntent != null) {
                                startActivity(AccountConfig.nextIntent);
                            }
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 16 reopens the register screen with -6, the wrong-code message; other
                // nonzero codes give -3. Code 0 needs nothing more, because the try block already
                // finished the activity.
                switch (code) {
                    case 0:
                        break;
                    case 16:
                        launchFragment(2, -6);
                        break;
                    default:
                        launchFragment(2, -3);
                        break;
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog(4);
                Log.e("acctdev", "error=" + error);
                launchFragment(2, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            if (AccountConfiguration.getAccount().contains("@")) {
                object.put("regtype", "2");
            } else {
                object.put("regtype", "1");
            }
            object.put("actcode", AccountConfiguration.getCode());
            object.put("user", AccountConfiguration.getAccount());
            // Hashed with AccountApi.md5, as in requestLogin.
            object.put("password", AccountApi.md5(password));
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/userRegister2", object, listener, errorListener);
        AccountApi.requestQueue.add(request);

    }

    /**
     * Binds a mobile number to the logged-in account using an activation code. The ticket comes
     * from the account stored in AccountProvider, so an account must already be saved. Code 0
     * chains to requestUserInfo. Code 16 reopens the binding screen (5) with -6, codes 14 and 19
     * with -10 (the legacy-account message), and others with -4.
     */
    public void requestUpdateLoginInfo(final String account, final String actCode) {
        showProgressDialog(6);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                int errorCode = -1;
                dismissProgressDialog(6);
                logDebug("result=" + result.toString());
                try {
                    errorCode = result.getInt("code");
                    if (errorCode == 0) {
                        requestUserInfo();
                    } else {
                        switch (errorCode) {
                            case 16:
                                launchFragment(5, -6);
                                break;
                            case 14:
                            case 19:
                                launchFragment(5, -10);
                                break;
                            default:
                                launchFragment(5, -4);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logDebug("error=" + error.toString());
                dismissProgressDialog(6);
                launchFragment(5, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("ticket", AccountProvider.getAccount().ticket);
            // The type is fixed at "1" here; no "@" test is made on the account string.
            object.put("type", "1");
            object.put("user", account);
            object.put("actcode", actCode);
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UserAccountApi", "object type=" + object.optString("type"));
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/updateLoginInfo", object, listener, errorListener);
        AccountApi.requestQueue.add(request);
    }

    /**
     * Fetches the user's details with the stored ticket. Responses go to UserInfoListener and
     * UserInfoErrorListener, both constructed with this activity.
     */
    public void requestUserInfo() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                logDebug("result=" + result.toString());
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logDebug("error=" + error);
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("ticket", AccountProvider.getAccount().ticket);
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/queryUserInfo", object, new UserInfoListener(this), new UserInfoErrorListener(this));
        AccountApi.requestQueue.add(request);
    }

    /**
     * Sets a new password using the pass token saved by requestCheckForgetActCode. Code 0 opens
     * the login screen (1) with no error and shows a success toast. Codes 4, 16 and 17 reopen the
     * new-password screen (4) with -7, the ticket-error message, and other codes give -4. Failures
     * go to ForgetPasswordErrorListener.
     */
    public void requestForgetPassword(String password) {
        showProgressDialog(2);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                int errorCode = -1;
                logDebug("result=" + result.toString());
                try {
                    errorCode = result.getInt("code");
                    if (errorCode == 0) {
                        launchFragment(1, 0);
                        Toast.makeText(AccountRootActivity.this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                    } else {
                        switch (errorCode) {
                            case 4:
                            case 16:
                            case 17:
                                launchFragment(4, -7);
                                break;
                            default:
                                launchFragment(4, -4);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after navigation. dismissProgressDialog acts only while the dialog is
                // still showing, so a repeat call does nothing.
                dismissProgressDialog(2);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog(2);
                launchFragment(4, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            // The token stored when the reset code was accepted; without that step this value
            // comes from whatever AccountConfiguration holds.
            object.put("ticket", AccountConfiguration.getPassToken());
            object.put("sessionid", AccountConfiguration.getDeviceId());
            object.put("password", AccountApi.md5(password));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/forgetPW", object, listener, new ForgetPasswordErrorListener(this));
        AccountApi.requestQueue.add(request);
    }

    /**
     * Asks for an activation code for the mobile number being bound, authorised by the stored
     * account's ticket. Responses go to ActCodeListener. Failures stop VerifyCodeTimer and reopen
     * the binding screen (5) with the mapped error.
     */
    public void requestActCode(final String mobile) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                Log.e("acctdev", "result=" + result.toString());
                try {
                    result.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                logDebug("error=" + error.toString());
                VerifyCodeTimer.getInstance().stopAndNotify();
                launchFragment(5, AccountApi.getErrorCode(error));
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("ticket", AccountProvider.getAccount().ticket);
            object.put("type", "1");
            object.put("user", mobile);
            object.put("sessionid", AccountConfiguration.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("UserAccountApi", "object type=" + object.optString("type"));
        AccountJsonRequest request = new AccountJsonRequest("https://service2.example/v1/uc/getActCode", object, new ActCodeListener(this), errorListener);
        AccountApi.requestQueue.add(request);
    }

    /**
     * Accepts the account when it wholly matches either the mobile pattern from the regex_tel
     * string resource or the built-in email pattern. Otherwise it shows a wrong-account toast and
     * returns false. Both patterns are compiled on each call.
     */
    public boolean isValidAccount(String account) {
        String mobileReg = getString(R.string.regex_tel);
        String emailReg = "^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$";
        Pattern mobilePattern = Pattern.compile(mobileReg);
        Matcher mobileMatcher = mobilePattern.matcher(account);
        Pattern emailPattern = Pattern.compile(emailReg);
        Matcher emailMatcher = emailPattern.matcher(account);
        // matches() requires the whole string to fit, unlike find().
        boolean isValidMobile = mobileMatcher.matches();
        boolean isValidEmail = emailMatcher.matches();
        if (isValidMobile || isValidEmail) {
            return true;
        }
        Toast.makeText(this, getString(R.string.update_wrong_account), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Chooses the screen from an intent. "bindmobile" takes precedence over "hasLegacyAccount",
     * and both go straight to their screen (5 or 2) without reading the callback action, target or
     * result code. Otherwise a "callBackAction" is handed to AccountConfig, the target and result
     * fields are updated when those extras are present, any open error dialog is closed, a message
     * is shown for negative codes, and the fragment is switched.
     */
    private void handleIntent(Intent intent){
        if (intent.hasExtra("bindmobile")) {
            targetFragment = 5;
            switchFragment();
        } else if (intent.hasExtra("hasLegacyAccount")) {
            targetFragment = 2;
            switchFragment();
        } else {
            String callbackAction = intent.getStringExtra("callBackAction");
            if (!TextUtils.isEmpty(callbackAction)) {
                AccountConfig.setNextAction(callbackAction);
            }

            boolean hasTarget = intent.hasExtra("target_fragment");
            boolean hasResult = intent.hasExtra("resultCode");
            if (hasTarget) {
                targetFragment = intent.getIntExtra("target_fragment", currentFragment);
            }
            if (hasResult) {
                resultCode = intent.getIntExtra("resultCode", 0);
            }

            // Closing the previous dialog first keeps at most one error dialog on screen when
            // intents arrive in a row.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            // negative result codes from the previous step are shown as an error dialog
            String msg = null;
            // Codes -1 to -10 each map to a message, and 0 or any other value shows nothing. For
            // example, launchFragment(5, -10) from requestUpdateLoginInfo arrives here and shows
            // the legacy-account message over the binding screen.
            switch (resultCode) {
                case -10:
                    msg = getString(R.string.legacy_account_exist);
                    break;
                case -9:
                    msg = getString(R.string.account_not_registered);
                    break;
                case -8:
                    msg = getString(R.string.accounnt_exist);
                    break;
                case -7:
                    msg = getString(R.string.ticket_error);
                    break;
                case -6:
                    msg = getString(R.string.code_error);
                    break;
                case -5:
                    msg = getString(R.string.unknown_error);
                    break;
                case -4:
                    msg = getString(R.string.server_error);
                    break;
                case -3:
                    msg = getString(R.string.registe_fail);
                    break;
                case -2:
                    msg = getString(R.string.account_unknown_host);
                    break;
                case -1:
                    msg = getString(R.string.account_unknown_error);
                    break;
                default:
                    break;
            }
            if (msg != null) {
                alertDialog = new AlertDialogBuilder(AccountRootActivity.this, getDialogTheme())
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Resetting to 0 means a later intent without a "resultCode" extra
                                // does not show the same message again.
                                resultCode = 0;
                            }
                        }).setMessage(msg).create();
                // Not cancelable, so the dialog closes only through confirm, which is what clears
                // resultCode.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            // Runs whether or not a dialog was shown, and the dialog stays above the new fragment.
            switchFragment();
        }
    }

    /**
     * Writes the code into whichever fragment's code field is present, trying one view id and then
     * the other. It does nothing if neither exists, and any exception, such as a view with that id
     * that is not an EditText, is swallowed.
     */
    void setVerifyCode(String code) {
        try {
            EditText codeEdit = (EditText) findViewById(IdRes.code_input);
            if (codeEdit == null) {
                codeEdit = (EditText) findViewById(IdRes.codeEdit);
            }
            if (codeEdit != null) {
                codeEdit.setText(code);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back from login, register or reset goes to the choice screen, and back from the
        // new-password screen returns to reset (3). On the binding or choice screen the activity
        // finishes. For any other value, targetFragment is left as it was before switchFragment is
        // called.
        switch (currentFragment) {
            case 1:
                targetFragment = 6;
                break;
            case 2:
                targetFragment = 6;
                break;
            case 3:
                targetFragment = 6;
                break;
            case 4:
                targetFragment = 3;
                break;
            case 5:
                finish();
                return;
            case 6:
                finish();
                return;
        }
        switchFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logDebug("onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (AccountConfig.useAltLayout) {
            setContentView(R.layout.activity_account_root_alt);
        } else {
            setContentView(R.layout.activity_account_root);
        }
        titleView = (TextView) findViewById(R.id.id_title_view);
        titleView.setText(R.string.title_choice);
        handleIntent(getIntent());
        logDebug("registerSmsReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        // create the request queue
        AccountApi.requestQueue = Volley.newRequestQueue(AccountConfig.context);

        // The static AccountApi.requestQueue is rebuilt each time onCreate runs, from
        // AccountConfig.context rather than this activity. Every request method adds to this
        // queue.
        AccountApi.requestQueue.start();
    }

    @Override
    protected void onDestroy() {
        // As the activity is destroyed, it broadcasts the notify action, with "account_added" true
        // only when AccountProvider holds an account, and then unregisters the SMS receiver.
        super.onDestroy();
        logDebug("onDestroy");
        Intent intent = new Intent("com.zalralix.account.notify");
        if (AccountProvider.getAccount() != null) {
            logDebug("notify has account");
            intent.putExtra("account_added", true);
        }
        sendBroadcast(intent);
        logDebug("unregisterReceiver");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is ignored here.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to a running instance go through the same handleIntent as the
        // launching intent.
        logDebug("onNewIntent");
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        logDebug("onResume");
        super.onResume();
    }

    /**
     * Replaces the container's fragment with a new instance for targetFragment and updates the
     * title and back button. It returns at once when the target is already showing, so repeating a
     * target does not rebuild its fragment. Unknown targets get the login fragment with the choice
     * title.
     */
    private void switchFragment() {
        if (currentFragment == targetFragment) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment newFragment = null;
        switch (targetFragment) {
            case 1:
                newFragment = new LoginFragment();
                setBackButtonVisible(false);
                setTitleText(R.string.title_login);
                break;
            case 2:
                newFragment = new RegisterFragment();
                setBackButtonVisible(true);
                setTitleText(R.string.title_register);
                break;
            case 3:
                newFragment = new PasswordFragment();
                setBackButtonVisible(true);
                setTitleText(R.string.title_update_psw);
                break;
            case 4:
                newFragment = new SetPasswordFragment();
                setBackButtonVisible(true);
                setTitleText(R.string.title_set_psw);
                break;
            case 5:
                newFragment = new SendCodeFragment();
                setBackButtonVisible(true);
                setTitleText(R.string.title_bind_mobile);
                break;
            case 6:
                newFragment = new ChoiceFragment();
                setBackButtonVisible(false);
                setTitleText(R.string.title_choice);
                break;
            default:
                newFragment = new LoginFragment();
                setBackButtonVisible(false);
                setTitleText(R.string.title_choice);
                break;
        }
        transaction.replace(R.id.content_container, newFragment);
        // Lets the change go through even after the activity state has been saved, at the cost of
        // that change not being restored.
        transaction.commitAllowingStateLoss();
        // Set only after the commit; onBackPressed and the early return above both read it.
        currentFragment = targetFragment;
    }

    /**
     * The back arrow is shown on the register, reset, new-password and binding screens and hidden
     * on login and choice. The view is looked up again on each call, and a click routes to
     * onBackPressed, so the arrow follows the same rules as the system back key.
     */
    private void setBackButtonVisible(boolean visible) {
        backButton = (ImageView) findViewById(R.id.id_back_button);
        if (backButton != null) {
            if (visible) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setTitleText(int resId) {
        // titleView is set in onCreate before any screen switch; the check covers a layout without
        // that view.
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Creates and shows a new loading dialog for types 1 to 6, each with its own message and
     * field; other types do nothing. Callers use 2 for the password reset, 3 for login, 4 for
     * registration, 5 for the code check and 6 for the info update.
     */
    private void showProgressDialog(int type) {
        logDebug("showProgressDialog()");
        switch (type) {
            case 1:
                loadingDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.initialize_ing), getDialogTheme(),
                        AccountConfig.useAltLayout);
                loadingDialog.show();
                break;
            case 2:
                forgetPasswordDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.forget_ing),
                        getDialogTheme(), AccountConfig.useAltLayout);
                forgetPasswordDialog.show();
                break;
            case 3:
                loginDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.login_ing), getDialogTheme(),
                        AccountConfig.useAltLayout);
                loginDialog.show();
                break;
            case 4:
                registerDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.register_ing), getDialogTheme(),
                        AccountConfig.useAltLayout);
                registerDialog.show();
                break;
            case 5:
                actCodeDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.check_code_ing), getDialogTheme(),
                        AccountConfig.useAltLayout);
                actCodeDialog.show();
                break;
            case 6:
                updateInfoDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.update_info_ing),
                        getDialogTheme(), AccountConfig.useAltLayout);
                updateInfoDialog.show();
                break;
        }
    }

    /**
     * Closes the dialog of that type only if it exists and is showing, then clears its field. A
     * second call, or a call for a type never shown, does nothing.
     */
    public void dismissProgressDialog(int type) {
        logDebug("dismissProgressDialog()");
        switch (type) {
            case 1:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                break;
            case 2:
                if (forgetPasswordDialog != null && forgetPasswordDialog.isShowing()) {
                    forgetPasswordDialog.dismiss();
                    forgetPasswordDialog = null;
                }
                break;
            case 3:
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                    loginDialog = null;
                }
                break;
            case 4:
                if (registerDialog != null && registerDialog.isShowing()) {
                    registerDialog.dismiss();
                    registerDialog = null;
                }
                break;
            case 5:
                if (actCodeDialog != null && actCodeDialog.isShowing()) {
                    actCodeDialog.dismiss();
                    actCodeDialog = null;
                }
                break;
            case 6:
                if (updateInfoDialog != null && updateInfoDialog.isShowing()) {
                    updateInfoDialog.dismiss();
                    updateInfoDialog = null;
                }
                break;
        }
    }

    /**
     * Picks the dialog theme from AccountConfig.useAltLayout, the same flag that selects the
     * layout in onCreate and the loading-dialog style.
     */
    public static int getDialogTheme() {
        return AccountConfig.useAltLayout ? R.style.Theme_Zalralix_Dialog_Alert_Alt : R.style.Theme_Zalralix_Dialog;
    }

    /**
     * Fills the verification code field from an incoming SMS.
     */
    private class SmsReceiver extends BroadcastReceiver {

        /**
         * Reads the raw PDUs of an SMS broadcast and copies a six-digit code from each message
         * body into the code field. The pattern needs exactly six digits with no digit on either
         * side: "code 123456." yields 123456, but "1234567" yields nothing. With several PDUs each
         * match overwrites the field, so the last one wins.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("onReceive ACTION=" + intent.getAction());
            String smsVerifyCode = "";
            Bundle bundle = intent.getExtras();
            // A broadcast without extras is ignored.
            if (bundle == null) {
                return;
            }
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (Object pdu : pdus) {
                byte[] data = (byte[]) pdu;
                SmsMessage sms = SmsMessage.createFromPdu(data);
                String body = sms.getMessageBody();
                // Compiled again for each PDU; the lookarounds stop a longer digit run from
                // yielding a six-digit slice.
                Pattern pattern = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])");
                Matcher matcher = pattern.matcher(body);
                if (matcher.find()) {
                    smsVerifyCode = matcher.group(0);
                    setVerifyCode(smsVerifyCode);
                }
            }
        }

    }

}
