/*
 * Four public int constants, set once in a static initializer and never reassigned.
 */
package com.zalralix.res;

public final class ColorIds {

	public static final int colorPrimary;

	public static final int colorAccent;

	public static final int colorDivider;
	
	public static final int colorText;
	
	static {
		colorPrimary = 2131099651;
		colorAccent = 2131099652;
		colorDivider = 2131099656;
		colorText = 2131099655;
	}
	
}
