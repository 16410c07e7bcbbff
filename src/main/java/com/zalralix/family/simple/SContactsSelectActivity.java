/*
 * Shows the contacts in a single-choice grid and, on confirm, starts an RdpManager call with the
 * picked contact when that contact is online. The list is loaded once in onCreate and again on
 * each new intent, with no live roster updates. The save button turns on only after an item is
 * checked. With no selection or an offline contact, the screen simply closes.
 */
package com.zalralix.family.simple;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.rdp.RdpManager;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

 public class SContactsSelectActivity extends BaseActivity
 implements  View.OnClickListener {
 
 private Context context;
 LayoutInflater inflater;
 GridView gridView;
 SelectContactAdapter adapter;
 View saveZone;
 private View cancelZone;
 private ImageView leftImage = null;
 private ArrayList contacts = null;
 
 /**
  * Builds a new adapter from a fresh sorted buddy list each call, so onNewIntent also replaces the
  * grid's data.
  */
 private void loadContacts() {
     contacts = XmppManager.getInstance().getBuddyManager().getSortedBuddies();
     adapter = new SelectContactAdapter(this,this,contacts);
     gridView.setAdapter(adapter);
     gridView.setOnItemClickListener(itemClickListener);
     // Single choice means getCheckedItemIds yields at most one id.
     gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
 }
 
 @Override
 public void onClick(View v) {
     if (v != null) {
         switch (v.getId()) {
             case R.id.save_zone:
                 String account = "";
                 long positions[]=gridView.getCheckedItemIds();
                 if(positions.length>0){
                     // The first checked id is cast to int and used as the index for getItem.
                     Buddy bud = (Buddy)(adapter.getItem((int)positions[0]));
                     account = bud.userId;
                     // Only an online buddy starts the call. The return keeps this activity open,
                     // so only offline or empty picks reach finish.
                     if(bud.online)
                     {
                     	RdpManager.getInstance().startRdpCall(this, bud.userId, 2);
                         UmsAgent.onEvent(context,"pr_l");
                         return;
                     }
                 }
                 // The built string is only written to the debug log.
                 String accounts="accounts="+account;
                 if (FamilyApplication.isDebug)
                     Log.d("SContactsSelectActivity", accounts);
                 finish();
                 break;
             case R.id.cancel_zone:
                 finish();
                  
                 break;
         }
     }
 }
 
 @Override
 protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.s_contact_single_select);
     context  = this;
     inflater = LayoutInflater.from(context);
     View titlePanel = findViewById(R.id.title_panel);   
     if(titlePanel != null){
         leftImage = (ImageView) titlePanel.findViewById(R.id.tleftImage);
         TextView titleText = (TextView) titlePanel.findViewById(R.id.tmiddleText);
         ImageView rightImage = (ImageView) titlePanel.findViewById(R.id.trightImage);
         rightImage.setVisibility(View.GONE);
         // Both title images are hidden, so the cancel zone and the back key are the ways out.
         leftImage.setVisibility(View.GONE);
         
         titleText.setText(R.string.remote_buddy_title);
 
     }
     gridView = (GridView) findViewById(R.id.contact_list);
     saveZone = findViewById(R.id.save_zone);
     cancelZone = findViewById(R.id.cancel_zone);
     // Kept disabled until the item click listener sees a checked contact.
     saveZone.setEnabled(false);
     saveZone.setOnClickListener(this);
     cancelZone.setOnClickListener(this);
     getIntent();
     loadContacts();            
    
 }
 
 @Override
 protected void onDestroy() {
     super.onDestroy();
 }
 
 @Override
 protected void onNewIntent(Intent intent) {
     super.onNewIntent(intent);
     loadContacts();
 }
 
 @Override
 protected void onPause() {
     super.onPause();
 }
 
 @Override
 protected void onResume() {
     super.onResume();
 }
 
 private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
     
     @Override
     public void onItemClick(AdapterView<?> parent, View view,
             int position, long id) {
             // Redraws items so the checked contact shows its state, then enables save only when
             // an id is checked.
             adapter.notifyDataSetChanged();
             if(gridView.getCheckedItemIds().length==0){
                 saveZone.setEnabled(false);
             }else{
                 saveZone.setEnabled(true);
             }
     }
 
 };
 
 
 
 
 }
