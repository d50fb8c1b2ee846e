package org.webrtc;

/**
 * Stand-in for the media engine's audio track: an id and an enabled flag, no media.
 */
public class AudioTrack {

    public enum State { LIVE, ENDED }

    private final String id;
    private boolean enabled = true;

    AudioTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return "audio";
    }

    public State state() {
        return State.LIVE;
    }

    public synchronized boolean enabled() {
        return enabled;
    }

    public synchronized boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }
}
