/*
 * Holds one int constant, which LoadingDialogs loads as an animation.
 */
package com.zalralix.res;

public final class AnimIds {
	
	public static final int loadingAnim;
	
	static {
		loadingAnim = 2130968576;
	}
	
}
