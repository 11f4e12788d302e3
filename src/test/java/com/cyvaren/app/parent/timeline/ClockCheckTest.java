/*
 * Runs a fake network time server on the NTP port that answers every request with the local clock
 * plus five minutes. The test then checks that the app notices the gap and that the home shows the
 * time-gap dialog. The server socket is class-wide state: it is opened before any test and closed
 * after all of them, which also ends the answering thread.
 */
package com.cyvaren.app.parent.timeline;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.cyvaren.app.AppTestSupport;
import com.cyvaren.app.CyvaRenApp;
import com.cyvaren.app.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class ClockCheckTest {

    private static DatagramSocket timeServer;

    /**
     * The network time server (time.google.com, which the hosts setting points at this machine)
     * answers that it is five minutes later than the phone's clock. It starts before the app,
     * which asks it at its start.
     */
    @BeforeClass
    public static void startTimeServer() throws IOException {
        // Port 123 is the NTP port, and binding to the resolved address of the time host makes the
        // app's query land on this socket.
        timeServer = new DatagramSocket(123, InetAddress.getByName("time.google.com"));
        Thread answering = new Thread(() -> {
            byte[] request = new byte[48];
            while (!timeServer.isClosed()) {
                try {
                    DatagramPacket asked = new DatagramPacket(request, request.length);
                    // Blocks until a request arrives; once the socket is closed it throws, and the
                    // catch below ends the thread.
                    timeServer.receive(asked);
                    long fiveMinutesLater = System.currentTimeMillis() + 5 * 60_000;
                    byte[] answer = new byte[48];
                    answer[0] = 0x1c; // version 3, server mode
                    answer[1] = 1; // stratum
                    // Copying the client's transmit stamp into the originate field lets the client
                    // match this answer to its own request.
                    System.arraycopy(request, 40, answer, 24, 8); // originate time: the client's transmit time
                    stamp(answer, 32, fiveMinutesLater);
                    // The receive and transmit stamps hold the same shifted time, so the offset an
                    // NTP client computes from them comes out at about five minutes.
                    stamp(answer, 40, fiveMinutesLater);
                    timeServer.send(new DatagramPacket(answer, answer.length, asked.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM running if the socket is never closed.
        answering.setDaemon(true);
        answering.start();
    }

    @AfterClass
    public static void stopTimeServer() {
        timeServer.close();
    }

    /** An NTP time stamp: seconds since 1900 and their fraction. */
    private static void stamp(byte[] packet, int offset, long millis) {
        // 2,208,988,800 seconds separate the 1900 NTP epoch from the 1970 Unix epoch.
        long seconds = millis / 1000 + 2_208_988_800L;
        // The millisecond remainder becomes a binary fraction out of 2^32. For 1500 ms the
        // fraction is 500 * 2^32 / 1000 = 0x80000000, which is half a second.
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        // Writes both values big-endian: i = 0 puts the lowest byte at offset + 3 and offset + 7.
        for (int i = 0; i < 4; i++) {
            packet[offset + 3 - i] = (byte) (seconds >> (8 * i));
            packet[offset + 7 - i] = (byte) (fraction >> (8 * i));
        }
    }

    @Test
    public void aPhoneClockFiveMinutesWrongShowsTheTimeDialogOnTheHome() {
        AppTestSupport.portal();
        CyvaRenApp app = (CyvaRenApp) RuntimeEnvironment.getApplication();
        // The app queried the fake server at start; waiting for the gap flag keeps the home from
        // opening before that answer has been handled.
        AppTestSupport.idleUntil(app::isTimeGapExist);

        HomeTestSupport.openHome("Student", "ada.student");
        String message = app.getString(R.string.time_gap_message);
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Any dialog still showing whose message view holds the time-gap text makes the test
            // pass; the null check skips dialogs without such a view.
            shown |= dialog.isShowing() && text != null && message.contentEquals(text.getText());
        }
        assertTrue(shown);
    }
}
