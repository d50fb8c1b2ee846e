package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the media engine's constraints: the mandatory and optional key-value pairs.
 */
public class MediaConstraints {

    public static class KeyValuePair {
        public final String key;
        public final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();
}
