package com.zalralix.family.assistant.contacts;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ImportKeyListener implements DialogInterface.OnKeyListener {
    
    final ImportContactsTask owner;
    
    ImportKeyListener(final ImportContactsTask contactSendTask) {
        this.owner = contactSendTask;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        boolean b = true;
        if (n != 4 || keyEvent.getAction() != 1 || keyEvent.isCanceled()) {
            b = false;
        }
        else {
            this.owner.cancelled = true;
            dialogInterface.cancel();
        }
        return b;
    }
}
