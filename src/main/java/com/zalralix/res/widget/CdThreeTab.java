/*
 * Builds a row of two or three radio-button tabs with icons and titles above a ViewPager, and
 * keeps the checked tab and the current page in step. The constructor reads the tab count, icon
 * arrays, titles, height and text size from XML attributes, inflates the layout and wires both
 * listeners. Swiping a page checks the matching button. The RadioGroup callback then moves the
 * pager without animation, stores selectedTab and calls refreshTabs, which recolors every tab's
 * text and swaps its top icon for the selected or normal one.
 */
package com.zalralix.res.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.zalralix.res.ColorIds;
import com.zalralix.res.LayoutIds;
import com.zalralix.res.StyleableIds;
import com.zalralix.res.ViewIds;

import java.util.ArrayList;

/**
 * 顶部tab控件，支持两个或三个tab，与ViewPager联动
 */
public class CdThreeTab extends RelativeLayout implements OnCheckedChangeListener 
{
    private RadioGroup radioGroup;
    RadioButton firstTab, secondTab, thirdTab;
    /**
     * Height in pixels from getDimension; stays 0 when the attribute is absent.
     */
    float tabHeight = 0;
    float tabTextSize = 0;
    /**
     * Boxed drawable resource IDs, indexed by tab position; each list needs an entry for every
     * visible tab.
     */
    ArrayList normalIcons, selectedIcons;
    ArrayList titles;
    /**
     * Only 2 hides the third tab; every other value keeps three tabs visible, but third-tab text
     * is set only when the value is exactly 3.
     */
    int tabCount;
    private ViewPager viewPager;
    /**
     * Index 0 to 2 of the highlighted tab; it is written only by onCheckedChanged and read by
     * refreshTabs.
     */
    int selectedTab = 0;
    private TabChangeListener listener;

    public CdThreeTab(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        context.getResources();
        //load custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.customAttrs);
        TypedValue value = new TypedValue();
        // Indexes 0 to 5 follow the order of the customAttrs array; each value is read before
        // recycle frees the TypedArray.
        if (a.getValue(1, value)) 
        {
            normalIcons = loadResourceIds(value.resourceId);
        }
        if (a.getValue(2, value)) 
        {
            selectedIcons = loadResourceIds(value.resourceId);
        }
        if (a.getValue(3, value)) 
        {
            titles = loadTitles(value.resourceId);
        }
        tabCount = a.getInteger(0, 3);
        tabHeight = a.getDimension(4, tabHeight);
        tabTextSize = a.getDimension(5, tabTextSize);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutIds.threeTab, this);  //加载TAB布局

        radioGroup = (RadioGroup) findViewById(ViewIds.tabGroup);
        firstTab = (RadioButton) findViewById(ViewIds.firstTab);
        secondTab = (RadioButton) findViewById(ViewIds.secondTab);
        thirdTab = (RadioButton) findViewById(ViewIds.thirdTab);
        // GONE removes the third button from the layout, so the first two share the row.
        if (tabCount == 2) 
            thirdTab.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(ViewIds.tabPager);
        // The limit counts pages kept on each side of the current one. With 3 tabs a limit of 2
        // keeps all pages alive even from page 0; with 2 tabs a limit of 1 is enough.
        if (tabCount == 2) 
        {
            viewPager.setOffscreenPageLimit(1);
        }else 
        {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setOnPageChangeListener(new OnPageChangeListener() 
        {
            public void onPageScrollStateChanged(int state) 
            {
               
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
            {
            }
            public void onPageSelected(int position) 
            {
                switch (position) 
                {
                case 0:
                    // setChecked makes the RadioGroup call onCheckedChanged, which updates
                    // selectedTab and the icons. Its setCurrentItem call targets the page already
                    // shown.
                    firstTab.setChecked(true);
                    break;
                case 1:
                    secondTab.setChecked(true);
                    break;
                case 2:
                    thirdTab.setChecked(true);
                    break;
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = radioGroup.getLayoutParams();
        // The cast truncates, so a height of 48.7px becomes 48.
        layoutParams.height = (int) tabHeight;
        radioGroup.setLayoutParams(layoutParams);
        // titles must already be loaded from attribute 3 and hold two entries, or three when
        // tabCount is 3.
        firstTab.setText((CharSequence) titles.get(0));
        secondTab.setText((CharSequence) titles.get(1));
        // COMPLEX_UNIT_PX is used because getDimension has already converted the size to pixels.
        firstTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        secondTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);  
        if (tabCount == 3) 
        {
            thirdTab.setText((CharSequence) titles.get(2));
            thirdTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }
        // Applies the initial state with selectedTab 0 before the user touches anything.
        refreshTabs();
    }

    //将数组资源中各项的资源ID读入ArrayList
    private ArrayList loadResourceIds(int stringArrayId) 
    {
        // peekValue returns each item's raw TypedValue, so an item that references a drawable
        // yields that drawable's resource ID.
        TypedArray ids = getContext().getResources().obtainTypedArray(stringArrayId);
        int size = ids.length();
        ArrayList arr = new ArrayList(size);
        for (int i = 0; i < size; i++) 
        {
            arr.add(ids.peekValue(i).resourceId);
        }
        ids.recycle();
        return arr;
    }
    
    //刷新三个tab的图标和文字颜色选择状态
    private void refreshTabs() 
    {
        // Unselected tabs use colorText and the selected tab uses colorDivider.
        int black=getResources().getColor(ColorIds.colorText);
        int blue = getResources().getColor(ColorIds.colorDivider);
        // Example with three tabs and selectedTab 1: the first tab gets normalIcons[0], the second
        // gets selectedIcons[1], and the third gets normalIcons[2]. The icon is placed in the top
        // slot, above the text.
        switch (selectedTab) 
        {
        case 0:
            firstTab.setTextColor(blue);
            secondTab.setTextColor(black);
            if (tabCount == 3)
                thirdTab.setTextColor(black);
            firstTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) selectedIcons.get(0), 0, 0);
            secondTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(1), 0, 0);
            if (tabCount == 3)
                thirdTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(2), 0, 0);
            break;
        case 1:
            firstTab.setTextColor(black);
            secondTab.setTextColor(blue);
            if (tabCount == 3)
            	thirdTab.setTextColor(black);
            firstTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(0), 0, 0);
            secondTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) selectedIcons.get(1), 0, 0);
            if (tabCount == 3)
                thirdTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(2), 0, 0);
            break;
        case 2:
            firstTab.setTextColor(black);
            secondTab.setTextColor(black);
            if (tabCount == 3)
            	thirdTab.setTextColor(blue);
            firstTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(0), 0, 0);
            secondTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) normalIcons.get(1), 0, 0);
            if (tabCount == 3)
                thirdTab.setCompoundDrawablesWithIntrinsicBounds(0, (Integer) selectedIcons.get(2), 0, 0);
            break;
        }
    }

    //根据资源ID将string 读到ArrayList
    private ArrayList loadTitles(int stringArrayId) 
    {
        TypedArray ops = getContext().getResources().obtainTypedArray(stringArrayId);
        int size = ops.length();
        ArrayList arr = new ArrayList(size);
        for (int i = 0; i < size; i++) 
        {
            // getString resolves each item to text; it returns null for an item that is not a
            // string.
            arr.add(ops.getString(i));
        }
        ops.recycle();
        return arr;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) 
    {
        // When the group is cleared, checkedId is View.NO_ID and no tab matches, so selectedTab
        // keeps its old value.
        View checkedView = findViewById(checkedId);
        if (checkedView == firstTab) 
        {
            // false switches pages without the scroll animation.
            viewPager.setCurrentItem(0,false);
            selectedTab = 0;
        }else if (checkedView == secondTab) 
        {
            viewPager.setCurrentItem(1,false);
            selectedTab = 1;
        }else if (checkedView == thirdTab) 
        {
            viewPager.setCurrentItem(2,false);
            selectedTab = 2;
        }
        refreshTabs();
        if (listener != null)  
        {
            TabChangeListener current = listener;
        }
    }

}
