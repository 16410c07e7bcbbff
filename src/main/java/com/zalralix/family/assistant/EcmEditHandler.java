/*
 * Receives messages through XmppManager while the edit screen is resumed; message 0 rechecks
 * whether the buddy is disabled, and other messages are ignored.
 */
package com.zalralix.family.assistant;

import android.os.Handler;
import android.os.Message;

final class EcmEditHandler extends Handler {
	final EcmEditActivity activity;

	EcmEditHandler(EcmEditActivity activity) {
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.activity.finishIfDisabled();
		}
	}
}
