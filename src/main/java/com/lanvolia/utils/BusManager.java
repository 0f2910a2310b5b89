package com.lanvolia.utils;

import org.greenrobot.eventbus.EventBus;

// The one event bus of the app (queue changes, now-playing changes).
public class BusManager {

    /**
     * Always the library's default instance, so every poster and subscriber share one bus.
     */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
