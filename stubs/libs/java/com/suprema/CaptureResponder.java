package com.suprema;

import android.graphics.Bitmap;

/**
 * STAND-IN for the BioMini fingerprint SDK's capture callbacks. They arrive on the reader's own
 * thread, not on the main thread.
 */
public abstract class CaptureResponder {

    /** A finger was put on the reader. */
    public void onCapture(Object context, IBioMiniDevice.FingerState fingerState) {
    }

    /** The capture is done: the image and, when the option asked for it, the template. */
    public boolean onCaptureEx(Object context, IBioMiniDevice.CaptureOption option, Bitmap capturedImage,
                               IBioMiniDevice.TemplateData capturedTemplate, IBioMiniDevice.FingerState fingerState) {
        return true;
    }

    public void onCaptureError(Object context, int errorCode, String error) {
    }
}
