package com.zalralix.family.simple;

import android.widget.ImageView;
import android.widget.TextView;

final class SelectViewHolder {
	  
	final SContactsSelectActivity activity;
	
	SelectViewHolder(SContactsSelectActivity activity){
		this.activity=activity;
	}
	
    TextView nameNumber;
    
    ImageView photo;
    
    ImageView checkBox;
}
