// Stand-in for the Baidu map SDK's BaiduMap (map controller; keeps the map's centre, no tile renderer).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class BaiduMap {
    private final MapView mapView;
    LatLng center;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        if (update == null || update.target == null) {
            return;
        }
        center = update.target;
        mapView.setContentDescription(center.latitude + "," + center.longitude);
        mapView.invalidate();
    }
}
