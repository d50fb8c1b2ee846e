package org.webrtc;

/**
 * Stand-in for the media engine's observer of SDP creation and application.
 */
public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
