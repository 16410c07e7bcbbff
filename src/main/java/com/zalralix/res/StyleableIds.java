/*
 * Two public int arrays, of six and one entries, filled once in a static initializer.
 */
package com.zalralix.res;

public final class StyleableIds {
	
	public static final int[] customAttrs;
	
	public static final int[] customAttrsDefault;
	
	static {
		customAttrs = new int[]{2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
		customAttrsDefault = new int[]{2130771968};
	}
	
}
