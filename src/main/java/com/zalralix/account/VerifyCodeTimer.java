/*
 * Process-wide three-minute countdown ticking once per second, created lazily through getInstance
 * and reporting to one static listener. isRunning tracks whether it runs and remainingMillis holds
 * the last tick value; both stop methods reset it to 180000, and only stopAndNotify also calls
 * onCountdownFinished.
 */
package com.zalralix.account;

import android.os.CountDownTimer;

public final class VerifyCodeTimer extends CountDownTimer {
	private static VerifyCodeTimer instance;
	private static TimerListener listener;
	
	public long remainingMillis = 180000;
	public boolean isIdle = true;
	public boolean isRunning = false;

	private VerifyCodeTimer() {
		super(180000, 1000);
		instance = this;
	}

	public synchronized static VerifyCodeTimer getInstance() {
		if (instance == null) {
			instance = new VerifyCodeTimer();
		}

		return instance;
	}

	// Use only when listener is needed
	public synchronized static VerifyCodeTimer getInstance(TimerListener l) {
		if (instance == null) {
			instance = new VerifyCodeTimer();
		}
		// Replaces any earlier listener, so only the last caller receives callbacks.
		listener = l;

		return instance;
	}

	public static void clearListener() {
		listener = null;
	}

	public final boolean isCountingDown() {
		return isRunning;
	}

	public final long getRemainingMillis() {
		return remainingMillis;
	}

	public final void startCountdown() {
		// Calling while running does not restart; it only repeats onCountdownStarted.
		if (!isRunning) {
			instance.start();
			isRunning = true;
			isIdle = false;

			if (listener != null) {
				listener.onCountdownStarted();
			}

		} else {
			if (listener != null) {
				listener.onCountdownStarted();
			}
		}
	}

	public final void stopCountdown() {
		if (isRunning) {
			instance.cancel();
			isRunning = false;
			isIdle = true;
		}
		remainingMillis = 180000; // Reset
	}

	public final void stopAndNotify() {
		if (isRunning) {
			instance.cancel();
			isRunning = false;
			isIdle = true;
		}
		if (listener != null) {
			listener.onCountdownFinished();
		}
		remainingMillis = 180000; // Reset
	}

	@Override
	public final void onFinish() {
		// remainingMillis is not reset here, so it keeps the last tick value until a stop method
		// runs.
		isIdle = true;
		isRunning = false;
		if (listener != null) {
			listener.onCountdownFinished();
		}
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		remainingMillis = millisUntilFinished;
		if (listener != null) {
			listener.onCountdownTick();
		}
	}
}
