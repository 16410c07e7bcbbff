/*
 * Holds one transfer entry for a record table as public mutable fields, with extra members
 * inherited from RecordBase. The constructor sets each field it assigns to zero, false or an empty
 * string, so toString never prints null for them. toString writes the fields as name=value pairs
 * separated by "#" inside square brackets.
 */
package com.zalralix.family.provider;

import java.io.Serializable;

public final class TransferRecord extends RecordBase
    implements Serializable
{

    /**
     * Strings start empty rather than null, so a freshly built record can be printed or stored
     * before it is filled in.
     */
    public TransferRecord()
    {
        id = 0L;
        assistFrom = "";
        assistTo = "";
        direction = 0;
        mimeType = 0;
        type = 0;
        payLoad = "";
        downloadId = 0L;
        wifiOnly = false;
        storagePath = "";
        date = 0L;
        transferStatus = 0;
        packetId = "";
        receiptStatus = "";
        read = false;
        touchNumber = "";
    }

    /**
     * A fresh record prints as
     * "[_ID=0#from=#to=#direction=0#mimeType=0#type=0#payLoad=#downloadId=0#isWifiOnly=false#storagePath=#date=0#transferStatus=0#packetid=#receipt=#isRead=false#touchNumer=]".
     * The labels differ from the field names in places, so search logs by label.
     */
    public final String toString()
    {
        StringBuffer stringbuffer = new StringBuffer("[");
        stringbuffer.append("_ID=").append(id).append("#");
        stringbuffer.append("from=").append(assistFrom).append("#");
        stringbuffer.append("to=").append(assistTo).append("#");
        stringbuffer.append("direction=").append(direction).append("#");
        stringbuffer.append("mimeType=").append(mimeType).append("#");
        stringbuffer.append("type=").append(type).append("#");
        stringbuffer.append("payLoad=").append(payLoad).append("#");
        stringbuffer.append("downloadId=").append(downloadId).append("#");
        stringbuffer.append("isWifiOnly=").append(wifiOnly).append("#");
        stringbuffer.append("storagePath=").append(storagePath).append("#");
        stringbuffer.append("date=").append(date).append("#");
        stringbuffer.append("transferStatus=").append(transferStatus).append("#");
        stringbuffer.append("packetid=").append(packetId).append("#");
        stringbuffer.append("receipt=").append(receiptStatus).append("#");
        stringbuffer.append("isRead=").append(read).append("#");
        // The last pair has no "#" after it, so splitting the inner text on "#" yields exactly
        // sixteen pairs.
        stringbuffer.append("touchNumer=").append(touchNumber);
        stringbuffer.append("]");
        return stringbuffer.toString();
    }

    public String assistFrom;
    public String assistTo;
    public long downloadId;
    public int mimeType;
    public String payLoad;
    public String touchNumber;
    public boolean wifiOnly;
}
