/*
 * Holds three int constants, each assigned once in a static initializer.
 */
package com.zalralix.account;

public final class ViewIds {
	public static final int primary;
	public static final int secondary;
	public static final int tertiary;
	
	static {
		primary = 2131296271;
		secondary = 2131296257;
		tertiary = 2131296261;
	}
}
