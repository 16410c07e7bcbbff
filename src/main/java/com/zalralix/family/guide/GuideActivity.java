/*
 * Shows a paged first-run guide with one page per layout in guideLayouts and a row of dots that
 * marks the current page. onCreate picks a branded or plain layout, wires the pager and buttons,
 * and then initPages fills the pages, sets the adapter and calls initDots. Page changes move the
 * disabled dot, show the start button only on the last page, and hide or show the skip text. Skip
 * and start both mark the guide as shown, open LauncherActivity with an actionPath extra and
 * finish.
 */
package com.zalralix.family.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.account.AppPreferences;
import com.zalralix.family.app.LauncherActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity
    implements android.support.v4.view.ViewPager.OnPageChangeListener, android.view.View.OnClickListener
{

    /**
     * TAG and logEnabled are set here because they are instance fields used by onPageSelected's
     * debug logging.
     */
    public GuideActivity()
    {
        TAG = GuideActivity.class.getSimpleName();
        logEnabled = true;
    }

    /**
     * Expects ll_point to have at least one child per guide layout; dot i gets tag i. An enabled
     * dot is an inactive page, and the disabled dot is the current one.
     */
    private void initDots()
    {
        LinearLayout linearlayout = (LinearLayout)findViewById(R.id.ll_point);
        dots = new ImageView[guideLayouts.length];
        for (int i = 0; i < dots.length; i++)
        {
            dots[i] = (ImageView)linearlayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(Integer.valueOf(i));
        }

        currentDot = 0;
        dots[currentDot].setEnabled(false);
    }

    /**
     * Each guide layout is inflated into its own view and added to pages before the adapter is
     * set, so the pager sees the full count when it first asks.
     */
    private void initPages()
    {
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < guideLayouts.length; i++)
        {
            View view = new View(this);
            view.setLayoutParams(layoutparams);
            view = View.inflate(this, guideLayouts[i], null);
            pages.add(view);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Dots are set up last, after the pager is wired, and start at page 0.
        initDots();
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        // Tells the application handler with message 5 once the back press has been handled.
        FamilyApplication.getInstance().handler.sendEmptyMessage(5);
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
        default:
            return;

        case R.id.tv_skip: 
        case R.id.btn_start: 
            // The guide is marked as shown before launching, so the preference is saved even
            // though this activity finishes right after.
            AppPreferences.setAppGuideShown();
            Intent intent = new Intent();
            intent.setClass(this, LauncherActivity.class);
            // The extra tells LauncherActivity that it was opened from this guide.
            intent.putExtra("actionPath", GuideActivity.class.getSimpleName());
            startActivity(intent);
            finish();
            break;
        }
    }

    /**
     * The layout must contain viewpager, tv_skip, btn_start and ll_point, because each is looked
     * up and used without a null check.
     */
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!FamilyApplication.isZalralixBrand)
            setContentView(R.layout.activity_guide);
        else
            setContentView(R.layout.s_activity_guide);
        pages = new ArrayList();
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        pagerAdapter = new GuidePagerAdapter(pages);
        skipView = (TextView)findViewById(R.id.tv_skip);
        startButton = (Button)findViewById(R.id.btn_start);
        skipView.setVisibility(View.VISIBLE);
        startButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        initPages();
    }

    /**
     * Brings the skip text back whenever scrolling settles on any page but the last;
     * onPageSelected hides it on every selection.
     */
    public void onPageScrollStateChanged(int state)
    {
        if (skipView != null && viewPager != null && viewPager.getCurrentItem() < guideLayouts.length - 1)
            skipView.setVisibility(View.VISIBLE);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * For a move from page 0 to page 2 of 3: dots[2] is disabled, dots[0] is enabled, the start
     * button appears because 2 is the last index, and currentDot becomes 2. An out-of-range or
     * repeated position changes only the skip text.
     */
    public void onPageSelected(int position)
    {
        skipView.setVisibility(View.GONE);
        if (position < 0 || position > guideLayouts.length - 1 || currentDot == position)
        {
            if (logEnabled && FamilyApplication.isDebug)
                Log.e(TAG, "setCurDot return called");
        } else
        {
            dots[position].setEnabled(false);
            dots[currentDot].setEnabled(true);
            if (position == guideLayouts.length - 1)
                startButton.setVisibility(View.VISIBLE);
            else
                startButton.setVisibility(View.GONE);
            currentDot = position;
        }
    }

    /**
     * The number of entries sets the page count, the dot count and the last index used to show the
     * start button.
     */
    private static int guideLayouts[] = {
        R.layout.app_guide_1, R.layout.app_guide_2, R.layout.app_guide_3
    };
    private String TAG;
    private int currentDot;
    private ImageView dots[];
    private boolean logEnabled;
    private GuidePagerAdapter pagerAdapter;
    private ArrayList pages;
    private TextView skipView;
    private Button startButton;
    private ViewPager viewPager;

}
