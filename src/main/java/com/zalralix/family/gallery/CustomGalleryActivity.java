/*
 * Lets the user pick photos from the device's MediaStore and either return one path to the caller
 * or share several with checked buddies. The launching intent's action selects the mode in
 * onCreate: the single-pick action returns the tapped photo's path as a result, while the
 * multiple-pick and camera actions show a buddy row and a send button, and the camera action also
 * starts a capture into a new Pictures file. Every onResume, and every media-scanner-finished
 * broadcast, reloads the photo list through queryImages on the main thread and toggles the
 * empty-gallery image. Send is enabled only while one to nine photos are selected and, outside
 * single pick, at least one buddy is checked.
 */
package com.zalralix.family.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.ImageUtil;
import com.zalralix.family.share.ShareManager;
import com.zalralix.family.xmpp.Buddy;
import com.zalralix.family.xmpp.XmppManager;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CustomGalleryActivity extends BaseActivity {
    Context context;

    Button sendButton;

    Button cancelButton;

    TextView photoCountView;

    GridView galleryGrid;

    Resources resources;

    /**
     * Only found and filled when singlePick is false; it stays null in single-pick mode.
     */
    GridView buddyGrid;

    TextView buddyNumberView;

    GalleryAdapter galleryAdapter;

    GalleryBuddyAdapter buddyAdapter;

    ImageView noMediaView;

    private ImageLoader imageLoader = FamilyApplication.imageLoader;

    private BroadcastReceiver mediaScanReceiver = null;

    /**
     * Created on the main thread in onCreate; worker threads post photo reloads to it so the
     * reload itself runs on the main thread.
     */
    Handler handler;

    String action;

    /**
     * True only for the single-pick action; decides whether the buddy row, counters and multiple
     * choice mode are set up.
     */
    boolean singlePick = false;

    View titleBar;

    String cameraPhotoUri;

    OnClickListener sendClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            final long[] selectedId = CustomGalleryActivity.this.buddyGrid.getCheckedItemIds();
            String accounts = "";
            if (selectedId.length > 0) {
                for (int i = 0; i < selectedId.length; i++) {
                    logDebug("position=" + (int) selectedId[i]);
                    // Ids equal positions because GalleryBuddyAdapter returns each position as a
                    // stable id.
                    final Buddy buddy = (Buddy) CustomGalleryActivity.this.buddyAdapter.getItem((int) selectedId[i]);
                    // Same format as the camera result screen: each userId followed by a
                    // semicolon, e.g. "u1;u2;".
                    accounts = accounts + buddy.userId + ";";
                }
            }
            logDebug("selected accounts=" + accounts);
            final ArrayList list = CustomGalleryActivity.this.galleryAdapter.getSelectedPhotos();
            final String[] paths = new String[list.size()];
            final Uri[] uris = new Uri[list.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = ((GalleryImage) list.get(i)).path;
                uris[i] = ImageUtil.prepareShareUri(Uri.parse("file://" + paths[i]));
            }

            for (int i = 0; i < uris.length; i++) {
                // One share call per photo, each with the same account string; e.g. 3 photos and
                // buddies u1, u2 give three calls with "u1;u2;".
                ShareManager.getInstance(FamilyApplication.getInstance().getApplicationContext()).sharePhoto(accounts, uris[i]);
            }
            UmsAgent.onEvent(CustomGalleryActivity.this, "cg_sp");
            CustomGalleryActivity.this.finish();
        }
    };

    OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public final void onClick(final View v) {
            CustomGalleryActivity.this.finish();
        }
    };

    OnItemClickListener multiSelectItemListener = new OnItemClickListener() {

        @Override
        public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
            // Caps selection at nine: with nine selected, tapping an unselected photo only shows a
            // toast, while tapping a selected one still goes through and deselects it.
            if ((CustomGalleryActivity.this.galleryAdapter.getSelectedPhotos().size() >= 9) && !CustomGalleryActivity.this.galleryAdapter.isSelected(position)) {
                Toast.makeText(CustomGalleryActivity.this.context, R.string.exceed_photo_limit, Toast.LENGTH_SHORT).show();
            } else {
                CustomGalleryActivity.this.galleryAdapter.toggleSelection(view, position);
                // Refreshed after each toggle so the count label and the send state follow the
                // selection.
                CustomGalleryActivity.this.refreshSendButton();
            }
        }
    };

    OnItemClickListener singleSelectItemListener = new OnItemClickListener() {

        @Override
        public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
            final GalleryImage photo = CustomGalleryActivity.this.galleryAdapter.getPhoto(position);
            // Returns the tapped photo's file path under the "single_path" extra and closes at
            // once; no buddy or send step is involved.
            final Intent i = new Intent().putExtra("single_path", photo.path);
            CustomGalleryActivity.this.setResult(RESULT_OK, i);
            logDebug("setResult =" + photo.path);
            CustomGalleryActivity.this.finish();
        }
    };

    /**
     * Formats the buddy_number string with how many buddies are checked.
     */
    final void updateBuddyNumber() {
        this.buddyNumberView.setText(String.format(getResources().getString(R.string.buddy_number), new Object[] {
            Integer.valueOf(this.buddyGrid.getCheckedItemIds().length)
        }));
    }

    final void refreshSendButton() {
        final int length = this.galleryAdapter.getSelectedPhotos().size();
        // Disabled when the photo count is 0 or above 9, or, outside single pick, when no buddy is
        // checked; e.g. 4 photos with no buddy checked stays disabled. The short-circuit keeps
        // buddyGrid, which is null in single-pick mode, from being read there.
        if (((length > 9) || (length <= 0)) || (!this.singlePick && (this.buddyGrid.getCheckedItemIds().length <= 0))) {
            this.sendButton.setEnabled(false);
            // The disabled state uses a different text colour from the enabled state's -1.
            this.sendButton.setTextColor(-2130706433);
        } else {
            this.sendButton.setEnabled(true);
            this.sendButton.setTextColor(-1);
        }
        // Shows the raw number of selected photos.
        this.photoCountView.setText(new StringBuilder().append(length).toString());
    }

    static void logDebug(final String msg) {
        if (FamilyApplication.isDebug) {
            Log.d("CustomGalleryActivity", msg);
        }
    }

    /**
     * Lists every image in external MediaStore as a GalleryImage, newest first, keeping selections
     * across reloads.
     */
    final ArrayList queryImages() {
        final ArrayList list = new ArrayList();
        try {
            final String[] projection = {
                    "_data", "_id"
            };
            // Sorted by _id ascending; the reverse below turns this into highest _id first.
            final Cursor imagecursor = managedQuery(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id");
            if ((imagecursor != null) && (imagecursor.getCount() > 0)) {
                while (imagecursor.moveToNext()) {
                    final GalleryImage photo = new GalleryImage();
                    photo.path = imagecursor.getString(imagecursor.getColumnIndex("_data"));
                    // Reloads build new GalleryImage objects, so the selected flag is restored by
                    // matching paths already selected in the adapter.
                    if (this.galleryAdapter.hasSelectedPath(photo.path)) {
                        photo.selected = true;
                    }
                    list.add(photo);
                }
            }
        } catch (final Exception e) {
            // On any failure the images read so far are still returned, and an empty or missing
            // cursor yields an empty list.
            e.printStackTrace();
        }
        Collections.reverse(list);
        return list;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 1 is the capture started by the camera action in onCreate.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            Log.v("CustomGalleryActivity", "add to media DB");
            final Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            // cameraPhotoUri holds a file:// URI, so take its path for the File
            final File file = new File(Uri.parse(this.cameraPhotoUri).getPath());
            final Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            // Asks the media scanner to add the captured file so it can appear in the MediaStore
            // query.
            sendBroadcast(mediaScanIntent);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 执行父类

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_gallery);

        this.context = this;
        this.resources = this.context.getResources();
        this.action = getIntent().getAction();
        // Without an action no mode can be chosen, so the screen closes before the receiver is
        // registered or any view is set up.
        if (this.action == null) {
            finish();
            return;
        }

        // On each broadcast a short-lived thread posts a photo reload to handler, so queryImages
        // and the view updates run on the main thread.
        this.mediaScanReceiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(final Context ctx, final Intent i) {
                Log.v("CustomGalleryActivity", "media scan complated");
                new Thread() {

                    @Override
                    public final void run() {
                        Looper.prepare();
                        // handler belongs to the main thread, so this runnable runs there, not on
                        // the new thread.
                        CustomGalleryActivity.this.handler.post(new Runnable() {

                            @Override
                            public final void run() {
                                CustomGalleryActivity.this.galleryAdapter.setPhotos(CustomGalleryActivity.this.queryImages());
                                if (CustomGalleryActivity.this.galleryAdapter.isEmpty()) {
                                    CustomGalleryActivity.this.noMediaView.setVisibility(View.VISIBLE);
                                } else {
                                    CustomGalleryActivity.this.noMediaView.setVisibility(View.GONE);
                                }
                            }
                        });
                        // The looper is quit before loop is entered, so loop returns at once and
                        // the thread ends right after posting.
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }.start();
            }
        };
        final IntentFilter f = new IntentFilter("android.intent.action.MEDIA_SCANNER_FINISHED");
        // Only scanner-finished broadcasts whose data uses the file scheme reach the receiver.
        f.addDataScheme("file");
        registerReceiver(this.mediaScanReceiver, f);

        // Set after registering, which still comes first: the receiver runs on the main thread, so
        // no broadcast can be handled before onCreate returns.
        this.handler = new Handler();
        this.galleryGrid = (GridView) findViewById(R.id.gridGallery);
        this.galleryGrid.setFastScrollEnabled(true);
        this.galleryAdapter = new GalleryAdapter(getApplicationContext(), this.imageLoader);
        // Pauses image loading while the grid scrolls and flings.
        final PauseOnScrollListener listener = new PauseOnScrollListener(this.imageLoader, true, true);
        this.galleryGrid.setOnScrollListener(listener);

        // Any action other than these three matches no branch: singlePick keeps its false default,
        // so the buddy row is still built, but the gallery grid gets no item listener.
        if (this.action.equalsIgnoreCase("com.zalralix.sharephoto.ACTION_MULTIPLE_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            this.galleryGrid.setOnItemClickListener(this.multiSelectItemListener);
            this.galleryAdapter.setMultiSelect(true);
            this.singlePick = false;
        } else if (this.action.equalsIgnoreCase("com.zalralix.sharephoto.ACTION_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            this.galleryGrid.setOnItemClickListener(this.singleSelectItemListener);
            this.galleryAdapter.setMultiSelect(false);
            this.singlePick = true;
        } else if (this.action.equalsIgnoreCase("com.zalralix.sharephoto.ACTION_CAMERA")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            this.galleryGrid.setOnItemClickListener(this.multiSelectItemListener);
            this.galleryAdapter.setMultiSelect(true);

            final Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // If no activity can handle the capture intent, no capture starts and the screen stays
            // in multi-select mode.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // Gives names like "JPEG_" plus the formatted time and an underscore, to which
                    // createTempFile adds its own unique part and ".jpg".
                    final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    final String imageFileName = "JPEG_" + timeStamp + "_";
                    final File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    photoFile = File.createTempFile(imageFileName, // prefix
                            ".jpg", // suffix
                            storageDir // directory
                    );
                    this.cameraPhotoUri = "file://" + photoFile.getAbsolutePath();
                } catch (final IOException ex) {
                    // If the file cannot be created no capture starts and cameraPhotoUri keeps its
                    // previous value.
                    photoFile = null;
                }
                if (photoFile != null) {
                    takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, 1);
                }
            }
            this.singlePick = false;
        }
        this.galleryGrid.setAdapter(this.galleryAdapter);

        // Multiple choice mode is applied only outside single pick.
        if (!this.singlePick) {
            this.galleryGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        }

        this.noMediaView = (ImageView) findViewById(R.id.imgNoMedia);

        this.sendButton = (Button) findViewById(R.id.btnGallerySend);
        this.sendButton.setOnClickListener(this.sendClickListener);

        this.photoCountView = (TextView) findViewById(R.id.photo_number);

        this.titleBar = findViewById(R.id.title_bar);

        this.buddyNumberView = (TextView) findViewById(R.id.buddy_number);

        if (!this.singlePick) {
            this.photoCountView.setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.VISIBLE);
            this.buddyNumberView.setVisibility(View.VISIBLE);
            this.buddyGrid = (GridView) findViewById(R.id.gridBuddy);
            this.buddyGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
            final ArrayList list = XmppManager.getInstance().getBuddyManager().getSortedBuddies();
            this.buddyAdapter = new GalleryBuddyAdapter(this, this, list);
            this.buddyGrid.setAdapter(this.buddyAdapter);

            // All buddies are placed in a single row, one column per buddy.
            this.buddyGrid.setNumColumns(this.buddyAdapter.getCount());
            logDebug("setNumColumns, =" + this.buddyAdapter.getCount());
            android.view.ViewGroup.LayoutParams layoutParams = this.buddyGrid.getLayoutParams();
            // Width fits that row exactly: n cells plus n-1 gaps, e.g. 4 buddies at 60px with 10px
            // spacing give 4*60 + 3*10 = 270px.
            layoutParams.width = this.buddyAdapter.getCount() * this.resources.getDimensionPixelOffset(R.dimen.custom_gallery_element_width)
                    + ((this.buddyAdapter.getCount() - 1) * this.resources.getDimensionPixelOffset(R.dimen.touch_popup_item_spacing));
            this.buddyGrid.setLayoutParams(layoutParams);
            this.buddyGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
                    CustomGalleryActivity.logDebug("onItemClick, position=" + position);
                    // The grid has already toggled the checked state by now, so the count and the
                    // send state both reflect this tap; notifyDataSetChanged redraws the selected
                    // icons.
                    CustomGalleryActivity.this.updateBuddyNumber();
                    CustomGalleryActivity.this.refreshSendButton();
                    CustomGalleryActivity.this.buddyAdapter.notifyDataSetChanged();
                }
            });
            // Initial state: no photos and no buddies checked, so send starts disabled and the
            // count shows 0.
            refreshSendButton();

            this.cancelButton = (Button) findViewById(R.id.btnGalleryCancel);
            this.cancelButton.setOnClickListener(this.cancelClickListener);
            updateBuddyNumber();
        } else {
            // Single pick returns on tap, so counters, title bar and buddy label are hidden and
            // buddyGrid is never set up.
            this.photoCountView.setVisibility(View.GONE);
            this.titleBar.setVisibility(View.GONE);
            this.buddyNumberView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate finished early for a missing action, so unregistering
        // is skipped then.
        if (this.mediaScanReceiver != null) {
            unregisterReceiver(this.mediaScanReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from the camera or other apps, by the same
        // post-to-handler pattern as the scan receiver.
        new Thread() {

            @Override
            public final void run() {
                Looper.prepare();
                CustomGalleryActivity.this.handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        CustomGalleryActivity.this.galleryAdapter.setPhotos(CustomGalleryActivity.this.queryImages());
                        if (CustomGalleryActivity.this.galleryAdapter.isEmpty()) {
                            CustomGalleryActivity.this.noMediaView.setVisibility(View.VISIBLE);
                        } else {
                            CustomGalleryActivity.this.noMediaView.setVisibility(View.GONE);
                        }
                    }
                });
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

}
