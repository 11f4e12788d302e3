package com.suprema;

/**
 * STAND-IN for the BioMini fingerprint SDK's USB event handler (the vendor SDK is not served by any
 * registry). It tells when the one simulated reader is plugged in or out.
 */
public interface IUsbEventHandler {

    enum DeviceChangeEvent {
        DEVICE_ATTACHED,
        DEVICE_DETACHED
    }

    void onDeviceChange(DeviceChangeEvent event, Object dev);
}
