package org.webrtc;

/**
 * Stand-in for the media engine's audio source: no capture runs behind it.
 */
public class AudioSource {
}
