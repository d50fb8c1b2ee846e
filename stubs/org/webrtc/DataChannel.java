package org.webrtc;

/**
 * Stand-in for the media engine's data channel: the stand-in engine opens none.
 */
public class DataChannel {
}
