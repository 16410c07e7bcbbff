package com.zalralix.family.assistant;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

public final class MobileDataUtil {
	/**
	 * Returns 1 if mobile data is on, 0 if it is off, and -1 when the hidden method can't be
	 * looked up or invoked.
	 */
	public static int getMobileDataState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
			// get the setting for "mobile data" 
			Method m = cm.getClass().getMethod("getMobileDataEnabled"); 
			boolean ret = (Boolean)m.invoke(cm);
			return ret ? 1 : 0; 
			}
        catch(Exception e)  
			{ 
			 e.printStackTrace();
				  return -1;
			} 
	}
}
