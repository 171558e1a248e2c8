// Stand-in for the TrueTime library (served from no registry here): network time from one SNTP query.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {
    private static final long SECONDS_1900_TO_1970 = 2208988800L;
    /**
     * The offset is kept only in memory here; the library can also cache it on disk across
     * restarts.
     */
    private static volatile Long offset;

    public static boolean isInitialized() {
        return offset != null;
    }

    /** The network time; only once initialized. */
    public static Date now() {
        if (offset == null) {
            throw new IllegalStateException("TrueTime is not initialized");
        }
        return new Date(System.currentTimeMillis() + offset);
    }

    /** Asks the host's SNTP server (port 123) and keeps the clock's offset from it. */
    static Date initialize(String host) throws IOException {
        byte[] buffer = new byte[48];
        buffer[0] = 0x1b; // version 3, client mode
        // This stub sends one query and takes the answer unchecked; the library's SNTP client
        // rejects replies whose mode, stratum or delay are out of bounds.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            InetAddress address = InetAddress.getByName(host);
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(buffer, buffer.length, address, 123));
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            long received = System.currentTimeMillis();
            long serverReceived = readTime(buffer, 32);
            long serverSent = readTime(buffer, 40);
            offset = ((serverReceived - sent) + (serverSent - received)) / 2;
        }
        return now();
    }

    private static long readTime(byte[] buffer, int at) {
        long seconds = 0;
        long fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (buffer[at + i] & 0xff);
            fraction = (fraction << 8) | (buffer[at + 4 + i] & 0xff);
        }
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }
}
