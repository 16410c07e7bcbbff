/*
 * Shows the user's nickname, account name and avatar, and links to screens for personal info,
 * family members, app management, settings and, outside the brand flag, emergency mode. A Handler
 * is registered with XmppManager in onCreate and unregistered in onDestroy, and message 1 reloads
 * the three profile fields. The layout is picked by the brand flag.
 */
package com.zalralix.family.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.assistant.EmergencyModeActivity;
import com.zalralix.family.upgrade.AppManageActivity;
import com.zalralix.family.xmpp.AvatarStore;
import com.zalralix.family.xmpp.XmppManager;

public final class MyProfileFragment extends Fragment
{

       /**
        * Logs at error level only when the debug flag is set.
        */
       private static void logDebug(String s)
    {
        
      if(FamilyApplication.isDebug){
            Log.e("MyprofileFrag", s);
        }
    }
       
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for the Intents built in the click listeners below.
        this.activity = activity;
    }

    public void onCreate(Bundle bundle)
    {
        logDebug("onCreate");
        super.onCreate(bundle);
        // Paired with unregisterHandler in onDestroy, so updates keep arriving across view
        // recreation but stop when the fragment is destroyed.
        XmppManager.registerMyInfoHandler(handler);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        logDebug("onCreateView");
        View rootView;
        if(FamilyApplication.isZalralixBrand){
            // This layout gets no emergency-mode click handler, and emcModeView stays null.
            rootView = layoutinflater.inflate(R.layout.s_myprofile_frag, viewgroup, false);
        }else{
            rootView = layoutinflater.inflate(R.layout.myprofile_frag, viewgroup, false);
            emcModeView = (RelativeLayout)rootView.findViewById(R.id.rl_emc_mode);
            emcModeView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {                   
                    Intent intent = new Intent();
                    intent.setClass(activity, EmergencyModeActivity.class);
                    startActivity(intent);
                }
            });
        }

        View layout = rootView.findViewById(R.id.personal_setting);
        
        layout.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), com.zalralix.family.settings.MyInfoActivity.class);
                startActivity(intent);
            }
        });      
        
        // These ids are looked up inside personal_setting, so they must be its descendants.
        nameView = (TextView)layout.findViewById(R.id.name);
        numberView = (TextView)layout.findViewById(R.id.number);
        avatarView = (ImageView)layout.findViewById(R.id.icon); 
        // Initial fill; handler case 1 repeats the same three reads.
        nameView.setText(AvatarStore.getNickName());
        numberView.setText(AppPreferences.getAccountName());
        avatarView.setImageBitmap(AvatarStore.getSelfAvatar());
            
        rootView.findViewById(R.id.family_member).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(activity, FamilyMemberManageActivity.class);
                startActivity(intent);
            }
        });      
        
        rootView.findViewById(R.id.rl_app_manage).setOnClickListener(new android.view.View.OnClickListener() {
            public final void onClick(View view)
            {
                // prefer the external app manager when available, else fall back to the built-in one
                boolean goOuter = false;
                // The external manager is tried only under the brand flag and when the account app
                // is installed.
                if(FamilyApplication.isZalralixBrand&&
                FamilyApplication.getInstance().isAccountAppInstalled()){
                    try{               
                    Intent intent = new Intent();

                    // Passes this app's package name under "bundle_pkg_from" to the receiver.
                    intent.putExtra("bundle_pkg_from", activity.getPackageName());
                    intent.setAction("com.zalralix.intent.action.UPG_APP_MANAGE");
                    startActivity(intent);
                    // Set only after startActivity returns; if it throws, for example when no
                    // activity handles the action, goOuter stays false and the built-in screen
                    // opens.
                    goOuter = true;
                    }catch(Exception e){
                        
                    }
                }
                
                if(!goOuter){
                Intent intent = new Intent();
                intent.setClass(activity, AppManageActivity.class);
                startActivity(intent);  
                }
            }
        });       
        
        rootView.findViewById(R.id.setting_item).setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(activity, com.zalralix.family.settings.SettingActivity.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    public void onDestroy()
    {
        logDebug("onDestroy");
        // Unregistered before super.onDestroy so no update reaches a destroyed fragment.
        XmppManager.unregisterHandler(handler);
        super.onDestroy();
    }

    public void onPause()
    {
        logDebug("onPause()");
        super.onPause();
    }

    public void onResume()
    {
        logDebug("onResume");
        super.onResume();
    }

    Activity activity;
   TextView nameView;
    TextView numberView;
    ImageView avatarView;
    
    private View emcModeView;

    /**
     * Bound to the Looper of the thread that creates the fragment, so handleMessage runs there and
     * can touch the views.
     */
    private Handler handler = new Handler() {

        public final void handleMessage(Message message)
        {
            // Only what == 1 acts; all other messages are ignored.
            switch(message.what)
            {
            case 1:            
                nameView.setText(AvatarStore.getNickName());
                numberView.setText(AppPreferences.getAccountName());
                avatarView.setImageBitmap(AvatarStore.getSelfAvatar());
            	  return;
            default:
                return;
            }
        }

    };
    
    
}
