/*
 * Two public int constants, assigned once in a static initializer.
 */
package com.zalralix.res;

public final class DrawableIds {

	public static final int spinnerIcon;
	
	public static final int placeholderIcon;
	
	static {
		spinnerIcon = 2130837691;
		placeholderIcon = 2130837849;
	}
	
}
