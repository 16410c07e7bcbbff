package com.zalralix.family.guide;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public final class GuidePagerAdapter extends PagerAdapter
{

    public GuidePagerAdapter(ArrayList arraylist)
    {
        pages = arraylist;
    }

    public final void destroyItem(View view, int i, Object obj)
    {
        ((ViewPager)view).removeView((View)pages.get(i));
    }

    public final int getCount()
    {
        if (pages != null)
            return pages.size();
        else
            return 0;
    }

    public final Object instantiateItem(View view, int i)
    {
        ((ViewPager)view).addView((View)pages.get(i), 0);
        return pages.get(i);
    }

    public final boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }

    private ArrayList pages;
}
