package com.lanvolia.utils;

import android.content.Context;

import app.ui.listener.SimpleCallback;

// The step that runs once the start-up checks are through; there is nothing to wait for (no consent
// or ads set-up in this build), so it reports done at once.
public class StartupHelper {

    private final SimpleCallback callback;

    /**
     * The context is not kept.
     */
    public StartupHelper(Context context, SimpleCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // The callback runs at once, on the calling thread, before start returns.
        callback.onDone();
    }
}
