package com.zalralix.family.assistant;

import android.os.SystemClock;
import android.util.Log;

import com.zalralix.family.FamilyApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {

    private long clockOffset;  
    private long lastRealtime;
    private long roundTripDelay;

    // reads a big-endian unsigned 32-bit value
    private static long readNtpInt(byte[] buffer, int offset)
    {
        // Java bytes are signed, so each one is mapped back to 0..255. For example, byte -1
        // becomes 0x7f + 128 = 255.
        int high = buffer[offset];
        int middle = buffer[offset + 1];
        int low = buffer[offset + 2];
        int lowest = buffer[offset + 3];
        return ((long)((high & 0x80) == 0x80 ? (high & 0x7f) + 128 : high) << 24)
                  +  ((long)((middle & 0x80) == 0x80 ? (middle & 0x7f) + 128 : middle) << 16)
                  +  ((long)((low & 0x80) == 0x80 ? (low & 0x7f) + 128 : low) << 8)
                  +  ((lowest & 0x80) == 0x80 ? (lowest & 0x7f) + 128 : lowest);
    }

    // converts an NTP timestamp (seconds since 1900 plus fraction) to Java milliseconds
    private static long readNtpTimestamp(byte[] buffer, int offset)
    {
        // The fraction is scaled from units of 1/2^32 s to ms. For example, 0x80000000 gives 500.
        return (readNtpInt(buffer, offset) - 0x83aa7e80L) * 1000 + ((readNtpInt(buffer, offset + 4) * 1000) / 0x100000000L);
    }

    public final boolean requestTime(String host)
    {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // If the server stays silent, receive throws after 20 s and the method returns false.
            socket.setSoTimeout(20000);
            InetAddress address = InetAddress.getByName(host);
            byte buffer[] = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // This is the header byte of a client request. The rest of the 48 bytes stays zero
            // apart from the transmit time.
            buffer[0] = (byte)27;
            long requestTimeMillis = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            buffer[40] = (byte)(int)((requestTimeMillis / 1000L + 0x83aa7e80L) >> 24);
            buffer[41] = (byte)(int)((requestTimeMillis / 1000L + 0x83aa7e80L) >> 16);
            buffer[42] = (byte)(int)((requestTimeMillis / 1000L + 0x83aa7e80L) >> 8);
            buffer[43] = (byte)(int)((requestTimeMillis / 1000L + 0x83aa7e80L) >> 0);
            // The milliseconds within the second are scaled to units of 1/2^32. For example, 500
            // ms gives 0x80000000. Only the upper three bytes are sent.
            long fraction = ((requestTimeMillis - requestTimeMillis / 1000L * 1000L) * 0x100000000L) / 1000L;
            buffer[44] = (byte)(int)(fraction >> 24);
            buffer[45] = (byte)(int)(fraction >> 16);
            buffer[46] = (byte)(int)(fraction >> 8);
            buffer[47] = (byte)(int)(255D * Math.random());
            socket.send(request);
            // The reply overwrites the request buffer. The server echoes our transmit time at
            // offset 24.
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTicks = SystemClock.elapsedRealtime();
            // This is built from the monotonic clock, so a wall-clock change during the request
            // doesn't skew it.
            long responseTime = requestTimeMillis + (responseTicks - requestTicks);
            long originateTime = readNtpTimestamp(buffer, 24);
            long receiveTime = readNtpTimestamp(buffer, 32);
            long transmitTime = readNtpTimestamp(buffer, 40);
            // This holds the estimated server time at responseTicks, not a difference.
            clockOffset = (responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2L);
            lastRealtime = responseTicks;
            // The round trip minus the time the server held the request.
            roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
            return true;
        } catch (Exception exception) {
            if(FamilyApplication.isDebug)
                Log.i("VisitInternetUtil", "request time failed: " + exception);
            return false;
        } finally {
            if(socket != null)
                socket.close();
        }
    }
}
