package com.suprema;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the BioMini fingerprint SDK's device factory (the vendor SDK is not served by any
 * registry). One simulated reader, BioMiniReader, is plugged into this terminal: a new factory
 * takes it over and reports it attached on the main thread, as the USB broadcast would.
 */
public abstract class BioMiniFactory implements IUsbEventHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean closed;

    public BioMiniFactory(Context context) {
        BioMiniReader.get().close();
        handler.post(() -> {
            if (!closed) {
                onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, BioMiniReader.get());
            }
        });
    }

    /** The attached reader at this index (there is one), opened for this factory; null after close. */
    public synchronized IBioMiniDevice getDevice(int index) {
        if (closed || index != 0) {
            return null;
        }
        BioMiniReader.get().open();
        return BioMiniReader.get();
    }

    /** Releases the reader; a capture waiting for a finger is dropped. */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            handler.removeCallbacksAndMessages(null);
            BioMiniReader.get().close();
        }
    }
}
