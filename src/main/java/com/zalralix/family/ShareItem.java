package com.zalralix.family;

import android.net.Uri;

final class ShareItem {

    final ShareActivity activity;
    
    Uri uri;
    
    int mode;
    
    public ShareItem(ShareActivity activity,Uri imageUri, int resizeMode) {
        this.activity =activity; 
        uri = imageUri;
        mode = resizeMode;
    }
}
