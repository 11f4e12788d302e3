/*
 * Sends one 48-byte client packet to port 123, checks the answer and computes the device clock's
 * offset from four timestamps. The result is stored as a pair, the true time and
 * SystemClock.elapsedRealtime at that moment, in static fields shared by all callers, and now()
 * adds the ticks elapsed since then. initializeRx must succeed once before now() can be used. The
 * builder methods change the single shared instance, so their settings apply to every later
 * request.
 */
package com.cyvaren.app.truetime;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

import io.reactivex.Single;

/**
 * A small SNTP client (RFC 4330) that learns the true time from an NTP server once, then tells it
 * from the device's monotonic clock, so later changes of the device's wall clock do not move it.
 */
public class TrueTimeRx {

    private static final String TAG = "TrueTimeRx";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    private static final int NTP_VERSION = 3;
    private static final int NTP_LEAP_NOSYNC = 3;
    private static final int INDEX_VERSION = 0;
    private static final int INDEX_STRATUM = 1;
    private static final int INDEX_ORIGINATE_TIME = 24;
    private static final int INDEX_RECEIVE_TIME = 32;
    private static final int INDEX_TRANSMIT_TIME = 40;
    // Seconds from 1900-01-01 (NTP era 0) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static final TrueTimeRx instance = new TrueTimeRx();

    // The true time found and the monotonic clock at that moment
    private static volatile boolean initialized;
    /**
     * Guarded by the class lock together with cachedElapsedRealtime, so now() never pairs one
     * request's time with another request's ticks.
     */
    private static long cachedTrueTime;
    private static long cachedElapsedRealtime;

    private int connectionTimeoutMillis = 30_000;
    private int retryCount = 50;
    private boolean loggingEnabled;

    public static TrueTimeRx build() {
        return instance;
    }

    public TrueTimeRx withConnectionTimeout(int timeoutMillis) {
        connectionTimeoutMillis = timeoutMillis;
        return this;
    }

    public TrueTimeRx withRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    /**
     * Asks ntpHost for the time when subscribed, retrying up to the retry count, and keeps the
     * answer for now(). Emits the true time, or the last failure.
     */
    public Single<Date> initializeRx(String ntpHost) {
        // fromCallable defers the request until subscription, and retry resubscribes on error, so
        // up to retryCount + 1 attempts run, each allowed connectionTimeoutMillis for the answer.
        return Single.fromCallable(() -> requestTime(ntpHost))
                .retry(retryCount);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The true time.
     *
     * @throws IllegalStateException if no NTP request has succeeded yet
     */
    public static Date now() {
        // The volatile flag is set only after both cached values are written, so a true reading
        // finds them filled.
        if (!initialized) {
            throw new IllegalStateException("TrueTime is not initialized yet");
        }
        synchronized (TrueTimeRx.class) {
            return new Date(cachedTrueTime + SystemClock.elapsedRealtime() - cachedElapsedRealtime);
        }
    }

    private Date requestTime(String ntpHost) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            // A receive with no answer within the timeout throws SocketTimeoutException, an
            // IOException, which ends this attempt and lets retry start another.
            socket.setSoTimeout(connectionTimeoutMillis);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            // Mode 3 and version 3 give 3 | 24 = 27 in the first byte, with leap indicator 0.
            buffer[INDEX_VERSION] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, INDEX_TRANSMIT_TIME, requestTime);
            // The server echoes this stamp as its originate time
            long sentStamp = readTimeStamp(buffer, INDEX_TRANSMIT_TIME);
            socket.send(request);

            // Reuses the request buffer, so the answer overwrites the bytes that were sent.
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Derived from ticks rather than read from the wall clock again, so a clock change
            // during the exchange does not skew T4.
            long responseTime = requestTime + (responseTicks - requestTicks);

            int leap = (buffer[INDEX_VERSION] >> 6) & 0x3;
            int mode = buffer[INDEX_VERSION] & 0x7;
            int stratum = buffer[INDEX_STRATUM] & 0xff;
            long originateTime = readTimeStamp(buffer, INDEX_ORIGINATE_TIME);
            long receiveTime = readTimeStamp(buffer, INDEX_RECEIVE_TIME);
            long transmitTime = readTimeStamp(buffer, INDEX_TRANSMIT_TIME);
            // Rejects an unsynchronised server, a mode other than server or broadcast, a stratum
            // outside 1 to 15, an empty transmit time, or an answer that does not echo this
            // request's stamp.
            if (leap == NTP_LEAP_NOSYNC || (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST)
                    || stratum < 1 || stratum > 15 || transmitTime == 0 || originateTime != sentStamp) {
                throw new IOException("Invalid NTP answer from " + ntpHost);
            }

            // offset = ((T2 - T1) + (T3 - T4)) / 2
            long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            long trueTime = responseTime + offset;
            synchronized (TrueTimeRx.class) {
                cachedTrueTime = trueTime;
                cachedElapsedRealtime = responseTicks;
                initialized = true;
            }
            if (loggingEnabled) {
                Log.d(TAG, "true time from " + ntpHost + ": " + new Date(trueTime) + " (device clock off by " + offset + " ms)");
            }
            return new Date(trueTime);
        } catch (IOException e) {
            if (loggingEnabled) {
                Log.w(TAG, "NTP request to " + ntpHost + " failed: " + e);
            }
            throw e;
        }
    }

    /** Reads an NTP timestamp (seconds and fraction since 1900) as Java milliseconds. */
    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        // The fraction is in units of 2^-32 s, so 0x80000000 gives 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        // Masking with 0xffL keeps Java's signed bytes from spreading their sign, so 0x80 adds 128
        // rather than -128.
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    /** Writes Java milliseconds as an NTP timestamp. */
    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        // Split into whole seconds and milliseconds; 500 ms becomes a fraction of 500 * 2^32 /
        // 1000 = 0x80000000.
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += OFFSET_1900_TO_1970;
        long fraction = milliseconds * 0x100000000L / 1000L;
        // Big-endian: the lowest byte lands at the highest index, and the byte cast keeps only the
        // low 8 bits.
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
        }
        for (int i = 7; i >= 4; i--) {
            buffer[offset + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
