/*
 * Acts as the entry screen: it may show a fading splash, then decides where the user goes next and
 * closes itself. onCreate either calls routeNext at once or defers it to the end of the fade.
 * routeNext checks, in order, whether the guide was seen, whether an account id and name are
 * stored, and whether the launch carried shared content. It then starts the guide, account, share
 * or main screen. Upgrade checks are held off while this screen is open and turned back on in
 * onDestroy.
 */
package com.zalralix.family.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.zalralix.account.AccountConfig;
import com.zalralix.account.AccountRootActivity;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.MainActivity;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.guide.GuideActivity;
import com.zalralix.family.upgrade.UpgradeHelper;
import com.zalralix.family.widget.DialogActivity;

public class LauncherActivity extends BaseActivity {

	/**
	 * These are class-level rather than per-instance, so a value set by one launch stays until the
	 * next routeNext call; pendingShareIntent is only replaced when a new share intent arrives.
	 */
	static boolean shareMode = false;
	static Intent pendingShareIntent;
	private String actionPath = "";
	
	
	final void routeNext() {
		FamilyApplication.getInstance().onLaunch();
		log("onCreate");
		// Single and multiple item shares both count as share mode, and the original intent is
		// kept so it can be forwarded once the user is signed in.
		if(Intent.ACTION_SEND.equals(LauncherActivity.this.getIntent().getAction())
        || Intent.ACTION_SEND_MULTIPLE.equals(LauncherActivity.this.getIntent().getAction())) {
		  shareMode = true;
		  pendingShareIntent = LauncherActivity.this.getIntent();
		} else {
		  shareMode = false;
		}
		if(!AppPreferences.isAppGuideShown()) {
		  log("start guide activity");
			Intent intent = new Intent();
			intent.setClass(this, GuideActivity.class);
			startActivity(intent);

		}else{
			String id = AppPreferences.getAccountId();
			String name = AppPreferences.getAccountName();
			// not login
			if(TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
				// has register account
				boolean hasLegacyAccount = !TextUtils.isEmpty(AppPreferences.getUserAccountInputTemp());
				// An empty id leads to registration, while an id with an empty name falls to the
				// bind-mobile branch below.
				if(TextUtils.isEmpty(id)){
				  log("start register activity");
					Intent intent = new Intent();
					intent.setClass(this, AccountRootActivity.class);
					if(hasLegacyAccount){
						intent.putExtra("hasLegacyAccount", true);
					}
					// AccountConfig is given this intent as the next screen; it reopens
					// LauncherActivity in a new task, which routes again from the stored
					// preferences.
					Intent mainIntent = new Intent();
					mainIntent.setClass(FamilyApplication.getInstance(), LauncherActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AccountConfig.setNextIntent(mainIntent);
					startActivity(intent);
					if(hasLegacyAccount){
						intent = new Intent();
						// The dialog starts on top of the account screen only when stored account
						// input exists; the type value 11 is passed to DialogActivity as is.
						intent.putExtra("dailog_type", 11);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(this, DialogActivity.class);
						startActivity(intent);
					}
				}else{
				  log("start bind mobile activity");
					Toast.makeText(this,  getString(R.string.need_bind_mobile), Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(this, AccountRootActivity.class);
					intent.putExtra("bindmobile", true);
					Intent mainIntent = new Intent();
					mainIntent.setClass(FamilyApplication.getInstance(), LauncherActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AccountConfig.setNextIntent(mainIntent);
					startActivity(intent);
				}

				if(shareMode) {
		       Toast.makeText(getApplicationContext(), LauncherActivity.this.getResources().getString(R.string.share_need_login), Toast.LENGTH_LONG)
		        .show();
				}
			}
			//has login
			else {
			  if(shareMode) {
          log("start shareactivity");
				  if(pendingShareIntent == null) return;
          // The stored share intent is retargeted by explicit class name, so it keeps its action
          // and extras when ShareActivity receives it.
          pendingShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          pendingShareIntent.setClassName("com.zalralix.family", "com.zalralix.family.ShareActivity");
          startActivity(pendingShareIntent);
				} else {
				  log("start MainActivity");
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
					// The temporary account input is cleared only on the normal main-screen path,
					// so a later launch no longer sets hasLegacyAccount.
					AppPreferences.setUserAccountInputTemp("");
				}
			}

		}
		// Every branch except the early return for a null share intent reaches this line, which
		// removes the launcher once the next screen has been started.
		finish();
	}

	/**
	 * Logs at error level, and only when FamilyApplication.isDebug is set.
	 */
	private static void log(String msg) {
		if (FamilyApplication.isDebug) {
			Log.e("LauncherActivity", msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Upgrade checks are held off while the launcher is visible; onDestroy sets this flag back to
    // true and runs the check.
    FamilyApplication.needCheckUpgrade = false;
    actionPath = getIntent().getStringExtra("actionPath");
    // The splash is skipped when FamilyApplication.splashShown is already true or when the caller
    // passes the guide's simple class name as actionPath.
    if(FamilyApplication.splashShown || GuideActivity.class.getSimpleName().equals(actionPath)) {
        routeNext();
    } else {
      View view = View.inflate(this, R.layout.startup_activity, null);
      setContentView(view);
      // The view fades from 30% to full opacity over 1.5 seconds, and routing waits for the fade
      // to end.
      AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
      fadeIn.setDuration(1500);
      view.startAnimation(fadeIn);
      fadeIn.setAnimationListener(new Animation.AnimationListener(){
        @Override
        public void onAnimationEnd(Animation animation) {
          // The flag is set before routing so that later launches skip the splash.
          FamilyApplication.splashShown = true;
          routeNext();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
      });
    }
	}

	 @Override
	 protected void onDestroy() {
	   log("---doCheckUpgrade called");
	    // The upgrade check runs as the launcher is destroyed, which is after routeNext has
	    // started the next screen and called finish.
	    UpgradeHelper.doCheckUpgrade(getApplicationContext(), false, true);
	    FamilyApplication.needCheckUpgrade = true;
	    UpgradeHelper.checkAppUpgradeStatus(this.getApplicationContext(), FamilyApplication.versionCode);
	    super.onDestroy();
	  }
}
