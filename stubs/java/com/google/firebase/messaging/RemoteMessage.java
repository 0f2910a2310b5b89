// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which is not served here.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A delivered push message: its data, key to value. */
public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Copies the map; the Firebase class is built from a Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
