/*
 * Builds the activity's upgradeInfos list on a background thread, then refreshes the activity's
 * adapter on the main thread.
 */
package com.zalralix.family.upgrade;

import android.os.AsyncTask;

final class AppLoadTask extends AsyncTask<Object, Void, Void> {
    final AppManageActivity activity;
    
    AppLoadTask(AppManageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected void onPreExecute() {
    }

    private Void loadAppList() {
        try {
            // A failure only prints its stack trace, so onPostExecute still refreshes the adapter
            // with whatever list was there before.
            activity.upgradeInfos = UpgradeHelper.buildDefaultAppInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object... params) {
        return loadAppList();
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.adapter.notifyDataSetChanged();
        super.onPostExecute(result);
    }
}
