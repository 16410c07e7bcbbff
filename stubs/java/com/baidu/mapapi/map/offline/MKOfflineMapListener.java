// Stand-in for the Baidu map SDK's MKOfflineMapListener (type 0 = download progress, state = city id; 6 = new offline data, state = count).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
