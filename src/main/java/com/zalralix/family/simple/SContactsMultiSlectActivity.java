/*
 * Lets the user tick several contacts in a grid and share one photo with all of them. handleIntent
 * takes the photo URI from the launching intent. If no account id is stored, it shows a dialog
 * instead of the list. Otherwise it fills the adapter with sorted buddies and registers the
 * handler, so roster and presence messages reload the grid. When launched from the camera,
 * onResume connects first if the connection state is not 4. The handler then reacts to the
 * resulting state message. Save joins the checked buddies' userIds and passes them with the URI to
 * ShareManager.
 */
package com.zalralix.family.simple;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.app.LauncherActivity;
import com.zalralix.family.share.ShareManager;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.res.loading.LoadingDialogs;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

 public class SContactsMultiSlectActivity extends BaseActivity
 implements  View.OnClickListener {
 private static void log(String message) {
     if (FamilyApplication.isDebug)
         Log.d("SContactsMultiSlectActivity", message);
 }
 
 Context context;
 LayoutInflater inflater;
 GridView gridView;
 MultiSelectContactAdapter adapter;
 View saveZone;
 private View cancelZone;
 
 Dialog dialog;
 private Uri photoUri = null;
 private ImageView leftImage = null;
 private boolean fromCamera = false;
 /**
  * Raw list that the adapter is built from, replaced with a fresh sorted copy on each roster or
  * presence message.
  */
 ArrayList contacts = null;
 /**
  * These three codes are the `what` values registered with XmppManager; the handler switches on
  * them.
  */
 private final int msgContactsChanged=100;
 private final int msgContactsUpdated=101;
 private final int msgConnectState=102;
 /**
  * Created during activity construction, so it runs on the main thread and may touch the adapter
  * directly.
  */
 private Handler handler = new Handler(){
 @Override
 public final void handleMessage(Message msg){
     switch(msg.what){
         case msgContactsChanged:
         case msgContactsUpdated:
             // The whole list is reloaded and re-added rather than patched, so both change kinds
             // share one path.
             contacts = XmppManager.getInstance().getBuddyManager().getSortedBuddies();
             adapter.clear();
             adapter.addAll(contacts);
             break;           
         case msgConnectState:
         	XmppManager.getInstance();
         	int state = XmppManager.getConnectionState();
             // States other than 4, 1 and 6 are ignored, so the progress dialog stays until a
             // later state message arrives.
             switch(state){
                 case 4:
                     showEmptyShareDialog();
                     break;
                 case 1:
                 case 6:
                     dismissProgressDialog();
                     Toast.makeText(context,R.string.s_login_error, Toast.LENGTH_SHORT).show();
                     finish();
                     break;
             }
     }
 }
 };
 
 private void handleIntent(Intent intent) {
     // The camera extra wins over photo_uri; if neither extra is present, photoUri keeps its
     // previous value, which is null on first launch.
     if (intent.hasExtra("IS_FROM_CAMERA")){
         photoUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
         photoUri = ImageUtil.prepareShareUri(photoUri);
         findViewById(R.id.whole_layout).setBackgroundColor(getResources().getColor(R.color.black));
         fromCamera = true;
     }else if (intent.hasExtra("photo_uri")){
         photoUri = Uri.parse(intent.getStringExtra("photo_uri"));
     }
     // TextUtils.isEmpty is true for both null and "", so either means not registered. The adapter
     // then stays null, which onResume checks.
     if(TextUtils.isEmpty(AppPreferences.getAccountId())){
         showNotRegisteredDialog();
     }else{
         contacts = XmppManager.getInstance().getBuddyManager().getSortedBuddies();
         XmppManager.registerRosterHandler(handler, msgContactsUpdated);
         XmppManager.registerPresenceHandler(handler, msgContactsChanged);
         adapter = new MultiSelectContactAdapter(this,this,contacts);
         gridView.setAdapter(adapter);
         gridView.setOnItemClickListener(itemClickListener);
         // Multiple choice lets getCheckedItemIds return every ticked contact. That method returns
         // ids only when the adapter reports stable ids.
         gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
         adapter.getCount();
     }
 }
 
 /**
  * The isShowing check keeps repeated calls, from onResume and from handleIntent, from stacking
  * dialogs.
  */
 private void showNotRegisteredDialog() {
     if(dialog == null || !dialog.isShowing()){
     	dialog = new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
         .setPositiveButton(getString(R.string.s_confirm), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which){
                 // The dialog closes but the activity stays open; on return, onResume checks the
                 // account again because fromCamera is still set.
                 SContactsMultiSlectActivity.this.startActivity(new Intent(SContactsMultiSlectActivity.this,LauncherActivity.class)
         	            	.putExtra("IS_FROM_CAMERA", true));
                 dialog.dismiss();
             }
         })
         .setNegativeButton(getString(R.string.s_cancel), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
             	finish();
             }
         })
         .setMessage(R.string.s_not_register).create();
          
         // The dialog cannot be cancelled, so the back key is handled here: it dismisses,
         // finishes, and posts 5 to the application handler.
         dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
             @Override
             public boolean onKey(DialogInterface dialog, int keyCode,
                     KeyEvent event) {
                 boolean status = false;
                 if (keyCode == KeyEvent.KEYCODE_BACK) {
                     SContactsMultiSlectActivity.this.dialog.dismiss();
                     SContactsMultiSlectActivity.this.finish();
                     FamilyApplication.getInstance().handler.sendEmptyMessage(5);
                     status = true;
                 }
                 return status;
             }
         });
         dialog.setCanceledOnTouchOutside(false);
         dialog.setCancelable(false);
         dialog.show();
     }
 }
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // Must run before setContentView, or the window feature request throws.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.s_contact_multi_select);
     context  = this;
     inflater = LayoutInflater.from(context);
     View titlePanel = findViewById(R.id.title_panel);   
     if(titlePanel != null){
         leftImage = (ImageView) titlePanel.findViewById(R.id.tleftImage);
         TextView titleText = (TextView) titlePanel.findViewById(R.id.tmiddleText);
         ImageView rightImage = (ImageView) titlePanel.findViewById(R.id.trightImage);
         rightImage.setVisibility(View.GONE);
         titleText.setText(R.string.s_share_picture);
         leftImage.setOnClickListener(this);
     }
     gridView = (GridView) findViewById(R.id.contact_list);
     saveZone = findViewById(R.id.save_zone);
     cancelZone = findViewById(R.id.cancel_zone);
     // Save stays disabled until the item click listener sees at least one checked contact.
     saveZone.setEnabled(false);
     saveZone.setOnClickListener(this);
     cancelZone.setOnClickListener(this);
     // Runs after the views are looked up because handleIntent sets up gridView.
     handleIntent(getIntent());            
    
 }
 
 @Override
 protected void onDestroy() {
     super.onDestroy();
     XmppManager.unregisterHandler(handler);
     XmppManager.unregisterHandler(handler);
 }
 
 @Override
 protected void onNewIntent(Intent intent) {
     super.onNewIntent(intent);
     // Each new intent builds a new adapter and registers the handlers again.
     handleIntent(intent);
 }
 
 @Override
 public void onClick(View v) {
     if (v != null) {
         switch (v.getId()) {
             case R.id.tleftImage:
                 finish();
                 break;
             case R.id.save_zone:
                 // For checked contacts with userIds "a" and "b" the loop builds "a;b;", with a
                 // trailing separator after each id.
                 String accounts="";
                 long ids[]=gridView.getCheckedItemIds();
                 if(ids.length>0){
                     
                     for(int i =0;i<ids.length;i++){
                         if (FamilyApplication.isDebug)
                             log("id="+ids[i]);
                         // The looked-up value is a checked item id, not a grid position.
                         Buddy bud = adapter.getBuddy(ids[i]);
                         accounts = accounts+bud.userId+";";
                         if (FamilyApplication.isDebug)
                             log("accounts="+accounts);
                     }
                     // The application context is passed so the share does not hold this activity,
                     // which finishes right after.
                     ShareManager.getInstance(FamilyApplication.getInstance().getApplicationContext()).sharePhoto(accounts, photoUri);
                     UmsAgent.onEvent(SContactsMultiSlectActivity.this,"pg_sp");
                 }
                  // Finishes whether or not anything was checked, so an empty save just closes the
                  // screen.
                  finish();
                 break;
             case R.id.cancel_zone:
                 finish();
                  
                 break;
         }
     }
 }
 
 @Override
 protected void onPause() {
     super.onPause();
     // Stops list reloads while the screen is not visible; onResume registers the handlers again.
     XmppManager.unregisterHandler(handler);
 }
 
 @Override
 protected void onResume() {
     super.onResume();
     // A null adapter means the account check failed and there is no list to refresh.
     if (adapter != null) {
         XmppManager.registerRosterHandler(handler, msgContactsUpdated);
         XmppManager.registerPresenceHandler(handler, msgContactsChanged);
     }
     // Connection handling applies only to camera launches.
     if (fromCamera) {
         if(TextUtils.isEmpty(AppPreferences.getAccountId())){
             showNotRegisteredDialog();
         } else {
         	XmppManager.getInstance();
         	int state = XmppManager.getConnectionState();
             if (state != 4) {
                 showProgressDialog();
                 // The state handler is registered before connect so the resulting state message
                 // reaches it.
                 XmppManager.registerHandler(handler,msgConnectState);
                 XmppManager.connect();
             }else{
            	XmppManager.getInstance();
            	// The state is read again, and the empty-share dialog opens only if it is still 4.
            	int state2 = XmppManager.getConnectionState();
                 if(state2 == 4) {
                     showEmptyShareDialog();
                 }
             }
         }
     }
 }
 /**
  * notifyDataSetChanged lets items redraw their checked look. Save is enabled exactly when one or
  * more ids are checked.
  */
 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
     
     @Override
     public void onItemClick(AdapterView<?> parent, View view,
             int position, long id) {
             adapter.notifyDataSetChanged();
             if(gridView.getCheckedItemIds().length==0){
                 saveZone.setEnabled(false);
             }else{
                 saveZone.setEnabled(true);
             }
     }
 
 };
 
 
 
 
 
 /**
  * Only one loading dialog is tracked. It is set to null after dismissal, so a second dismiss does
  * nothing.
  */
 private Dialog progressDialog = null;
 final void dismissProgressDialog(){
     log("dismissProgressDialog()");
     if(progressDialog != null && progressDialog.isShowing()){
         progressDialog.dismiss();
         progressDialog = null;
     }
 }
 
 /**
  * Closes the loading dialog and any not-registered dialog first. Then, only when the adapter
  * holds zero contacts, it shows a dialog that ends the screen; otherwise the grid is left for
  * picking.
  */
 final void showEmptyShareDialog(){
     dismissProgressDialog();
     if (dialog != null && dialog.isShowing()) {
         dialog.dismiss();
     }
     if(adapter.getCount() <=0) {
      
 final Dialog emptyDialog = new AlertDialogBuilder(this, ThemeHelper.resolveTheme())
 .setPositiveButton(getString(R.string.s_confirm),
         new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 SContactsMultiSlectActivity.this.finish();
                 FamilyApplication.getInstance().handler.sendEmptyMessage(5);
             }
         })
 .setMessage(R.string.s_share_family_empty).create();
     // Back is handled here because the dialog cannot be cancelled. It does the same as the
     // confirm button.
     emptyDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface dialog, int keyCode,
                 KeyEvent event) {
             boolean status = false;
             if (keyCode == KeyEvent.KEYCODE_BACK) {
                 emptyDialog.dismiss();
                 SContactsMultiSlectActivity.this.finish();
                 FamilyApplication.getInstance().handler.sendEmptyMessage(5);
                 status = true;
             }
             return status;
         }
     });
     emptyDialog.setCanceledOnTouchOutside(false);
     emptyDialog.setCancelable(false);
     emptyDialog.show();
     }
 }
 
 final void showProgressDialog() {
     log("showProgressDialog()");
     // The previous dialog is dismissed before being replaced, so no earlier one stays on screen
     // untracked.
     if (progressDialog != null)
         progressDialog.dismiss();
     
     progressDialog = LoadingDialogs.createLoadingDialog(this, getString(R.string.s_connecting_familytouch), ThemeHelper.resolveTheme(), FamilyApplication.isZalralixBrand);                
     progressDialog.show();
 }
 
 }
