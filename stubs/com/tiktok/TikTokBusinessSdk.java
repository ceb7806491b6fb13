// Stand-in for the TikTok Business SDK (com.tiktok.TikTokBusinessSdk): not the real library; checks
// the config on init, logs what it is given and records tracked event names so tests can read them.
package com.tiktok;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tiktok.appevents.base.EventName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TikTokBusinessSdk {
    private static final String TAG = "TikTokBusinessSdk";

    private static Context appContext;
    private static TTConfig config;
    private static boolean tracking;
    private static final List<String> trackedEvents = new ArrayList<>();

    private TikTokBusinessSdk() {
    }

    public static class TTConfig {
        final Context context;
        String appId;
        String ttAppId;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }
    }

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    // A config for another app (a new process) starts with empty recorded state.
    public static void initializeSdk(TTConfig ttConfig) {
        Context context = ttConfig.context.getApplicationContext();
        if (context != appContext) {
            appContext = context;
            tracking = false;
            trackedEvents.clear();
        }
        config = ttConfig;
        Log.d(TAG, "initializeSdk: appId=" + ttConfig.appId + " ttAppId=" + ttConfig.ttAppId);
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        initializeSdk(ttConfig);
        if (TextUtils.isEmpty(ttConfig.appId) || TextUtils.isEmpty(ttConfig.ttAppId)) {
            callback.fail(1, "appId and ttAppId are both required");
        } else {
            callback.success();
        }
    }

    public static void startTrack() {
        tracking = true;
        Log.d(TAG, "startTrack: initialized=" + (config != null));
    }

    public static void trackTTEvent(EventName event) {
        Log.d(TAG, "trackTTEvent: " + event + " (tracking=" + tracking + ")");
        trackedEvents.add(event.name());
    }

    // Test-facing: names of the events tracked since this app's first init, oldest first.
    public static List<String> trackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }
}
