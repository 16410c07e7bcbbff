package com.zalralix.family;

final class DownloadRecord {
    final DownloadMonitor monitor;
    
    public String  downloadURL;
    
    public String fileName;
    
    public String sender;
    
    public long date;

    public boolean isShare;
    
    public boolean handled;
    
    public String title;

    public String path;
    
    
    public DownloadRecord(DownloadMonitor monitor, String downloadURL,String fileName,String sender,long date){
    		this.monitor = monitor;
    		handled = false;
    		title = null;
    		path = null;
    		this.downloadURL = downloadURL;
    		this.fileName = fileName;
    		this.sender = sender;	
    		this.date = date;
    }
    
}
