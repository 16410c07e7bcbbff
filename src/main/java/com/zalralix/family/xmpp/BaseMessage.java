package com.zalralix.family.xmpp;

public class BaseMessage {

    /**
     * Bare JID of the sender, null for outgoing messages
     */
    public String from;

    /**
     * Receiver JID; for share messages a list of JIDs each followed by ";"
     */
    public String to;

    /**
     * 1 control packet, 3 share message
     */
    public int type;

    public BaseMessage(String from, String to, int type) {
        this.from = from;
        this.to = to;
        this.type = type;
    }

    @Override
    public String toString() {
        return "[from=" + from + "#to=" + to + "#type=" + type + "]";
    }
}
