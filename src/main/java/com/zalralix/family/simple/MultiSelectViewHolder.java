package com.zalralix.family.simple;

import android.widget.ImageView;
import android.widget.TextView;

final class MultiSelectViewHolder {
    
	final SContactsMultiSlectActivity activity;
	
	MultiSelectViewHolder(SContactsMultiSlectActivity activity){
		this.activity=activity;
	}
	
    TextView nameNumber;
    
    ImageView photo;
    
    ImageView checkBox;
    
}
