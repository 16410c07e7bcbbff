/*
 * Holds one int constant, assigned once in a static initializer.
 */
package com.zalralix.account;

public final class StringIds {

	public static final int value;
	
	static {
		value = 2131099681;
	}
}
