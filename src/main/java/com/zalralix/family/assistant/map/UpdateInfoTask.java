/*
 * Fetches the latest MKOLUpdateElement for one city off the main thread and applies it to the
 * settings screen. An unfinished package updates only its own row in place, while a finished one
 * makes the screen reload the local list.
 */
package com.zalralix.family.assistant.map;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

final class UpdateInfoTask extends AsyncTask {
    final OfflineMapSettings settings;
    /**
     * Set in doInBackground and read in onPostExecute to find the row to replace.
     */
    private int cityId = -1;

    UpdateInfoTask(OfflineMapSettings settings) {
        this.settings = settings;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // params[0] must be the city id as an Integer.
        Object offlineInfo = settings.app.offlineMap.getUpdateInfo(((Integer) params[0]).intValue());
        cityId = ((Integer) params[0]).intValue();
        return offlineInfo;
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
    }

    @Override
    protected final void onPostExecute(Object mkolUpdateElement) {
        MKOLUpdateElement offlineInfo = (MKOLUpdateElement) mkolUpdateElement;
        // A null result leaves the list untouched.
        if (offlineInfo != null) {
            if (offlineInfo.ratio != 100) { //现在下载该城市，保持expend的状态，返回item对象，更新该item
                for (int i = 0; i < settings.localItems.size(); i++) {
                    // Headers are checked first because they have no element to compare.
                    if (!((OfflineMapEntry) settings.localItems.get(i)).isGroupHeader && ((OfflineMapEntry) settings.localItems.get(i)).getElement().cityID == cityId) { //不是地区的标头
                        boolean expanded = ((OfflineMapEntry) settings.localItems.get(i)).isExpanded();
                        settings.localItems.remove(i);
                        // The replacement keeps the old entry's expanded flag so an open row stays
                        // open.
                        settings.localItems.add(i, new OfflineMapEntry(offlineInfo, expanded)); //更新当前item对象
                        break;
                    }
                }
                ((ArrayAdapter) settings.localAdapter).notifyDataSetChanged();
                return;
            }
            // At 100 percent, settings.loadLocalMaps is called instead of patching a single row.
            settings.loadLocalMaps();
        }
    }

    @Override
    protected final void onPreExecute() {
    }
}
