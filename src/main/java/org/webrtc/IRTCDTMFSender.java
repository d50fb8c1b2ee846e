/*
 * Wraps a native DTMF sender handle, and each method passes that handle to a static native
 * function.
 */
package org.webrtc;

public class IRTCDTMFSender {
    final long nativeDtmfSender;

    public IRTCDTMFSender(long nativeDtmfSender) {
        this.nativeDtmfSender = nativeDtmfSender;
    }

    /**
     * Tones, duration and gap go to native code unchanged, and the boolean result comes straight
     * from it.
     */
    public boolean insertDTMF(String tones, int duration, int interToneGap) {
        return nativeInsertDTMF(nativeDtmfSender, tones, duration, interToneGap);
    }

    public void dispose() {
        free(nativeDtmfSender);
    }

    private static native boolean nativeInsertDTMF(long dtmfSender, String tones, int duration, int interToneGap);
    private static native void free(long dtmfSender);
}
