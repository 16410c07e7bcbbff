/*
 * Shows a just-taken photo above a one-row grid of sorted buddies and shares that photo with the
 * buddies the user checks. onCreate reads the photo location from the file_path extra and closes
 * the screen at once if it is empty; otherwise it wires the buttons, fills buddyGrid through
 * CameraBuddyAdapter and displays the photo. Tapping a buddy lets the grid toggle its checked
 * state, after which the count label, send button and selected icons are refreshed. Retake
 * launches a camera capture into a new temp file and, on success, makes that file the photo to
 * show and send.
 */
package com.zalralix.family.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.share.ShareManager;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;

public class CameraResultActivity extends BaseActivity {

    Button sendButton;

    Button reTakeButton;

    /**
     * Shared application-wide loader, used to display both the first photo and any retaken one.
     */
    private ImageLoader imageLoader = FamilyApplication.imageLoader;

    Context context;

    /**
     * URI string of the photo that send will share; starts as the file_path extra and is replaced
     * by retakePath after a successful retake.
     */
    String photoPath;

    /**
     * Set before the capture starts so onActivityResult knows where the camera wrote; a cancelled
     * capture leaves photoPath unchanged.
     */
    String retakePath;

    ImageView photoView;

    GridView buddyGrid;

    TextView buddyNumberView;

    Resources resources;

    CameraBuddyAdapter buddyAdapter;

    OnClickListener sendClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            // The adapter returns each position as a stable id, so every id here can be cast back
            // to an adapter index.
            final long[] selectedId = CameraResultActivity.this.buddyGrid.getCheckedItemIds();
            String accounts = "";
            if (selectedId.length > 0) {
                for (int i = 0; i < selectedId.length; i++) {
                    logDebug("position=" + (int) selectedId[i]);
                    final Buddy buddy = (Buddy) CameraResultActivity.this.buddyAdapter.getItem((int) selectedId[i]);
                    // Each userId is followed by a semicolon, e.g. checked buddies u1 and u2 give
                    // "u1;u2;"; with nothing checked the string stays empty.
                    accounts = accounts + buddy.userId + ";";
                }
            }
            logDebug("selected accounts=" + accounts);
            final Uri uri = ImageUtil.prepareShareUri(Uri.parse(CameraResultActivity.this.photoPath));
            ShareManager.getInstance(FamilyApplication.getInstance().getApplicationContext()).sharePhoto(accounts, uri);
            UmsAgent.onEvent(CameraResultActivity.this, "cg_sp");
            // Sharing is handed to ShareManager and the screen closes straight after, without
            // waiting for a result.
            CameraResultActivity.this.finish();
        }
    };

    OnClickListener reTakeClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            final Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Named after the current time in milliseconds, so repeated retakes write to distinct
            // files in the gallery temp folder.
            final String filename = System.currentTimeMillis() + ".jpg";
            final String tmpFile = FamilyApplication.galleryTempPath + "/" + filename;
            final File imageFile = new File(tmpFile);
            final Uri imageUri = Uri.fromFile(imageFile);
            CameraResultActivity.this.retakePath = imageUri.toString();

            // The "output" extra tells the camera app where to write the full image; request code
            // 1 is the one onActivityResult matches.
            takePictureIntent.putExtra("output", imageUri);
            CameraResultActivity.this.startActivityForResult(takePictureIntent, 1);
        }
    };

    /**
     * Shows the checked-buddy count and enables send only while at least one buddy is checked.
     */
    final void refreshBuddyCount() {
        this.buddyNumberView.setText(String.format(getResources().getString(R.string.buddy_number), new Object[] {
            Integer.valueOf(this.buddyGrid.getCheckedItemIds().length)
        }));

        if (this.buddyGrid.getCheckedItemIds().length <= 0) {
            this.sendButton.setEnabled(false);
        } else {
            this.sendButton.setEnabled(true);
        }
    }

    static void logDebug(final String msg) {
        if (FamilyApplication.isDebug) {
            Log.d("CameraResultActivity", msg);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Any result other than RESULT_OK, such as a cancelled capture, is ignored and the current
        // photo stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    this.photoPath = this.retakePath;
                    this.imageLoader.displayImage(this.photoPath, this.photoView);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_result);
        this.context = this;
        this.resources = this.context.getResources();
        final Intent intent = getIntent();
        this.photoPath = intent.getStringExtra("file_path");
        logDebug("photoPath=" + this.photoPath);
        // Without a photo location nothing else is set up, so no listener or view field is used
        // after this finish.
        if (TextUtils.isEmpty(this.photoPath)) {
            finish();
        } else {
            this.sendButton = (Button) findViewById(R.id.send);
            this.sendButton.setOnClickListener(this.sendClickListener);
            this.reTakeButton = (Button) findViewById(R.id.reTake);
            this.reTakeButton.setOnClickListener(this.reTakeClickListener);

            this.photoView = (ImageView) findViewById(R.id.photo);

            // 3:定义控件
            this.buddyGrid = (GridView) findViewById(R.id.gridBuddy);
            this.buddyNumberView = (TextView) findViewById(R.id.buddy_number);

            // 4:设置grids表单样式
            this.buddyGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            final ArrayList list = XmppManager.getInstance().getBuddyManager().getSortedBuddies();// 去得到buddy数据列表

            // 6:创建适配器,
            this.buddyAdapter = new CameraBuddyAdapter(this, this, list);
            // 7:加载适配器
            this.buddyGrid.setAdapter(this.buddyAdapter);

            // 8:设置控件属性;;;
            this.buddyGrid.setNumColumns(this.buddyAdapter.getCount());
            android.view.ViewGroup.LayoutParams layoutParams = this.buddyGrid.getLayoutParams();
            // Sizes the grid to exactly one row of cells: n widths plus n-1 gaps, e.g. 3 buddies
            // at 60px with 10px spacing give 3*60 + 2*10 = 200px, matching the column count set to
            // n above.
            layoutParams.width = this.buddyAdapter.getCount() * this.resources.getDimensionPixelOffset(R.dimen.custom_gallery_element_width)
                    + ((this.buddyAdapter.getCount() - 1) * this.resources.getDimensionPixelOffset(R.dimen.touch_popup_item_spacing));
            this.buddyGrid.setLayoutParams(layoutParams);
            this.buddyGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                    CameraResultActivity.logDebug("onItemClick, position=" + position);
                    // In multiple choice mode the grid toggles the checked state before calling
                    // this listener, so the count read here is already current;
                    // notifyDataSetChanged then redraws the selected icons the adapter derives
                    // from it.
                    CameraResultActivity.this.refreshBuddyCount();
                    CameraResultActivity.this.buddyAdapter.notifyDataSetChanged();
                }
            });
            // Run once at start so the label shows the initial count and send is disabled until a
            // buddy is checked.
            refreshBuddyCount();

            try {
                // A display failure is caught and printed, leaving the screen open with its buddy
                // grid usable.
                this.imageLoader.displayImage(this.photoPath, this.photoView);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
