/*
 * Per-cell click handler that passes the item at its bound position to the menu's listener, if one
 * is set, and then dismisses the popup either way.
 */
package com.zalralix.family.widget;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    final GridMenu menu;

    private int position;

    public MenuItemClickListener(final GridMenu menu, final int position) {
        this.menu = menu;
        this.position = position;
    }

    @Override
    public final void onClick(final View v) {
        if (this.menu.listener != null) {
            this.menu.listener.onItemClick((MenuItem) this.menu.items.get(this.position));
        }

        this.menu.popup.dismiss();
    }

}
