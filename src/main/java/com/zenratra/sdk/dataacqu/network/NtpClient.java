/*
 * Queries one NTP server over UDP and computes the offset between the server clock and the local
 * clock in milliseconds. syncWithServer fills a 48-byte request using writeTimestamp, sends it to
 * port 123, reads the reply into the same buffer and decodes its timestamps with readTimestamp.
 * getOffset returns the result of the last successful call, or 0 if no call has succeeded.
 */
package com.zenratra.sdk.dataacqu.network;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long offset;

    /**
     * Reads four bytes as one big-endian unsigned number. Each negative byte is turned into its
     * unsigned value; for example, 0xC8 is -56, and (-56 & 0x7F) + 0x80 = 72 + 128 = 200.
     */
    private long readUint32(byte[] buf, int pos) {
        int i1 = buf[pos];
        int i2 = buf[pos + 1];
        int i3 = buf[pos + 2];
        int i4 = buf[pos + 3];
        long tmp1 = ((i1 & 0x80) == 0x80) ? ((i1 & 0x7F) + 0x80) : i1;
        long tmp2 = ((i2 & 0x80) == 0x80) ? ((i2 & 0x7F) + 0x80) : i2;
        long tmp3 = ((i3 & 0x80) == 0x80) ? ((i3 & 0x7F) + 0x80) : i3;
        long tmp4 = ((i4 & 0x80) == 0x80) ? ((i4 & 0x7F) + 0x80) : i4;
        return (tmp1 << 24) + (tmp2 << 16) + (tmp3 << 8) + tmp4;
    }

    private long readTimestamp(byte[] buf, int pos) {
        // NTP seconds count from 1900, so subtracting 2208988800 gives Unix seconds. The fraction
        // is scaled from 2^32 units to milliseconds; for example, 0x80000000 becomes 500 ms.
        long s = readUint32(buf, pos) - 2208988800L;
        long v = (readUint32(buf, pos + 4) * 1000L) / 0x100000000L;
        v += s * 1000L;
        return v;
    }

    private void writeTimestamp(byte[] buf, int pos, long time) {
        long second = time / 1000L;
        second += 2208988800L;
        buf[pos++] = (byte) (second >> 24);
        buf[pos++] = (byte) (second >> 16);
        buf[pos++] = (byte) (second >> 8);
        buf[pos++] = (byte) (second >> 0);
        long v = ((time - (second - 2208988800L) * 1000L) * 0x100000000L) / 1000L;
        buf[pos++] = (byte) (v >> 24);
        buf[pos++] = (byte) (v >> 16);
        buf[pos++] = (byte) (v >> 8);
        // The last fraction byte holds a random value instead of part of the time.
        buf[pos] = (byte) (Math.random() * 255.0);
    }

    public long getOffset() {
        return offset;
    }

    public boolean syncWithServer(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buf = new byte[48];
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, 123);
            buf[0] = 0x1B;
            long currentTime = System.currentTimeMillis();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            writeTimestamp(buf, 40, currentTime);
            socket.send(packet);
            packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            // The arrival time is the send time plus the monotonic time that passed, so a
            // wall-clock change during the round trip does not skew it.
            currentTime += SystemClock.elapsedRealtime() - elapsedRealtime;
            long originate = readTimestamp(buf, 24);
            long receive = readTimestamp(buf, 32);
            long transmit = readTimestamp(buf, 40);
            // Standard offset formula. For example, originate 1000, receive 1600, transmit 1610
            // and arrival 1050 give (600 + 560) / 2 = 580 ms.
            offset = ((receive - originate) + (transmit - currentTime)) / 2;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
