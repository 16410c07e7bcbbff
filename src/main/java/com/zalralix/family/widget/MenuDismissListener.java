/*
 * Click handler for the menu's presenter view; it closes the popup without reporting any item.
 */
package com.zalralix.family.widget;

import android.view.View;

final class MenuDismissListener implements View.OnClickListener {
	
	final GridMenu menu;
	
	MenuDismissListener(final GridMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(final View v) {
		this.menu.popup.dismiss();
	}
	
}
