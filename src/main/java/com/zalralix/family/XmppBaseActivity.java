package com.zalralix.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.xmpp.XmppManager;

public abstract class XmppBaseActivity extends BaseActivity {

    public boolean networkAvailable = false;
    public boolean loggedIn = false;

    protected XmppManager xmppManager = XmppManager.getInstance();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        log("onCreate called");

        if (FamilyApplication.networkType == 0) {
            networkAvailable = false;
            loggedIn = false;
        } else {
            networkAvailable = true;
            // connection state 4 means logged in
            if (xmppManager.getConnectionState() == 4) {
                loggedIn = true;
            } else {
                loggedIn = false;
            }
        }
    }

    /* Network Status Begin */

    private View networkStatusView;
    private TextView networkText;
    private ImageView networkIcon;

    final void updateNetworkStatus() {
        if (FamilyApplication.networkType == 0) {
            networkAvailable = false;
            loggedIn = false;
        } else {
            networkAvailable = true;
            if (xmppManager.getConnectionState() == 4) {
                loggedIn = true;
            } else {
                loggedIn = false;
            }
        }
        networkStatusView = findViewById(R.id.myNetworkStatus);
        networkText = (TextView) findViewById(R.id.myNetworkText);

        networkIcon = (ImageView) findViewById(R.id.netDisableIc);

        if (networkStatusView != null && networkText != null && networkIcon != null) {
            networkStatusView.setVisibility(View.VISIBLE);
            networkStatusView.setOnClickListener(null);

            networkIcon.clearAnimation();
            networkIcon.setVisibility(View.VISIBLE);
            networkIcon.setImageResource(R.drawable.network_disable);
            if (FamilyApplication.networkType == 0) {
                networkText.setText(getResources().getString(R.string.network_unavailable));
                networkStatusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                });
            } else {
                networkAvailable = true;
                switch (xmppManager.getConnectionState()) {
                case 1:
                case 5:
                    networkText.setText(getResources().getString(R.string.connection_error));
                    networkStatusView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            xmppManager.connect();
                        }
                    });
                    break;
                case 2:
                case 3:
                    networkText.setText(getResources().getString(R.string.connecting_prompt));
                    networkIcon.setImageResource(R.drawable.progress_dialog_loading_ic);
                    Animation assistAnimation = AnimationUtils.loadAnimation(this,
                            R.anim.assist_progress_animation);
                    networkIcon.startAnimation(assistAnimation);
                    break;
                case 4:
                    networkStatusView.setVisibility(View.GONE);
                    break;
                case 6:
                    networkText.setText(getResources().getString(R.string.login_failed));
                    finish();
                    break;
                default:
                    break;
                }
            }
        }
    }

    /* Network Status End */

    /* Handle Xmpp Messages Begin */

    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                updateNetworkStatus();
                break;
            }
            onXmppEvent(msg.what);
        }
    };

    public abstract void onXmppEvent(int msgType);

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* Handle Xmpp Messages End */

    @Override
    protected void onPause() {
        super.onPause();
        xmppManager.unregisterHandler(handler);

    }

    @Override
    protected void onResume() {
        log("onResume called");

        super.onResume();

        xmppManager.registerHandler(handler, 0);
        xmppManager.registerRosterHandler(handler, 2);
        xmppManager.registerPresenceHandler(handler, 1);

        updateNetworkStatus();

    }

    private static void log(String message) {
        if (FamilyApplication.isDebug)
            Log.e(XmppBaseActivity.class.getSimpleName(), message);
    }

}
