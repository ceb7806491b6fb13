// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): not the real
// library; logs each event and records its name so tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<String> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    // One instance per app; a new app (a new process) gets a fresh instance.
    public static FirebaseAnalytics getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent: " + name + " params=" + params);
        loggedEvents.add(name);
    }

    // Test-facing: names of the events logged on this instance, oldest first.
    public List<String> loggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }
}
