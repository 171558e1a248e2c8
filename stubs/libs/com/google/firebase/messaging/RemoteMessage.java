// Stand-in for Firebase Cloud Messaging's RemoteMessage (the push service can't be had here): a sender and a data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    /** A data message from the sender (e.g. "/topics/news" or a sender id). */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data != null ? data : Collections.<String, String>emptyMap()));
    }

    /**
     * A message as a push intent carries it: the sender under "from", every other non-null extra is
     * a data entry (as its string form); keys starting with "google." or "gcm." are left out.
     */
    public RemoteMessage(Bundle extras) {
        this(extras.getString("from"), dataOf(extras));
    }

    private static Map<String, String> dataOf(Bundle extras) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, String.valueOf(value));
            }
        }
        return data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
