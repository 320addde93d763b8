// Stand-in for WebRTC's MediaConstraints: mandatory and optional key/value rules.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {
    /**
     * Unlike WebRTC's KeyValuePair, no equals here: pairs with equal key and value still differ.
     */
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();

    /** The mandatory value of key, or null. */
    String get(String key) {
        for (KeyValuePair p : mandatory) {
            if (p.getKey().equals(key)) return p.getValue();
        }
        return null;
    }
}
