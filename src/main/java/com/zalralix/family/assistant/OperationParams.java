package com.zalralix.family.assistant;

/**
 * Shared state for one operation. message and resultCode are rewritten before each report.
 */
public final class OperationParams {
	public String userId;
	public String message;
	public String resultCode;
	final WifiOperation owner;
	
	public OperationParams(WifiOperation owner) {
		this.owner = owner;
	}
}
