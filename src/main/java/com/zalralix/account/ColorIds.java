/*
 * Holds one int constant, set once in a static initializer block.
 */
package com.zalralix.account;

public final class ColorIds {
	
	public static final int value;
	
	static {
		value = 2131165243;
	}
}
