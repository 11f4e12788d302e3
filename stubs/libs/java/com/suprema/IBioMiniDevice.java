package com.suprema;

/**
 * STAND-IN for the BioMini fingerprint SDK's reader interface, with the members and nested types
 * the app uses. BioMiniReader is its one implementation, a simulated reader.
 */
public interface IBioMiniDevice {

    /** Starts one capture; with async it returns at once and reports to the responder. */
    boolean captureSingle(CaptureOption option, CaptureResponder responder, boolean async);

    /** Whether the captured template is of the enrolled finger. */
    boolean verify(byte[] enrolled, byte[] captured);

    DeviceInfo getDeviceInfo();

    /** Whether the USB device of an attach or detach event is this reader. */
    boolean isEqual(Object usbDevice);

    /** What the last capture took, as text. */
    String popPerformanceLog();

    enum FrameRate {
        SHIGH
    }

    enum ErrorCode {
        OK(0);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    class ExtractOption {
        public boolean captureTemplate;
    }

    class CaptureOption {
        public FrameRate frameRate;
        /** Milliseconds to wait for a finger; 0 waits until one comes. */
        public int captureTimeout;
        public boolean captureTemplate;
        public ExtractOption extractParam = new ExtractOption();
    }

    class TemplateData {
        public byte[] data;

        public TemplateData(byte[] data) {
            this.data = data;
        }
    }

    class FingerState {
        public final boolean isFingerExist;

        public FingerState(boolean isFingerExist) {
            this.isFingerExist = isFingerExist;
        }
    }

    class DeviceInfo {
        public String deviceName;
        public String deviceSN;
        public String versionSDK;
    }
}
