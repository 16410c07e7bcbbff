/*
 * Lets the back key stop an import: releasing it marks the owning task cancelled and cancels the
 * progress dialog. Every other key event is left unhandled.
 */
package com.zalralix.family.assistant.contacts;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ImportKeyListener implements DialogInterface.OnKeyListener {
    
    final ImportContactsTask owner;
    
    ImportKeyListener(final ImportContactsTask task) {
        this.owner = task;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        boolean handled = true;
        // Only a completed, non-cancelled back-key release counts; the press itself and any other
        // key return false.
        if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP || keyEvent.isCanceled()) {
            handled = false;
        }
        else {
            this.owner.cancelled = true;
            dialogInterface.cancel();
        }
        return handled;
    }
}
