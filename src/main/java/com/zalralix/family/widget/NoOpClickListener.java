/*
 * Dialog button handler whose onClick does nothing at all.
 */
package com.zalralix.family.widget;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
	}
	
}
