/*
 * Shows a panel of three shortcuts, for remote desktop, home navigation and weather, each wired to
 * a click listener in onCreateView. The activity captured in onAttach serves as the context for
 * the intents, the RDP helper and the dialog, so the listeners rely on onAttach having run first.
 * The remaining lifecycle overrides only log and defer to Fragment.
 */
package com.zalralix.family.favorite;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalralix.cache.NetworkUtil;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.assistant.weather.WeatherActivity;
import com.zalralix.family.rdp.RdpAppManager;
import com.zalralix.family.rdp.RdpManager;
import com.zalralix.family.settings.MyInfoActivity;
import com.zalralix.family.simple.SContactsSelectActivity;
import com.zalralix.family.simple.SHomeNavActivity;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.res.widget.AlertDialogBuilder;

public final class FavoriteFragment extends Fragment {
  /**
   * Set in onAttach and read by every click listener, so it must be non-null before any click is
   * handled.
   */
  Activity activity;

  /**
   * Logs at error level under a fixed tag, and only when FamilyApplication.isDebug is set.
   */
  static void log(String s) {
    if(FamilyApplication.isDebug){
      Log.e("MyprofileFrag", s);
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    log("onCreate");
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    log("onCreateView");
    View view = inflater.inflate(R.layout.favorite_frag, container, false);

    view.findViewById(R.id.remote_desk).setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        // The checks run in order and the first failing one decides: RDP app missing, slow
        // network, no online buddies, then a busy session. Contact selection opens only when all
        // of them pass. If checkNotBusy returns false, this listener does nothing further.
        RdpAppManager rdpAppManager = new RdpAppManager(activity);
        if(!rdpAppManager.isInstalled()){
          rdpAppManager.openManager();
        }else if(!NetworkUtil.isNetworkFast(activity)) {
          Toast.makeText(getActivity(), getString(R.string.rdp_local_slow),
              Toast.LENGTH_LONG).show();
        } else if(XmppManager.getInstance().getBuddyManager().getOnlineBuddies().size() == 0) {
          Toast.makeText(getActivity(), getString(R.string.no_online_buddy),
              Toast.LENGTH_LONG).show();
        } else if(RdpManager.getInstance().checkNotBusy()){
          Intent intent = new Intent(activity, SContactsSelectActivity.class);
          startActivity(intent);
        }
      }

    });

    view.findViewById(R.id.go_home).setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        // A null navigation target for the default user means no home address is stored, so a
        // dialog asks the user to set one instead of starting navigation.
        if(AppPreferences.getNavTarget(FamilyApplication.defaultUser) == null) {
          String content = getString(R.string.s_set_homeaddress);
          new AlertDialogBuilder(activity, ThemeHelper.resolveTheme())
          .setTitle(R.string.s_title_set_homeaddress)
          .setPositiveButton(R.string.confirm, new
              DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.dismiss();
                  // Confirming opens MyInfoActivity, while cancelling only closes the dialog.
                  startActivity(new Intent(activity, MyInfoActivity.class));
                }
              })
              .setNegativeButton(R.string.s_cancel, new
                  DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                  dialog.dismiss();
                }
              }).setMessage(content).create().show();
        } else {
          Intent intent = new Intent(activity, SHomeNavActivity.class);
          // The navigation screen receives the default user's account under the userAccount key.
          intent.putExtra("userAccount", FamilyApplication.defaultUser);
          startActivity(intent);
        }
      }

    });

    view.findViewById(R.id.weather_app).setOnClickListener(new View.OnClickListener(){

      @Override
      public void onClick(View v) {
        // ActivityNotFoundException is caught before the general Exception because it is a
        // subclass; in the reverse order the specific handler would be unreachable and the code
        // would not compile.
        try {
          Intent intent = new Intent();
          // This implicit action lets a separate weather app handle the tap when one is installed.
          intent.setAction("com.zalralix.weather.FROM_LAUNCHER");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }catch(ActivityNotFoundException e) {
          // fall back to the built-in weather screen
          Intent intent = new Intent(activity, WeatherActivity.class);
          startActivity(intent);
        } catch(Exception ex) {
          // Any other failure to start is only logged, so the tap has no visible effect.
          log("get exception when start weather app");
        }
      }
    });

    return view;
  }

  @Override
  public final void onDestroy() {
    log("onDestroy");
    super.onDestroy();
  }

  @Override
  public final void onPause() {
    log("onPause()");
    super.onPause();
  }

  @Override
  public final void onResume() {
    log("onResume");
    super.onResume();
  }
}
