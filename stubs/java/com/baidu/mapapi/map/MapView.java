// Stand-in for the Baidu map SDK's MapView (renderer not rebuilt): a plain view holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final BaiduMap getMap() {
        return map;
    }

    public final void onResume() {
        setVisibility(VISIBLE);
    }

    public final void onPause() {
        setVisibility(INVISIBLE);
    }

    public final void onDestroy() {
        removeAllViews();
    }
}
