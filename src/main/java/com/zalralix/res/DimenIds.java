/*
 * One int constant, which LoadingDialogs reads as a pixel-size dimension resource.
 */
package com.zalralix.res;

public final class DimenIds {
	
	public static final int loadingTextSize;
	
	static {
		loadingTextSize = 2131165213;
	}
	
}
