package com.zalralix.family.provider;

public class RecordBase {

    public long id;

    public long date;

    public int direction;

    public int type;

    public String storagePath;

    public int transferStatus;

    public String packetId;

    public String receiptStatus;

    public boolean read;

    public String title;

    public String content;

    public String extra;
}
