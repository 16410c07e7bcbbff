/*
 * Holds a snapshot of a remote device's status as strings, with assistStatus as the one int field.
 * String fields read "unKnown" until set, and the level fields read "0". copy returns an
 * independent holder with the same values, and toString renders every field for logging.
 */
package com.zalralix.family.assistant;

public final class RemoteStatus {
    public int assistStatus = 0; //助理状态
    public String batt = "unKnown";
    public String wifi = "unKnown";
    public String data = "unKnown";
    public String bluetooth = "unKnown";
    public String gps = "unKnown";
    
    public String silent = "unKnown";
    public String vibrate = "unKnown";
    
    public String autoBrightness = "unKnown";
    /**
     * Level fields default to "0" rather than "unKnown", so an unreported level looks the same as
     * a reported zero.
     */
    public String brightnessNum = "0";
    public String soundRingNotifyNum = "0";
    public String soundAlarmNum = "0";
    public String soundMediaNum = "0";
    public String soundCallNum = "0";
    
    /**
     * A field-by-field copy; sharing the String references is harmless because strings are
     * immutable, so later assignments on either object do not affect the other.
     */
    public RemoteStatus copy(){
        RemoteStatus s = new RemoteStatus();
        s.assistStatus = this.assistStatus;
        s.batt = this.batt;
        s.wifi = this.wifi;
        s.data = this.data;
        s.bluetooth = this.bluetooth;
        s.gps = this.gps;
        
        s.silent = this.silent;
        s.vibrate = this.vibrate;
        
        s.autoBrightness = this.autoBrightness;
        s.brightnessNum = this.brightnessNum;
        s.soundRingNotifyNum = this.soundRingNotifyNum;
        s.soundAlarmNum = this.soundAlarmNum;
        s.soundMediaNum = this.soundMediaNum;
        s.soundCallNum = this.soundCallNum;
        return s;
    }
    
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Fields are printed in a fixed order separated by "| ", with autoBrightness last, e.g.
        // "RemoteStatus[assistStatus:0| batt:unKnown| ... autoBrightness:unKnown ]".
        s.append("RemoteStatus[")
          .append("assistStatus:" + this.assistStatus + "| ")
          .append("batt:" + this.batt + "| ")
          .append("wifi:" + this.wifi + "| ")
          .append("data:" + this.data + "| ")
          .append("bluetooth:" + this.bluetooth + "| ")
          .append("gps:" + this.gps + "| ")
          
          .append("silent:" + this.silent + "| ")
          .append("vibrate:" + this.vibrate + "| ")
          
          .append("brightnessNum:" + this.brightnessNum + "| ")
          .append("soundRingNotifyNum:" + this.soundRingNotifyNum + "| ")
          .append("soundAlarmNum:" + this.soundAlarmNum + "| ")
          .append("soundMediaNum:" + this.soundMediaNum + "| ")
          .append("soundCallNum:" + this.soundCallNum + "| ")
          
          .append("autoBrightness:" + this.autoBrightness + " ")
          .append("]");
        return s.toString();
    }
   
}
