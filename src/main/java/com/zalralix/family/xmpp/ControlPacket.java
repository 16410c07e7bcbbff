package com.zalralix.family.xmpp;

public final class ControlPacket extends BaseMessage {
    /**
     * Kind of the packet, whether it is request or response
     */
    public int kind;

    /**
     * Primary function of the packet, for example ring sound or WIFI
     */
    public int command;

    /**
     * Second function of the packet, for example set or get 
     */
    public int option;

    /**
     * Optional extra information for {@link #option}
     */
    public String payload = "0000";

    /**
     * Control bit for a specific function
     */
    public int flag = 1;

    /**
     * Optional extra information for {@link #flag}
     */
    public String content = null;

    public ControlPacket(String to, int command, int option) {
        super(null, to, 1);
        this.kind = 1;//send request
        this.command = command;
        this.option = option;
    }

    public ControlPacket(String to, int command, int option, String payload) {
        super(null, to, 1);
        this.kind = 2;//send response
        this.command = command;
        this.option = option;
        this.payload = payload;
    }

    public ControlPacket(String from, String to, int kind, int command, int option, int flag, String content, String payload) {
        super(from, to, 1);
        this.kind = kind;
        this.command = command;
        this.option = option;
        this.flag = flag;
        this.content = content;
        this.payload = payload;
    }

    public ControlPacket(String to, int kind, int command, int flag, String content) {
        super(null, to, 1);
        this.kind = kind;
        this.command = command;
        this.option = 2;
        this.content = content;
        this.flag = flag;
    }

}
