/*
 * Holds one outgoing share message, whose receiver string may list several addresses separated by
 * semicolons, with the share target as a Uri.
 */
package com.zalralix.family.xmpp;

import android.net.Uri;

public final class ShareMessage extends BaseMessage {

    public int id;

    public int sequence;

    public long timestamp;

    public String pin;

    public int mode;

    public String extra;
    
    public Uri uri;

    public ShareMessage(String from, String to, int id, int sequence, String extra, Uri uri) {
        // Passes the sender, the receiver string and the fixed message type 3 to BaseMessage
        // before the share fields are filled in.
        super(from, to, 3);
        this.pin = "0000";
        this.id = id;
        this.mode = 2;
        this.sequence = sequence;
        this.timestamp = 0;
        this.extra = null;
        this.uri = null;
        this.extra = extra;
        this.uri = uri;
    }
}
