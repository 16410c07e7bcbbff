/*
 * Two public final int constants, set in a static initializer.
 */
package com.zalralix.res;

public final class MiscIds {

	public static final int dialogPanel;

	public static final int dialogPanelAlt;
	
	static {
		dialogPanel = 2131230730;
		dialogPanelAlt = 2131230731;
	}
	
}
