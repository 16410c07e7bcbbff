package com.zalralix.cache;

import android.content.Context;
import android.util.DisplayMetrics;

public final class CacheInitializer
{
    public static int screenWidth;
    public static int screenHeight;
    private static int statusBarHeight;

    public CacheInitializer()
    {
    }

    public static void init(Context context)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
    }

    public static int getStatusBarHeight()
    {
        return statusBarHeight;
    }
}
