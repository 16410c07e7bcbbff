/*
 * Shows the family photo records either as a list or as a two-column grid, and switches between
 * them by toggling which container is visible. It also builds the popups for sharing a photo (pick
 * or capture), choosing among sorted buddies, and listing a record's receivers. It provides name
 * and avatar helpers that the photo adapters call back into. onAttach must run before
 * onCreateView, because `host` supplies resources, the activity window and the start of other
 * activities. onCreateView builds both adapters, the item widths, the heart animation and a
 * SoundPool that onDestroyView releases. Results from pickers started with request codes 1 and 2
 * in onActionClick come back through handlePickResult.
 */
package com.zalralix.family.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalralix.cache.CacheInitializer;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.account.ThemeHelper;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.simple.SContactsMultiSlectActivity;
import com.zalralix.family.xmpp.AccountHelper;
import com.zalralix.family.xmpp.AvatarStore;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.BuddyManager;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.res.widget.AlertDialogBuilder;
import com.wbtech.ums.UmsAgent;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

public final class GalleryFragment extends Fragment implements View.OnClickListener {

	/**
	 * Only onActionClick case 1 reads or changes this; onCreateView hides the grid so the screen
	 * starts in list mode, matching the value 1.
	 */
	private int galleryMode = 1;//1为正常模式（list），2为网格模式（grids）；默认为正常模式(list)
	GridView gridView;
	ListView listView;
	int photoWidth;
	View gridContainer;// grid视图的父容器，用于控制grid视图的显示和隐藏
	View listContainer;
	SoundPool soundPool;
	// 启动相机时传入intent的存储Uri
	Uri capturedPhotoUri = null;
	// 上传照片（可多张）的URI集合
	private ArrayList pickedUris = null;
	public static void reset() {
	}

	/**
	 * The record is deleted and the analytics event is sent only on OK; Cancel just closes the
	 * dialog. host must be an Activity.
	 */
	void confirmDelete(final long recordId) {
		AlertDialogBuilder builder = new AlertDialogBuilder((Activity) host,
				ThemeHelper.resolveTheme());
		builder.setPositiveButton(R.string.btn_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CommunicationRecords.deleteRecord(recordId);
						UmsAgent.onEvent(host, "cg_dp");// 删除照片
					}
				});

		builder.setNegativeButton(R.string.cancel_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.setMessage(getString(R.string.delete_photo_msg));
		builder.create().show();
	}

	// 返回显示用的名字：自己显示“我”，好友显示昵称，未知好友显示账号名
	String resolveName(String id, boolean isFirst) {
		String name;
		// Your own id gives the "me" string, or its sentence-initial variant when isFirst is set.
		// A known buddy gives its display name. An unknown id falls back to the name part of the
		// XMPP address via Smack's parseName, and a null or empty id gives "". myId is set in
		// onCreateView.
		if (myId.equals(id)) {
			name = isFirst ? resources.getString(R.string.me_fisrt) : resources.getString(R.string.me);
		} else if (!TextUtils.isEmpty(id)) {
			Buddy info = BuddyManager.getInstance().getBuddy(id);
			name = info != null ? info.getDisplayName() : StringUtils.parseName(id);
		} else {
			name = "";
		}
		return name;
	}

	void setBuddyName(String id, TextView textView) {
		logDebug("updateName, id=" + id);
		// id must be non-null. Unlike resolveName, an unknown buddy leaves the text blank instead
		// of showing the account name.
		if (id.equals(myId)) {
			String meStr = host.getResources().getString(R.string.me);
			textView.setText(meStr);
		} else {
			Buddy info = BuddyManager.getInstance().getBuddy(id);
			if (info != null) {
				textView.setText(info.getDisplayName());
			} else {
				textView.setText("");
			}
		}
	}

	void loadBuddyIcon(String id, ImageView view) {
		logDebug("updateIcon, id=" + id);
		Bitmap icon = null;
		if (id.equals(myId)) {
			icon = AvatarStore.getSelfAvatar();
		} else {
			Buddy info = BuddyManager.getInstance().getBuddy(id);
			if (info != null) {
				logDebug("buddy info != null");
				icon = info.getSmallAvatar();
			}
		}
		// This covers both a missing buddy and a buddy or self avatar that is null, so the view
		// always gets a bitmap.
		if (icon == null) {
			icon = Buddy.smallDefaultAvatar;
		}

		view.setImageBitmap(icon);
	}

	/**
	 * 点击动画结束以后显示心的闪动
	 */
	private Animation.AnimationListener heartAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// Runs when the floating heart animation ends: it re-enables the list, hides the heart and
		// plays the shine on the chosen view, if one was set.
		@Override
		public void onAnimationEnd(Animation animation) {

			listView.setEnabled(true);
			heartView.setVisibility(View.INVISIBLE);
			if (shineTarget != null) {
				shineTarget.setVisibility(View.VISIBLE);
				shineTarget.setBackgroundResource(R.drawable.heart_shine);
				AnimationDrawable shineDrawable = (AnimationDrawable) shineTarget
						.getBackground();
				// Stop comes before start so the shine restarts from its first frame; start alone
				// does nothing on an AnimationDrawable that is still running.
				shineDrawable.stop();
				shineDrawable.start();
				// Clearing the target means each set target shines only once, even if the
				// animation ends again.
				shineTarget = null;
			}

		}
	};
	ListPhotoAdapter listAdapter;

	/**
	 * Assigned in onAttach; the code elsewhere casts it to Activity to reach the window and
	 * startActivityForResult.
	 */
	Context host;
	Resources resources;
	ImageView heartView;
	GridPhotoAdapter gridAdapter = null;
	PopupWindow listPopup;
	PopupWindow sharePopup;
	XmppManager dataManager = XmppManager.getInstance();
	BuddyManager buddyCache = XmppManager.getInstance().getBuddyManager();
	/**
	 * Stays null until onCreateView, so the name and icon helpers must not be called before the
	 * view exists.
	 */
	String myId = null;
	int listItemWidth;
	boolean shinePending = false;
	PopupWindow gridPopup;
	/**
	 * The view that should show the heart shine when heartAnimation ends; the end listener clears
	 * it.
	 */
	View shineTarget = null;
	int listElementWidth;
	int gridElementWidth;

	Animation heartAnimation = null;

	void showBuddyPopup(View listItem, String[] receivers) {
		logDebug("showBuddyWindow");

		// 初始化popup的布局
		LayoutInflater inflater = LayoutInflater.from(host);
		View popupView = inflater.inflate(R.layout.popup_list, null);
		Resources res = host.getResources();

		// 设置popup窗口的宽、高
		int width = res.getDimensionPixelOffset(R.dimen.popup_list_width);
		// Height is top plus bottom padding plus one row per receiver, capped at the max, then the
		// status bar height is added. Example: 10+10 padding, 48 px rows and 3 receivers give 164;
		// with a 150 cap this becomes 150, and a 50 px status bar makes 200. Ids with no Buddy are
		// dropped from the list but still counted in the height.
		int contentHeight = res
				.getDimensionPixelOffset(R.dimen.popup_list_bottom_padding)
				+ res.getDimensionPixelOffset(R.dimen.popup_list_top_padding);
		int listItemHeight = receivers.length
				* res.getDimensionPixelOffset(R.dimen.popup_list_item_height);
		contentHeight = contentHeight + listItemHeight;

		int maxHeight = res
				.getDimensionPixelOffset(R.dimen.assist_buddy_popup_list_height);
		if (contentHeight > maxHeight) {
			contentHeight = maxHeight;
		}

		int windowHeight = contentHeight + CacheInitializer.getStatusBarHeight();
		logDebug("windowHeight=" + windowHeight);

		listPopup = new PopupWindow(popupView, width, windowHeight);
		listPopup.setFocusable(true);
		listPopup.setOutsideTouchable(true);
		listPopup.setBackgroundDrawable(res
				.getDrawable(R.drawable.popup_bg_selector));

		ListView list = (ListView) popupView.findViewById(R.id.popuplist);

		ArrayList buddies = new ArrayList();
		for (String id : receivers) {
			Buddy info = buddyCache.getBuddy(id);
			if (info != null) {
				buddies.add(info);
			}
		}

		PopupListAdapter adapter = new PopupListAdapter(this, host, buddies);
		list.setAdapter(adapter);

		// Tapping a buddy in this popup only closes it.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listPopup.dismiss();
			}
		});

		listPopup.showAsDropDown(listItem, 0, 0);
	}

	private void dimWindow(boolean dark) {
		WindowManager.LayoutParams layoutParams = ((Activity) host).getWindow()
				.getAttributes();
		// 0.2 dims the whole activity window behind a popup and 1.0 restores it; the change takes
		// effect only once the attributes are set back on the window.
		if (dark) {
			layoutParams.alpha = 0.2f;
		} else {
			layoutParams.alpha = 1.0f;
		}
		((Activity) host).getWindow().setAttributes(layoutParams);
	}

	static void setMultiIcon(String[] ids, ImageView view) {
		logDebug("updateMultiIcon");

		// With fewer than two ids the view is left unchanged. Otherwise the first two avatars are
		// merged into one icon, and a missing buddy counts as the default avatar.
		if (ids.length >= 2) {
			Bitmap bm1 = Buddy.smallDefaultAvatar;
			Bitmap bm2 = Buddy.smallDefaultAvatar;

			Buddy info1 = BuddyManager.getInstance().getBuddy(ids[0]);
			if (info1 != null) {
				bm1 = info1.getSmallAvatar();
			}

			Buddy info2 = BuddyManager.getInstance().getBuddy(ids[1]);
			if (info2 != null) {
				bm2 = info2.getSmallAvatar();
			}

			Bitmap merge = ImageUtil.mergeBitmaps(bm1, bm2);

			view.setImageBitmap(merge);
		}
	}

	static void logDebug(String msg) {
		// Logs at error level, but only when the app's debug flag is on.
		if (FamilyApplication.isDebug) {
			Log.e("FamilyGalleryFragment", msg);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logDebug("onCreate");

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logDebug("onCreateView");

		View rootView = null;
		// The branded and default layouts are both searched for the same view ids below, so both
		// must define them.
		if (FamilyApplication.isZalralixBrand) {
			rootView = inflater.inflate(R.layout.s_gallery_main, container,
					false);
		} else {
			rootView = inflater.inflate(R.layout.gallery_main, container, false);
		}
		resources = host.getResources();
		// 初始化grid的宽高
		float hspare = getResources().getDimensionPixelOffset(
				R.dimen.gridview_padding)
				* 2
				+ getResources().getDimensionPixelOffset(
						R.dimen.gridview_horizontal_space);
		// The int cast comes before the division. Example: a 1080 px screen with 16 px padding on
		// each side and 8 px column spacing gives (int)(1080-40) / 2 = 520 px.
		this.gridElementWidth = (int) ((float) CacheInitializer.screenWidth - hspare) / 2;
		logDebug("gridElementWidth = " + gridElementWidth);

		// 初始化list的宽
		float listItemMargins = getResources().getDimensionPixelOffset(
				R.dimen.listview_margin_left)
				+ getResources().getDimensionPixelOffset(
						R.dimen.listview_margin_right);
		// The full screen width minus the left and right list margins.
		this.listElementWidth = (int) ((float) CacheInitializer.screenWidth - listItemMargins);
		logDebug("listElementWidth = " + listElementWidth);

		// One listener is shared by the list and the grid; it pauses image loading while the view
		// scrolls and while it flings.
		PauseOnScrollListener listScrollListener = new PauseOnScrollListener(FamilyApplication.imageLoader, true, true);
		// listView
		listView = (ListView) rootView.findViewById(R.id.mylist);
		listView.setEmptyView(rootView.findViewById(R.id.emptyList));
		// On older platform versions the footer must be added before setAdapter, which is why it
		// is added here.
		View footerView = inflater.inflate(R.layout.footer_view, null);
		listView.addFooterView(footerView);
		// The list shows all photo records, while the grid is filled from the separate set of
		// normal photo entities.
		listAdapter = new ListPhotoAdapter(
				this, host, CommunicationRecords.getAllPhotos());
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(listScrollListener);
		listContainer = rootView.findViewById(R.id.listHolder);
		// grid / net
		gridView = (GridView) rootView.findViewById(R.id.myGrid);
		gridView.setEmptyView(rootView.findViewById(R.id.emptyGrid));
		gridAdapter = new GridPhotoAdapter(
				this, host,
				CommunicationRecords.getAllNormalPhotoEntities());
		gridView.setAdapter(gridAdapter);
		gridView.setOnScrollListener(listScrollListener);
		gridContainer = rootView.findViewById(R.id.gridHolder);

		// The grid starts hidden to match galleryMode 1 (list).
		gridContainer.setVisibility(View.GONE);
		myId = AccountHelper.getCurrentAccount();

		heartView = (ImageView) rootView.findViewById(R.id.iv_heart);
		heartAnimation = AnimationUtils.loadAnimation(host, R.anim.heart_float);
		heartAnimation.setAnimationListener(heartAnimationListener);
		// Up to 10 streams on the music stream; the pool is created for each view and freed in
		// onDestroyView.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundPool.load(host, R.raw.miss_sound, 1);


		// Both widths are the screen width minus resource margins; listItemWidth subtracts its
		// margin once for each side.
		photoWidth = CacheInitializer.screenWidth - resources.getDimensionPixelOffset(R.dimen.gallery_photo_margin);
		listItemWidth = CacheInitializer.screenWidth - resources.getDimensionPixelOffset(R.dimen.gallery_listitem_margin)*2;

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		soundPool.release();
	}

	@Override
	public void onDestroy() {
		logDebug("onDestroy");

		super.onDestroy();
	}

	@Override
	public void onPause() {
		logDebug("onPause()");
		super.onPause();
		// Pairs with UmsAgent.onResume so the analytics session follows the fragment's visible
		// time.
		UmsAgent.onPause(host);
	}

	@Override
	public void onResume() {
		logDebug("onResume");
		super.onResume();
		UmsAgent.onResume(host);
	}

	// 处理选图或拍照返回的结果
	public void handlePickResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1: {
					// Expects a parcelable ArrayList under "data". A null or empty list stops
					// here; otherwise only the first URI is prepared and sent to the contact
					// chooser, and nothing happens if preparation returns null.
					pickedUris = data.getParcelableArrayListExtra("data");
					logDebug("photo_uri=" + pickedUris);
					if (pickedUris == null || pickedUris.size() == 0) {
						return;
					}
					Uri uri = ImageUtil.prepareShareUri(
							(Uri) pickedUris.get(0));

					if (uri != null) {
						Intent intent = new Intent();
						intent.setClass(host, SContactsMultiSlectActivity.class);
						intent.putExtra("photo_uri", uri.toString());
						host.startActivity(intent);
					}
					break;
				}
				case 2:
					// capturedPhotoUri is set when the camera is launched below; if it is null,
					// nothing happens. The scan broadcast makes the new file visible to the media
					// store before the result screen opens.
					if (capturedPhotoUri != null) {
						// 通知媒体刷新
						Intent scannerIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						scannerIntent.setData(capturedPhotoUri);
						host.sendBroadcast(scannerIntent);
						Intent intent = new Intent(host,
								CameraResultActivity.class);
						intent.putExtra("file_path",
								capturedPhotoUri.toString());
						host.startActivity(intent);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * which 1 toggles list and grid mode, 2 opens photo sharing, and 3 opens the buddy grid popup;
	 * other values do nothing.
	 */
	public void onActionClick(int which, View anchor) {
		switch (which) {
			case 1:

				logDebug("switchGalleryMode, gallery_mode=" + galleryMode);
				// The anchor icon is switched to show the mode the next tap will switch to.
				if (galleryMode == 1) {
					gridContainer
							.setVisibility(View.VISIBLE);
					listContainer.setVisibility(View.GONE);
					galleryMode = 2;
					((ImageView) anchor)
							.setImageResource(R.drawable.list_mode_icon);
					UmsAgent.onEvent(host, "cg_gm");// 照片切换为grid视图的次数
				} else {
					listContainer
							.setVisibility(View.VISIBLE);
					gridContainer.setVisibility(View.GONE);
					galleryMode = 1;
					((ImageView) anchor)
							.setImageResource(R.drawable.grid_mode_icon);
				}
				break;
			case 2:
				// A non-zero result from either check stops the action; the checks are responsible
				// for telling the user why.
				if (BuddyManager.ensureConnected(host
						.getString(R.string.toast_buddy_empty)) != 0) {
					break;
				}

				if (FamilyApplication.checkWifiOnlyAllowed(host) != 0) {
					break;
				}
				if (FamilyApplication.isZalralixBrand) {

					// The result goes to the host activity's onActivityResult because the activity
					// starts it; request code 1 is the one handlePickResult treats as a gallery
					// pick.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					intent.putExtra("show_camera", true);
					intent.putExtra("multi_pick", false);
					intent.putExtra("return-data", true);
					((Activity) host).startActivityForResult(intent, 1);

				} else {
					// 弹出选择拍照或者相册
					logDebug("showPopupWindow");
					LayoutInflater inflater = LayoutInflater.from(host);
					// 获取弹出窗口宽和高
					Resources res = getResources();
					View popupView = inflater.inflate(
							R.layout.share_photo_popup, null);
					int width = CacheInitializer.screenWidth;
					// Four item heights plus 20 px.
					int height = res.getDimensionPixelOffset(R.dimen.photo_popup_item_height)*4+20;

					sharePopup = new PopupWindow(popupView, width, height);
					sharePopup.setFocusable(true);
					sharePopup.setOutsideTouchable(true);
					sharePopup.setBackgroundDrawable(res
							.getDrawable(R.drawable.select_photo_bg));
					// The window is dimmed before the popup shows, and the dismiss listener undoes
					// this whatever way the popup closes.
					dimWindow(true);
					sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							dimWindow(false);
						}
					});
					sharePopup.setAnimationStyle(R.style.PopupAnimation);


					View linelayout1 = popupView.findViewById(R.id.line1);
					View linelayout2 = popupView.findViewById(R.id.line2);
					View linelayout3 = popupView.findViewById(R.id.line3);
					View linelayout4 = popupView.findViewById(R.id.line4);

					// 拍照
					linelayout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The file name comes from the current time in milliseconds under the
							// temp gallery folder. The URI is kept in a field because the camera
							// writes to EXTRA_OUTPUT and handlePickResult case 2 reads it back.
							String filename = System.currentTimeMillis()
									+ ".jpg";
							String gp = FamilyApplication.galleryTempPath;
							String filepath = gp + "/" + filename;
							File mFile = new File(filepath);
							capturedPhotoUri = Uri.fromFile(mFile);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									capturedPhotoUri);
							((Activity) host).startActivityForResult(intent, 2);
							sharePopup.dismiss();
						}
					});
					// 相册
					linelayout3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Starts the multi-pick screen by custom action without waiting for a
							// result, so nothing comes back through handlePickResult.
							Intent i = new Intent(
									"com.zalralix.sharephoto.ACTION_MULTIPLE_PICK");
							host.startActivity(i);
							sharePopup.dismiss();
						}
					});
					linelayout4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sharePopup.dismiss();
						}
					});
					int padding = res.getDimensionPixelOffset(R.dimen.family_titlebar_height);

					sharePopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
				}
				break;
			case 3:
				if (BuddyManager.ensureConnected(host
						.getString(R.string.toast_buddy_empty)) != 0) {
					break;
				}

				if (FamilyApplication.checkWifiOnlyAllowed(host) != 0) {
					break;
				}

				logDebug("showPopupWindow");
				// 初始化popup的布局
				LayoutInflater inflater = LayoutInflater.from(host);
				View popupView = inflater.inflate(R.layout.popup_grid, null);
				// 获取弹出窗口宽和高
				Resources res = host.getResources();
				int width = CacheInitializer.screenWidth;
				int height = res.getDimensionPixelOffset(R.dimen.touch_popup_window_height);
				gridPopup = new PopupWindow(popupView, width, height);
				gridPopup.setFocusable(true);
				gridPopup.setOutsideTouchable(true);
				gridPopup.setBackgroundDrawable(res
						.getDrawable(R.drawable.select_photo_bg));
				// 获取 grid 对象
				GridView grid = (GridView) popupView
						.findViewById(R.id.popup_grid);
				// The columns equal the buddy count, so every buddy sits in one row. Width is n
				// photo widths plus n-1 gaps; for example, 4 buddies at 60 px with 10 px spacing
				// give 240+30 = 270 px.
				ArrayList buddies = buddyCache.getSortedBuddies();
				// 绑定 grid 与adapter
				PopupGridAdapter adapter = new PopupGridAdapter(
						this, host, buddies);
				grid.setAdapter(adapter);
				// 设置grid的列数，及宽度
				grid.setNumColumns(adapter.getCount());
				ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
				layoutParams.width = adapter.getCount()
						* res.getDimensionPixelOffset(R.dimen.touch_popup_photo_width)
						+ (adapter.getCount() - 1)
						* res.getDimensionPixelOffset(R.dimen.touch_popup_item_spacing);
				grid.setLayoutParams(layoutParams);

				gridPopup.setAnimationStyle(R.style.PopupAnimation);
				int padding = res.getDimensionPixelOffset(R.dimen.family_titlebar_height);
				gridPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

				WindowManager.LayoutParams windowParams = ((Activity) host)
						.getWindow().getAttributes();
				// Dims the window inline after showing the popup; the dismiss listener below sets
				// alpha back to 1.0.
				windowParams.alpha = 0.2f;
				((Activity) host).getWindow().setAttributes(windowParams);
				gridPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						WindowManager.LayoutParams windowParams = ((Activity) host)
								.getWindow().getAttributes();
						windowParams.alpha = 1.0f;
						((Activity) host).getWindow().setAttributes(
								windowParams);
					}
				});
				break;
		}
	}
}
