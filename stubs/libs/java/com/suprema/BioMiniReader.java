package com.suprema;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.Arrays;

/**
 * STAND-IN: the one simulated fingerprint reader behind BioMiniFactory. A finger is put on it with
 * {@link #placeFinger} (by a test, or by the start command with -Dfinger=12,-3,...): the capture
 * waiting for a finger (or the next one) takes it and returns it as the captured template, with a
 * grey image drawn from its bytes. verify compares templates byte for byte.
 */
public class BioMiniReader implements IBioMiniDevice {

    private static final BioMiniReader reader = new BioMiniReader();

    private boolean open;
    private byte[] finger;
    private CaptureOption waitingOption;
    private CaptureResponder waitingResponder;
    private long captureStarted;
    private String performanceLog = "";

    private BioMiniReader() {
        String placed = System.getProperty("finger", "");
        if (!placed.isEmpty()) {
            String[] values = placed.split(",");
            finger = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                finger[i] = Byte.parseByte(values[i].trim());
            }
        }
    }

    public static BioMiniReader get() {
        return reader;
    }

    /** Puts a finger with this template on the reader; one capture takes it. */
    public static void placeFinger(byte[] template) {
        synchronized (reader) {
            reader.finger = template;
            reader.deliver();
        }
    }

    /** Whether an app has opened the reader since the last factory took it over. */
    public static boolean isOpen() {
        synchronized (reader) {
            return reader.open;
        }
    }

    synchronized void open() {
        open = true;
    }

    synchronized void close() {
        open = false;
        waitingOption = null;
        waitingResponder = null;
    }

    /** Always answers on the reader's own thread; with no finger on it the capture waits for one. */
    @Override
    public synchronized boolean captureSingle(CaptureOption option, CaptureResponder responder, boolean async) {
        if (!open) {
            return false;
        }
        waitingOption = option;
        waitingResponder = responder;
        captureStarted = SystemClock.uptimeMillis();
        deliver();
        return true;
    }

    private void deliver() {
        if (finger == null || waitingResponder == null) {
            return;
        }
        final byte[] captured = finger;
        final CaptureOption option = waitingOption;
        final CaptureResponder responder = waitingResponder;
        finger = null;
        waitingOption = null;
        waitingResponder = null;
        performanceLog = "capture " + (SystemClock.uptimeMillis() - captureStarted) + " ms";
        new Thread(() -> {
            FingerState state = new FingerState(true);
            responder.onCapture(this, state);
            TemplateData template = option.captureTemplate || option.extractParam.captureTemplate ? new TemplateData(captured) : null;
            responder.onCaptureEx(this, option, image(captured), template, state);
        }).start();
    }

    private static Bitmap image(byte[] template) {
        int side = 16;
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            int grey = template.length == 0 ? 0 : template[i % template.length] & 0xff;
            pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
        }
        return Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean verify(byte[] enrolled, byte[] captured) {
        // A real reader's verify scores the fingerprint features of the two templates against a
        // security level, so two captures of one finger can match; here only identical byte arrays
        // do.
        return enrolled != null && captured != null && Arrays.equals(enrolled, captured);
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        // Fixed values: a real reader reports its own model, serial number and SDK version.
        info.deviceName = "BioMini (simulated)";
        info.deviceSN = "SIM-0001";
        info.versionSDK = "stand-in";
        return info;
    }

    @Override
    public boolean isEqual(Object usbDevice) {
        return usbDevice == this;
    }

    @Override
    public synchronized String popPerformanceLog() {
        String log = performanceLog;
        performanceLog = "";
        return log;
    }
}
