package com.zalralix.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zalralix.family.assistant.AssistHomeFragment;
import com.zalralix.family.favorite.FavoriteFragment;
import com.zalralix.family.gallery.GalleryFragment;
import com.zalralix.family.provider.CommunicationRecords;
import com.zalralix.family.settings.MyProfileFragment;
import com.zalralix.family.xmpp.XmppManager;
import com.zalralix.res.ViewIds;

/**
 * 主界面：三个tab页（协助/相册/我，品牌机为 相册/收藏/我）
 */
public class MainActivity extends XmppBaseActivity implements View.OnClickListener {

    public static final String targetTabExtra = "target_tab";

    /** 相册页可见时为true：新收到的照片直接标为已读，不发通知 */
    public static boolean galleryVisible = false;

    private ViewPager viewPager;
    private GalleryFragment galleryFragment;
    private Fragment[] pages;
    private int galleryPage;
    private boolean resumed = false;

    private View galleryActions;
    private ImageView galleryModeIcon;

    private static void log(String msg) {
        if (FamilyApplication.isDebug) {
            Log.d("MainActivity", msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        galleryFragment = new GalleryFragment();
        if (FamilyApplication.isZalralixBrand) {
            setContentView(R.layout.s_activity_main);
            pages = new Fragment[] { galleryFragment, new FavoriteFragment(), new MyProfileFragment() };
            galleryPage = 0;
        } else {
            setContentView(R.layout.activity_main);
            pages = new Fragment[] { new AssistHomeFragment(), galleryFragment, new MyProfileFragment() };
            galleryPage = 1;
        }

        galleryActions = findViewById(R.id.galleryActions);
        galleryModeIcon = (ImageView) findViewById(R.id.galleryModeIcon);
        galleryModeIcon.setOnClickListener(this);
        findViewById(R.id.galleryShareIcon).setOnClickListener(this);
        findViewById(R.id.galleryTouchIcon).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(ViewIds.tabPager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // this listener replaces CdThreeTab's own, so keep its tab buttons in step
                checkTab(position);
                onPageShown(position);
            }
        });
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        int tab = intent.getIntExtra(targetTabExtra, viewPager.getCurrentItem());
        if (tab < 0 || tab >= pages.length) {
            tab = 0;
        }
        log("showTab " + tab);
        checkTab(tab);
        viewPager.setCurrentItem(tab, false);
        onPageShown(tab);
    }

    private void checkTab(int position) {
        int[] tabIds = { ViewIds.firstTab, ViewIds.secondTab, ViewIds.thirdTab };
        ((RadioButton) findViewById(tabIds[position])).setChecked(true);
    }

    final void onPageShown(int position) {
        boolean galleryShown = position == galleryPage;
        galleryActions.setVisibility(galleryShown ? View.VISIBLE : View.GONE);
        galleryVisible = galleryShown && resumed;
        if (galleryVisible) {
            NotificationHelper.getInstance().cancelGalleryNotification();
            CommunicationRecords.clearUnreadPhotosFlag();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.galleryModeIcon:
            galleryFragment.onActionClick(1, v);
            break;
        case R.id.galleryShareIcon:
            galleryFragment.onActionClick(2, v);
            break;
        case R.id.galleryTouchIcon:
            galleryFragment.onActionClick(3, v);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 2) {
            galleryFragment.handlePickResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onXmppEvent(int msgType) {
        log("onXmppEvent " + msgType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (XmppManager.getConnectionState() != 4 && FamilyApplication.networkType != 0) {
            log("onResume connect");
            XmppManager.connect();
        }
        onPageShown(viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        galleryVisible = false;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    private final class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // after a restore the fragment manager hands back its own page, not the one made in onCreate
            pages[position] = (Fragment) super.instantiateItem(container, position);
            if (position == galleryPage) {
                galleryFragment = (GalleryFragment) pages[position];
            }
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
