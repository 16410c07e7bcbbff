package com.zalralix.family.assistant;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.family.xmpp.XmppPacketSender;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 远程协助首页：选择家人、显示协助状态、进入协助操作
 */
public final class AssistHomeFragment extends Fragment implements View.OnClickListener {

	Activity activity;
	Resources resources;

	BuddyManager buddyStore = XmppManager.getInstance().getBuddyManager();
	Buddy buddy;
	String currentBuddyId = "";
	int selectedBuddyIndex = 0;

	PopupWindow buddyPopup;
	View closedLayout;

	private View rootView, selectorView, statusLayout, entryView, emptyView;
	private ImageView avatarView, statusIcon;
	private TextView nameView, actIcon, statusLabel, locationText;
	private Animation progressAnimation;

	private final int refreshMessage = 3, statusChangedMessage = 6, buddyListChangedMessage = 7;

	Handler refreshHandler = new RefreshStatusHandler(this);
	Handler hideHandler = new HideViewHandler(this);
	ContactsObserver contactObserver = new ContactsObserver(this);

	ConcurrentHashMap timers = new ConcurrentHashMap();

	static void log(String s) {
		logDebug(s);
	}

	// A member was picked in the popup list.
	static void onBuddyPicked(AssistHomeFragment fragment, Buddy buddy) {
		fragment.selectBuddy(buddy);
	}

	// XMPP state or a member's status changed.
	static void onStatusChanged(AssistHomeFragment fragment) {
		fragment.updateContentView();
	}

	// The member list changed.
	static void onBuddyListChanged(AssistHomeFragment fragment) {
		fragment.updateBuddy();
		fragment.updateContentView();
	}

	private static void logDebug(String s) {
		if (FamilyApplication.isDebug) {
			Log.e("AssistHomeFragment", s);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logDebug("onCreate");
		super.onCreate(savedInstanceState);
		activity.getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logDebug("onCreateView");
		resources = activity.getResources();
		rootView = inflater.inflate(R.layout.assist_home_frag, container, false);
		progressAnimation = AnimationUtils.loadAnimation(activity, R.anim.assist_progress_animation);
		selectorView = rootView.findViewById(R.id.assistBuddySelector);
		avatarView = (ImageView) rootView.findViewById(R.id.assistBuddyAvatar);
		nameView = (TextView) rootView.findViewById(R.id.assistBuddyName);
		statusLayout = rootView.findViewById(R.id.assistStatusLayout);
		actIcon = (TextView) rootView.findViewById(R.id.assistActIcon);
		statusIcon = (ImageView) rootView.findViewById(R.id.assistStatusIcon);
		statusLabel = (TextView) rootView.findViewById(R.id.assistStatusLabel);
		locationText = (TextView) rootView.findViewById(R.id.assistLocationText);
		closedLayout = rootView.findViewById(R.id.assistClosedLayout);
		entryView = rootView.findViewById(R.id.assistBasicOptsEntry);
		emptyView = rootView.findViewById(R.id.emptyText);
		selectorView.setOnClickListener(this);
		entryView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.assistBuddySelector:
			logDebug("buddy selector clicked");
			showBuddyPopup(v);
			break;
		case R.id.assistBasicOptsEntry:
			if (buddy != null) {
				logDebug("open basic operations, tag=" + buddy.userId);
				Intent intent = new Intent(activity, AssistBasicOptsActivity.class);
				intent.putExtra("TARGET_JID", buddy.userId);
				startActivity(intent);
			}
			break;
		case R.id.assistActIcon:
			if (buddy != null) {
				logDebug("active button clicked, tag=" + buddy.userId);
				SmsConfirmDialog.showSmsConfirmDialog(activity, StringUtils.parseName(buddy.userId));
			}
			break;
		}
	}

	final void showBuddyPopup(View anchor) {
		ArrayList buddies = buddyStore.getSortedBuddies();
		if (buddies.isEmpty()) {
			return;
		}
		View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_list, null);
		int width = resources.getDimensionPixelOffset(R.dimen.popup_list_width);
		int height = resources.getDimensionPixelOffset(R.dimen.assist_buddy_popup_list_height);
		buddyPopup = new PopupWindow(popupView, width, height);
		buddyPopup.setFocusable(true);
		buddyPopup.setOutsideTouchable(true);
		buddyPopup.setBackgroundDrawable(resources.getDrawable(R.drawable.popup_bg_selector));
		ListView list = (ListView) popupView.findViewById(R.id.popuplist);
		BuddyListAdapter adapter = new BuddyListAdapter(this, activity, buddies);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new PopupItemClickListener(this, adapter));
		list.setSelection(selectedBuddyIndex);
		buddyPopup.showAsDropDown(anchor, 0, 0);
	}

	final void selectBuddy(Buddy selected) {
		if (selected == null) {
			return;
		}
		logDebug("selectBuddy, tag=" + selected.userId);
		currentBuddyId = selected.userId;
		buddy = buddyStore.getBuddy(currentBuddyId);
		updateContentView();
		if (buddy != null && buddy.settings.assistStatus == 0) {
			startAssistTimer(buddy);
		}
	}

	// Keeps the selected member, or picks the first online (else first) member.
	final void updateBuddy() {
		Buddy current = TextUtils.isEmpty(currentBuddyId) ? null : buddyStore.getBuddy(currentBuddyId);
		if (current == null) {
			ArrayList online = buddyStore.getOnlineBuddies();
			ArrayList all = buddyStore.getSortedBuddies();
			if (!online.isEmpty()) {
				current = (Buddy) online.get(0);
			} else if (!all.isEmpty()) {
				current = (Buddy) all.get(0);
			}
		}
		buddy = current;
		currentBuddyId = current == null ? "" : current.userId;
	}

	final synchronized void startAssistTimer(Buddy target) {
		if (target == null) {
			return;
		}
		if (XmppManager.getConnectionState() == 4 && target.online) {
			XmppPacketSender.requestLocation(target.userId);
			String buddyId = target.userId;
			Buddy b = buddyStore.getBuddy(buddyId);
			if (b != null) {
				if (b.settings.assistStatus == 1) return;
			} else return;
			if (timers != null) {
				synchronized (timers) {
					XmppPacketSender.requestRemoteStatus(buddyId);
					RemoteStatus rs = new RemoteStatus();
					rs.assistStatus = 1;
					buddyStore.updateRemoteStatus(buddyId, rs, true);
					if (timers.containsKey(buddyId)) {
						CountDownTimer timer = (CountDownTimer) timers.get(buddyId);
						if (timer != null) {
							timer.cancel();
						}
					}
					AssistStatusTimer newTimer = new AssistStatusTimer(this);
					newTimer.buddyId = buddyId;
					newTimer.start();
					timers.put(buddyId, newTimer);
				}
			}
		}
	}

	final void updateContentView() {
		logDebug("updateContentView");
		if (rootView == null) {
			return;
		}
		if (buddy != null) {
			buddy = buddyStore.getBuddy(currentBuddyId);
		}
		if (buddy == null) {
			emptyView.setVisibility(View.VISIBLE);
			selectorView.setVisibility(View.GONE);
			statusLayout.setVisibility(View.GONE);
			entryView.setVisibility(View.GONE);
			locationText.setText("");
			closedLayout.setVisibility(View.GONE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		selectorView.setVisibility(View.VISIBLE);
		statusLayout.setVisibility(View.VISIBLE);
		entryView.setVisibility(View.VISIBLE);
		nameView.setText(buddy.getDisplayName());
		locationText.setText(getLocationText(buddy));
		statusLayout.setOnClickListener(null);
		if (XmppManager.getConnectionState() == 4) {
			if (buddy.online) {
				avatarView.setImageBitmap(buddy.getSmallAvatar());
				actIcon.setVisibility(View.GONE);
				statusIcon.setVisibility(View.VISIBLE);
				statusLabel.setVisibility(View.VISIBLE);
				statusIcon.clearAnimation();
				statusLayout.setOnClickListener(new RefreshClickListener(this));
				if (buddy.enabled) {
					switch (buddy.settings.assistStatus) {
					case 1:
						statusLabel.setText(R.string.remote_assist_getting);
						statusIcon.startAnimation(progressAnimation);
						statusLayout.setOnClickListener(null);
						break;
					case 2:
						statusLabel.setText(R.string.remote_assist_got);
						break;
					case 3:
					case 4:
						statusLabel.setText(R.string.remote_assist_error);
						break;
					default:
						statusLabel.setText(R.string.remote_assist_init);
						break;
					}
				} else {
					statusLabel.setText(R.string.remote_assist_forbid);
				}
			} else {
				avatarView.setImageBitmap(ImageUtil.toGrayscale(buddy.getSmallAvatar()));
				actIcon.setVisibility(View.VISIBLE);
				statusIcon.setVisibility(View.GONE);
				statusIcon.clearAnimation();
				statusLabel.setVisibility(View.GONE);
				actIcon.setEnabled(true);
				actIcon.setOnClickListener(this);
			}
		} else {
			avatarView.setImageBitmap(buddy.getSmallAvatar());
			statusLabel.setText("");
			actIcon.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
			statusIcon.clearAnimation();
			statusLabel.setVisibility(View.GONE);
			actIcon.setEnabled(false);
		}
		if (!buddy.enabled) {
			if (closedLayout.getVisibility() == View.VISIBLE) {
				hideHandler.removeMessages(3);
				hideHandler.sendEmptyMessageDelayed(3, 1000);
			} else {
				closedLayout.setVisibility(View.VISIBLE);
				hideHandler.sendEmptyMessageDelayed(3, 1000);
			}
		} else {
			closedLayout.setVisibility(View.GONE);
		}
	}

	private static String getLocationText(Buddy b) {
		if (b.location == null || !b.visible) {
			return "";
		}
		if (!TextUtils.isEmpty(b.location.fullAddress)) {
			return b.location.fullAddress;
		}
		StringBuilder sb = new StringBuilder();
		if (b.location.province != null) sb.append(b.location.province);
		if (b.location.city != null && !b.location.city.equals(b.location.province)) sb.append(b.location.city);
		if (b.location.district != null) sb.append(b.location.district);
		return sb.toString();
	}

	@Override
	public void onResume() {
		logDebug("onResume()");
		super.onResume();
		XmppManager.registerHandler(refreshHandler, statusChangedMessage);
		XmppManager.registerPresenceHandler(refreshHandler, statusChangedMessage);
		XmppManager.registerRosterHandler(refreshHandler, buddyListChangedMessage);
		updateBuddy();
		updateContentView();
		if (XmppManager.getConnectionState() == 4) {
			startAssistTimer(buddy);
		}
		refreshHandler.sendEmptyMessageDelayed(refreshMessage, 1000 * 60 * 5);
		UmsAgent.onResume(activity);
	}

	@Override
	public void onPause() {
		logDebug("onPause()");
		super.onPause();
		XmppManager.unregisterHandler(refreshHandler);
		refreshHandler.removeMessages(refreshMessage);
		if (buddyPopup != null && buddyPopup.isShowing()) {
			buddyPopup.dismiss();
		}
		UmsAgent.onPause(activity);
	}

	@Override
	public void onDestroy() {
		logDebug("onDestroy()");
		super.onDestroy();
		activity.getContentResolver().unregisterContentObserver(contactObserver);
		hideHandler.removeMessages(3);
		if (timers != null) {
			synchronized (timers) {
				CountDownTimer timer = null;
				for (Iterator i = timers.keySet().iterator(); i.hasNext();) {
					String tag = (String) i.next();
					timer = (CountDownTimer) timers.get(tag);
					if (timer != null) timer.cancel();
				}
				timers.clear();
				timers = null;
			}
		}
	}
}
