/*
 * Popup touch interceptor that dismisses the menu on ACTION_OUTSIDE touches.
 */
package com.zalralix.family.widget;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {

    final GridMenu menu;

    MenuTouchListener(final GridMenu menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        final boolean isTouchOutside = event.getAction() == MotionEvent.ACTION_OUTSIDE;

        if (isTouchOutside) {
            this.menu.popup.dismiss();
        }

        // Only outside touches are consumed; returning false lets every other event reach the
        // popup's views as usual.
        return isTouchOutside;
    }

}
