package com.zalralix.family;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalralix.family.provider.CommunicationRecords;

final class DownloadHandler extends Handler {
    final DownloadMonitor monitor;

    public DownloadHandler(DownloadMonitor downloadMonitor,Looper looper) {
        super(looper);
        monitor = downloadMonitor;
    }

    @Override
    public final void handleMessage(Message msg) {
        
        switch (msg.what) {
        
            case 1:
                monitor.processPendingDownloads();
                break;
                
            case 2:
                monitor.checkDownloadStatus();
                break;

            case 3:
                Long id = (Long) msg.obj;
                DownloadMonitor.log("DOWNLOAD_COMPLETE, id=" + id);
                if (monitor.pendingIds.contains(id)) {
                    monitor.pendingIds.remove(id);
                    Uri uri = monitor.downloadManager.getUriForDownloadedFile(id);
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
                    Cursor cursor = monitor.downloadManager.query(query);
                    if(cursor != null && cursor.moveToFirst()){
                        String descrip = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
                    
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)); 
                        DownloadMonitor.log("DOWNLOAD_COMPLETE, status=" +status);
                    
                        if(status == DownloadManager.STATUS_FAILED && (descrip == null || !descrip.equals("FamilyShare"))){
                            CommunicationRecords.updateDownloadResult(id.longValue(), 3, null);
                        }
                        if((descrip != null && descrip.equals("FamilyShare")) || uri == null){
                            cursor.close();
                            break;
                        }
                        if(status == DownloadManager.STATUS_SUCCESSFUL){
                            CommunicationRecords.updateDownloadResult(id.longValue(), 
                                    2, uri.getLastPathSegment());
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            
            case 4:
                DownloadRecord record = (DownloadRecord) msg.obj;
                monitor.startDownloadRecord(record);
                break;
        }
        
    }

    
}
