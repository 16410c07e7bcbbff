/*
 * Shows the user's family members in an expandable list built from the buddy manager's sorted
 * buddies, and lets the user add, edit, delete or re-send a subscription request to a member.
 * onCreate picks one of two layouts by brand flag and wires the title buttons. onResume rebuilds
 * the list and registers the shared handler for roster (code 2) and subscription (code 1)
 * messages, and onPause unregisters it. Delete and resubscribe act on the buddy at
 * selectedPosition only after the user confirms in a dialog; edit and add open other activities.
 */
package com.zalralix.family.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.wbtech.ums.UmsAgent;

import java.util.List;

public class FamilyMemberManageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView addButton;
	private Context context;
	private FamilyMemberAdapter adapter;
	LayoutInflater inflater;
	ExpandableListView memberList;
	public static String fromSettingExtra = "is_from_setting";
	/**
	 * Group index of the member that the child action buttons act on; -1 means none, and delete
	 * and resubscribe return early while it is negative.
	 */
	int selectedPosition = -1;
	BuddyManager manager = XmppManager.getInstance().getBuddyManager();

	/**
	 * Returns the buddy manager's sorted buddies as a raw list; the click handler later casts each
	 * group element to Buddy.
	 */
	private static List loadMembers() {
		return XmppManager.getInstance().getBuddyManager().getSortedBuddies();
	}

	/**
	 * Builds a fresh adapter over the current buddies instead of updating the old one, so group
	 * positions are recomputed. With zero groups it shows the empty view and hides both title-bar
	 * add controls; otherwise it makes them visible again, so a list that refills after being
	 * empty gets them back.
	 */
	final void refreshList() {
		adapter = new FamilyMemberAdapter(this, this, loadMembers());
		memberList.setAdapter(adapter);
		if (adapter.getGroupCount() == 0) {
			View emptyView = findViewById(R.id.emptyView);
			emptyView.setVisibility(View.VISIBLE);
			memberList.setEmptyView(emptyView);
			addButton.setVisibility(View.GONE);
			findViewById(R.id.trightText).setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			findViewById(R.id.trightText).setVisibility(View.VISIBLE);
		}
	}

	// Refreshes the list on the message codes registered in onResume.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			case 2:
				FamilyMemberManageActivity.this.refreshList();
				break;
			default:
				return;
			}
		}

	};

	/**
	 * Writes to logcat only when the application debug flag is set.
	 */
	static void logDebug(String s) {
		if (FamilyApplication.isDebug) {
			Log.d("FamilyMemberManageActivity", s);
		}
	}

	@Override
  public void onBackPressed() {
	  super.onBackPressed();
  }

	/**
	 * Dispatches on the view id; a null view is ignored.
	 */
	@Override
  public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		default:
			break;
		case R.id.tleftImage:
			finish();
			break;
		case R.id.contact_manage_list_child_delete:
			if (selectedPosition < 0) {
				logDebug("invalid pos.");
				return;
			}
			// Captured as final so the confirm listener, which runs later, removes the buddy that
			// was selected when the dialog opened.
			final String number2 = ((Buddy) adapter.getGroup(selectedPosition)).userId;
			AlertDialogBuilder abuilder = new AlertDialogBuilder(this, ThemeHelper.resolveTheme());
			abuilder.setTitle(R.string.remove_buddy_dialog_title);
			// The format string receives the buddy's display name, looked up from the user id.
			abuilder.setMessage(String.format(this.getResources().getString(R.string.s_del_family_member_msg), BuddyManager.getInstance().getBuddyName(number2)));
			abuilder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// The id goes into BuddyManager.pendingRemovals before the removal request is
					// issued.
					BuddyManager.pendingRemovals.add(number2);
					XmppManager.removeBuddy(number2);
				}
			});
			// Cancel has an empty listener, so no request is sent.
			abuilder.setNegativeButton(R.string.cancel_button, new android.content.DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
				}
			});
			abuilder.create().show();
			break;
		case R.id.contact_manage_list_child_resubscribe:
			if (selectedPosition < 0) {
				logDebug("invalid pos.");
				return;
			}
			// Captured for the same reason as in the delete case: the confirm listener uses the id
			// selected when the dialog opened.
			final String number = ((Buddy) adapter.getGroup(selectedPosition)).userId;
			AlertDialogBuilder abuilder2 = new AlertDialogBuilder(this, ThemeHelper.resolveTheme());
			abuilder2.setTitle(R.string.add_buddy_dialog_title);
			abuilder2.setMessage(String.format(this.getResources().getString(R.string.resend_add_buddy_msg), BuddyManager.getInstance().getBuddyName(number)));
			abuilder2.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					// Runs only on confirm, sending the subscription request again for the
					// captured id.
					XmppManager.resendSubscription(number);
				}
			});
			abuilder2.setNegativeButton(R.string.cancel_button, new android.content.DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
				}
			});
			abuilder2.create().show();
			break;
		case R.id.contact_manage_list_child_edit:
			// The extra "number" carries the number that AccountHelper derives from the buddy's
			// user id, not the user id itself.
			Intent intent = new Intent(context, FamilyMemberEditActivity.class);
			intent.putExtra("number", AccountHelper.getNumberFromUserId(((Buddy) adapter.getGroup(selectedPosition)).userId));
			startActivityForResult(intent, 101);
			UmsAgent.onEvent(context, "pf_ed");
			break;
		// The title-bar add icon and the in-list add panel both open the add screen.
		case R.id.trightImage:
		case R.id.add_contact_panel:
			startActivity(new Intent(context, FamilyMemberAddActivity.class));
			UmsAgent.onEvent(context, "pf_ad");
			break;
		}

	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		inflater = LayoutInflater.from(context);
		// The brand flag picks the layout; the list and the add panel are looked up below without
		// null checks, so both layouts need those ids.
		if (!FamilyApplication.isZalralixBrand) {
			this.setContentView(R.layout.family_member_manage);
		} else {
			this.setContentView(R.layout.s_family_member_manage);
		}
		View titleView = findViewById(R.id.title_view);
		// When the layout has no title view, the title wiring is skipped and addButton is never
		// assigned.
		if (titleView != null) {
			ImageView backView = (ImageView) titleView.findViewById(R.id.tleftImage);
			TextView mTitleView = (TextView) titleView.findViewById(R.id.tmiddleText);
			addButton = (ImageView) this.findViewById(R.id.trightImage);
			mTitleView.setText(R.string.s_families);
			addButton.setImageResource(R.drawable.s_add_light_normal);
			addButton.setOnClickListener(this);
			backView.setOnClickListener(this);
		}
		memberList = (ExpandableListView) this.findViewById(R.id.commmon_emc_list);
		// onResume follows onCreate, so refreshList replaces this adapter almost immediately.
		adapter = new FamilyMemberAdapter(this, this, loadMembers());
		memberList.setAdapter(adapter);
		findViewById(R.id.add_contact_panel).setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops roster and subscription updates from reaching the list while the screen is paused.
		XmppManager.unregisterHandler(handler);
		XmppManager.unregisterHandler(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds before registering, so the list shows changes made while paused, such as after
		// returning from the edit or add screens.
		refreshList();
		XmppManager.registerRosterHandler(handler, 2);
		XmppManager.addSubscriptionHandler(handler, 1);
	}

}
