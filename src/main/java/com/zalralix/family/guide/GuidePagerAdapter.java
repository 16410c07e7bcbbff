/*
 * Supplies a ViewPager with prebuilt views from a list that the caller shares and fills. Each page
 * object is the view itself, so views are added to the container when created and removed when
 * destroyed, and isViewFromObject compares by identity. A null list gives a count of zero.
 */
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

    /**
     * Removes the view stored at this position, which is the same object instantiateItem returned.
     */
    public final void destroyItem(View container, int position, Object object)
    {
        ((ViewPager)container).removeView((View)pages.get(position));
    }

    public final int getCount()
    {
        if (pages != null)
            return pages.size();
        else
            return 0;
    }

    /**
     * The view is inserted at child index 0 of the pager and returned as the page's key object.
     */
    public final Object instantiateItem(View container, int position)
    {
        ((ViewPager)container).addView((View)pages.get(position), 0);
        return pages.get(position);
    }

    /**
     * Matches only when the key is the very view object, which holds because the views themselves
     * serve as keys.
     */
    public final boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }

    private ArrayList pages;
}
