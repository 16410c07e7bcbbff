/*
 * Callbacks VerifyCodeTimer sends on countdown start, on every tick and on finish.
 */
package com.zalralix.account;

public interface TimerListener {
	public void onCountdownStarted();
	public void onCountdownTick();
	public void onCountdownFinished();
}
