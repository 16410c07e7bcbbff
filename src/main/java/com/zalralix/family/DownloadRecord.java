package com.zalralix.family;

final class DownloadRecord {
    final DownloadMonitor monitor;
    
    public String  url;
    
    public String fileName;
    
    public String mimeType;
    
    public long timestamp;
    
    public boolean handled;
    
    public String title;

    public String path;
    
    
    public DownloadRecord(DownloadMonitor monitor, String url,String fileName,String mimeType,long timestamp){
    		this.monitor = monitor;
    		handled = false;
    		title = null;
    		path = null;
    		this.url = url;
    		this.fileName = fileName;
    		this.mimeType = mimeType;	
    		this.timestamp = timestamp;
    }
    
}
