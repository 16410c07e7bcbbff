package com.zalralix.family.simple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.provider.SnsProviderHelper;
import com.zalralix.family.settings.FamilyMemberManageActivity;
import com.zalralix.family.settings.MyInfoActivity;
import com.zalralix.family.settings.SettingActivity;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.AvatarStore;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

public class SHomeActivity extends BaseActivity implements View.OnClickListener{
   
	private Context context;
	private TextView networkText;
	private View networkStatus;
	private ImageView photo;
	private ImageView locationIcon; 
	private TextView locationDetail;
	private View sharePicture;
	private View families;
	private View contacts;
	private ImageView netDisableIcon;

	View shareUnreadLayout;
	
	ImageView shareUnreadFamily;

	XmppManager familyManager=XmppManager.getInstance();
    
	Handler handler = new Handler() {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				logDebug("XMPP_STATE_CHANGED= ");
				updateNetworkStatus();
				break;
			case 1:
				logDebug("XMPP_MYINFO_CHANGED= ");
				locationIcon.clearAnimation();
				updateLocationInfo();
				break;
			case 2:
				logDebug("COMMUNICATIONS_CHANGED= ");
				loadSharedPictures();
				break;
			case 3:{
				logDebug("COMMUNICATIONS_REFRESH");
				int unreadCount=message.arg1;
				String lastAccount=message.obj.toString();
				if(unreadCount>0&&!TextUtils.isEmpty(lastAccount)){
					sharePictureLabel.setText(getString(R.string.s_share_picture)+"("+unreadCount+")");
					shareUnreadLayout.setVisibility(View.VISIBLE);			
					Buddy buddy=BuddyManager.getInstance().getBuddy(lastAccount);
					if(buddy!=null){
					 Bitmap smallAvatar=	buddy.getSmallAvatar();
					 if(smallAvatar!=null){
						 shareUnreadFamily.setImageBitmap(smallAvatar);
					 }else{
						 shareUnreadFamily.setVisibility(View.GONE);
					 }
					}else{
						shareUnreadFamily.setVisibility(View.GONE);
					}
				}else{
					sharePictureLabel.setText(getString(R.string.s_share_picture));
					shareUnreadLayout.setVisibility(View.GONE);
				}
			}
			break;
			default:
				break;
			}
		}
	};

	final void updateNetworkStatus() {
		networkStatus.setVisibility(View.VISIBLE);
		networkStatus.setOnClickListener(null);
		netDisableIcon.clearAnimation();
		netDisableIcon.setVisibility(View.VISIBLE);
		netDisableIcon.setImageResource(R.drawable.network_disable);
		if (FamilyApplication.networkType == 0) {
			networkText.setText(getString(R.string.network_unavailable));
			networkStatus.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View view) {
					Intent intent = new Intent("android.settings.SETTINGS");
					SHomeActivity.this.startActivity(intent);
				}
			});
		} else {
		    switch (familyManager.getConnectionState()) {
        	case 1:
        	case 5:
        		networkText.setText(getString(R.string.connection_error));
        		networkStatus.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public final void onClick(View view) {
        				XmppManager.connect();
        			}
        		});
        		UmsAgent.onEvent(context, "pe_cf");	
        		break;
        	case 2:
        	case 3:
        		networkText.setText(getString(R.string.connecting_prompt));
        		netDisableIcon.setImageResource(R.drawable.progress_dialog_loading_ic);
        		Animation anim = AnimationUtils.loadAnimation(this, R.anim.assist_progress_animation);
        		netDisableIcon.startAnimation(anim);
        		break;
        	case 4:
        		networkStatus.setVisibility(View.GONE);  
        		String[] holdUsers= AppPreferences.getHoldUsers();
        		for(int i=0,len=holdUsers.length;i<len;i++){
        			String familyId = holdUsers[i];
		    		if(!familyId.equals("")){
		    			logDebug("found hold family "+familyId);
		    			Message msg=new Message();
		    			msg.what=25;
		    			msg.obj=familyId+"@"+AccountHelper.DOMAIN;
  		    		    FamilyApplication.getInstance().handler.sendMessage(msg);	
		    		}	
        		}
        		break;
        	case 6:
        		networkText.setText(getString(R.string.login_failed));
        		break;
        	}
		}
	}

	private void refreshLocation(boolean immediately) {
		locationIcon.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.assist_progress_animation);
		locationIcon.startAnimation(anim);	
		long delay=immediately?0:1500;
        FamilyApplication.getInstance().handler.sendMessageDelayed(FamilyApplication.getInstance().handler.obtainMessage(8,FamilyApplication.defaultUser),delay);
	}

	private ContentObserver contactObserver = new HomeContentObserver(this);
	
	final void updateLocationInfo() {
		String locationString = AvatarStore.currentUser.locationText;
		if (!TextUtils.isEmpty(locationString)) 
			locationDetail.setText(locationString);
		else 
		    locationDetail.setText(R.string.s_location_unkonwn);
		Bitmap avatar=AvatarStore.getSelfAvatar();
		if(avatar!=null)
			photo.setImageBitmap(avatar);
		photo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
			   Intent intent=new Intent(SHomeActivity.this,MyInfoActivity.class);
			   startActivity(intent);
			}
		});
	}

	static void logDebug(String msg) {
		if (FamilyApplication.isDebug)
			Log.e(SHomeActivity.class.getSimpleName(), msg);
	}

	TextView sharePictureLabel;

	@Override
	public void onClick(View view) {
		  switch(view.getId()){
		  case R.id.families:
			  Intent familyManage=new Intent(context,FamilyMemberManageActivity.class);
			  startActivity(familyManage);
			  break;
		  case R.id.share_picture:
			  Intent pick = new Intent(Intent.ACTION_PICK);
			  pick.setType("image/*");
			  pick.putExtra("show_camera", true);
			  pick.putExtra("multi_pick", false);
			  pick.putExtra("return-data", true);
			  startActivityForResult(pick, 1003);
			  break;
		  case R.id.btn_setting:
			  Intent setting=new Intent(context,SettingActivity.class);
			  startActivity(setting);
			  break;
		  case R.id.location_detail:
		  case R.id.location_ic:
			  if(view.getId()==R.id.location_ic){
			      logDebug("will update the location on this click");
			      refreshLocation(false);
			  }else{
				  Intent intent=new Intent(this,SHomeNavActivity.class);
				  intent.putExtra("userAccount", FamilyApplication.defaultUser);
				  startActivity(intent);
			  }
			  break;
		  case R.id.contacts:
				    Intent intent = new Intent();
				    intent.setAction("android.intent.action.VIEW");
				    intent.setData(ContactsContract.Contacts.CONTENT_URI);
				    intent.putExtra("IS_FROM_FAMILY_TOUCH", true);
				    startActivity(intent);
				    UmsAgent.onEvent(context, "pc_in");	
			  break;
		  }

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.s_home);
		locationIcon = (ImageView) findViewById(R.id.location_ic);
		locationDetail = (TextView) findViewById(R.id.location_detail);
		
		sharePicture=findViewById(R.id.share_picture);
		families=findViewById(R.id.families);
		contacts=findViewById(R.id.contacts);
		
		sharePicture.setOnClickListener(this);
		families.setOnClickListener(this);
		contacts.setOnClickListener(this);
		
		locationIcon.setOnClickListener(this);
		locationDetail.setOnClickListener(this);
		ImageButton setting=(ImageButton)findViewById(R.id.btn_setting);
		setting.setOnClickListener(this);
		
		photo=(ImageView)findViewById(R.id.s_photo);
		networkText=(TextView)findViewById(R.id.myNetworkText);
		networkStatus=findViewById(R.id.myNetworkStatus);
		netDisableIcon=(ImageView)findViewById(R.id.netDisableIc);
		
		sharePictureLabel=(TextView)findViewById(R.id.share_picture_action_name);
		shareUnreadLayout=findViewById(R.id.share_unread_layout);
		shareUnreadFamily=(ImageView)findViewById(R.id.share_unread_family);
		context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactObserver);
	}

	@Override
	protected void onDestroy() {
		logDebug("onDestroy()");
		super.onDestroy();
		context.getContentResolver().unregisterContentObserver(this.contactObserver);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("onActivityResult, requestCode:" + requestCode + ";resultCode:" + resultCode);
		switch (requestCode) {
		case 1003:
			ArrayList<Uri> uries= new ArrayList<Uri>();
			 if (resultCode == Activity.RESULT_OK) {
		           
		            ArrayList<Uri> list = data.getParcelableArrayListExtra("data");
		            
		            if (list != null) {
		                for (int i = 0; i < list.size(); i++) {
		                    logDebug("uri:" + list.get(i));
		                 }
		            }
		            Uri shareUri = (list != null && list.size() > 0) ? ImageUtil.prepareShareUri(list.get(0)) : null;
		            if(shareUri!=null){
		            	Intent intent=new Intent();
		            	intent.setClass(context, SContactsMultiSlectActivity.class);
		            	intent.putExtra("photo_uri", shareUri.toString());
		            	startActivityForResult(intent, 1004);
		            }
		      }
			break;
		default:
			break;
		}
	}
	
	long lastUpdateId=-1;
	
	final void loadSharedPictures() {
	  new Thread(){

		@Override
		public void run() {
	        int newMsgCount=SnsProviderHelper.getUnreadShareMsgCount();
	        String lastShare=SnsProviderHelper.getLastShareAccount();
	        Message message=handler.obtainMessage(3, lastShare);
	        message.arg1=newMsgCount;
			handler.sendMessage(message);
		
		}
		  
	  }.start();

	}

	@Override
	public void onBackPressed() {
		logDebug("onBackPressed()...");
		moveTaskToBack(true);
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		familyManager.unregisterHandler(handler);
		familyManager.unregisterHandler(handler);
		familyManager.unregisterHandler(handler);
		UmsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(familyManager.getConnectionState()!= 4&& FamilyApplication.networkType != 0){
			logDebug("onResume connect");
		   familyManager.connect();
		}
		this.familyManager.registerHandler(this.handler,0);
		this.familyManager.registerMyInfoHandler(handler);	
		this.familyManager.registerCommunicationHandler(this.handler, 2);

		updateNetworkStatus();
		this.refreshLocation(true);
		updateLocationInfo();
		
		loadSharedPictures();

		UmsAgent.onResume(this);

	}

}
