// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; attributes the install once
// with a generated adid kept in the app's SharedPreferences, and records sessions and events so
// tests can read them.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String PREFS = "adjust_stand_in";
    private static final String KEY_ADID = "adid";
    private static final String KEY_GPS_ADID = "gps_adid";

    private static Context context;
    private static int resumeCount;
    private static int pauseCount;
    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();

    private Adjust() {
    }

    // Starts a new session for this app: the recorded state is cleared, and an install that has no
    // adid yet gets one, reported to the config's listener on the main looper.
    public static void onCreate(AdjustConfig config) {
        context = config.context.getApplicationContext();
        resumeCount = 0;
        pauseCount = 0;
        trackedEvents.clear();
        thirdPartySharings.clear();
        Log.d(TAG, "onCreate: appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " fbAppId=" + config.fbAppId);
        final SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_ADID, null) != null) {
            return;
        }
        final String adid = UUID.randomUUID().toString().replace("-", "");
        final OnAttributionChangedListener listener = config.onAttributionChangedListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (prefs.getString(KEY_ADID, null) != null) {
                return;
            }
            prefs.edit().putString(KEY_ADID, adid).commit();
            Log.d(TAG, "install attributed, adid=" + adid);
            if (listener != null) {
                AdjustAttribution attribution = new AdjustAttribution();
                attribution.adid = adid;
                listener.onAttributionChanged(attribution);
            }
        });
    }

    // Null before onCreate and until the install has been attributed.
    public static String getAdid() {
        return context == null ? null : prefs(context).getString(KEY_ADID, null);
    }

    public static void onResume() {
        resumeCount++;
        Log.d(TAG, "onResume: session resumed (" + resumeCount + ")");
    }

    public static void onPause() {
        pauseCount++;
        Log.d(TAG, "onPause: session paused (" + pauseCount + ")");
    }

    // Answers on the main looper with this install's ad id, generated on first use.
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        SharedPreferences prefs = prefs(context);
        String adId = prefs.getString(KEY_GPS_ADID, null);
        if (adId == null) {
            adId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_GPS_ADID, adId).commit();
        }
        final String result = adId;
        new Handler(Looper.getMainLooper()).post(() -> onDeviceIdsRead.onGoogleAdIdRead(result));
    }

    // Events without a token are dropped, as an invalid event would be.
    public static void trackEvent(AdjustEvent event) {
        if (event.getEventToken() == null) {
            Log.e(TAG, "trackEvent: missing event token, event dropped");
            return;
        }
        Log.d(TAG, "trackEvent: token=" + event.getEventToken() + " params=" + event.getCallbackParameters());
        trackedEvents.add(event);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.d(TAG, "trackThirdPartySharing: enabled=" + sharing.isEnabled() + " options=" + sharing.getGranularOptions());
        thirdPartySharings.add(sharing);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Test-facing: resumes since the last onCreate.
    public static int resumeCount() {
        return resumeCount;
    }

    // Test-facing: pauses since the last onCreate.
    public static int pauseCount() {
        return pauseCount;
    }

    // Test-facing: events tracked since the last onCreate, oldest first.
    public static List<AdjustEvent> trackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    // Test-facing: third-party sharing settings sent since the last onCreate, oldest first.
    public static List<AdjustThirdPartySharing> thirdPartySharings() {
        return Collections.unmodifiableList(new ArrayList<>(thirdPartySharings));
    }
}
