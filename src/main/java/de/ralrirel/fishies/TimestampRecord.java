/*
 * Log entry holding a timestamp, a status byte, a type and text, with stream read/write and a
 * formatter that renders millisecond times as day/Mon/yy hh:mm.
 */
package de.ralrirel.fishies;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

public class TimestampRecord {

    public static String[] MONTH_NAMES = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public long timestamp;
    public byte status;
    public int type;
    public String text;

    /**
     * The field order must match writeTo exactly: long, byte, int, then a modified-UTF string.
     */
    public void readFrom(DataInputStream in) throws Exception {
        timestamp = in.readLong();
        status = in.readByte();
        type = in.readInt();
        text = in.readUTF();
    }

    public void writeTo(DataOutputStream out) throws Exception {
        out.writeLong(timestamp);
        out.writeByte(status);
        out.writeInt(type);
        out.writeUTF(text);
    }

    public static String formatTimestamp(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(ts));

        StringBuffer buffer = new StringBuffer();
        buffer.append(calendar.get(Calendar.DATE)).append("/");
        buffer.append(MONTH_NAMES[calendar.get(Calendar.MONTH)]).append("/");
        // substring(2) keeps the last two digits of a four-digit year.
        buffer.append(String.valueOf(calendar.get(Calendar.YEAR)).substring(2)).append(" ");
        // Adding 100 and dropping the first digit zero-pads to two places, e.g. hour 7 becomes
        // "107" and then "07".
        buffer.append(String.valueOf(100 + calendar.get(Calendar.HOUR_OF_DAY)).substring(1)).append(":");
        buffer.append(String.valueOf(100 + calendar.get(Calendar.MINUTE)).substring(1));
        return buffer.toString();
    }
        
}
