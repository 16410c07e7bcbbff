/*
 * Holds two int constants, both set in a static initializer.
 */
package com.zalralix.account;

public final class DrawableIds {

	public static final int icon;
	public static final int iconAlt;
	
	static {
		icon = 2130837659;
		iconAlt = 2130838009;
	}
}
