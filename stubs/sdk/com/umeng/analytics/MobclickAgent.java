// Stand-in for the Umeng analytics event API: no analytics server here, so events are only kept in sentEvents.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /** One sent event: its id and either a label or a parameter map (the other is null). */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<String, String> params;

        Event(String id, String label, Map<String, String> params) {
            this.id = id;
            this.label = label;
            this.params = params;
        }

        @Override
        public String toString() {
            return id + (label != null ? " " + label : "") + (params != null ? " " + params : "");
        }
    }

    /** Every event sent so far, in order. */
    public static final List<Event> sentEvents = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {
    }

    /**
     * Ignored here, unlike the real agent, which switches to the given page collection mode.
     */
    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        sentEvents.add(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        sentEvents.add(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        sentEvents.add(new Event(eventId, null, new HashMap<>(params)));
    }
}
