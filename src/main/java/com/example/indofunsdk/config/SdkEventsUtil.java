/*
 * Wraps INDORequest.indofunBuriedEvents with one method per event, so callers never spell the
 * event names themselves; each method sends a fixed snake_case name and returns nothing.
 */
package com.example.indofunsdk.config;

import com.example.indofunsdk.api.INDORequest;

/**
 * The SDK's own tracking events, each reported to the server's "events" under its name.
 */
public class SdkEventsUtil {
    public static void eventStartApp() {
        INDORequest.indofunBuriedEvents("start_app");
    }

    public static void eventInitStart() {
        INDORequest.indofunBuriedEvents("init_start");
    }

    public static void eventInitSdkComplete() {
        INDORequest.indofunBuriedEvents("init_sdk_complete");
    }

    public static void eventInitSdkFailed() {
        INDORequest.indofunBuriedEvents("init_sdk_failed");
    }

    public static void eventLoginStart() {
        INDORequest.indofunBuriedEvents("login_start");
    }

    /**
     * SdkLoginActivity sends this after a successful login has been stored and reported to the
     * game's login callback.
     */
    public static void eventLoginComplete() {
        INDORequest.indofunBuriedEvents("login_complete");
    }

    public static void eventAccountCreationComplete() {
        INDORequest.indofunBuriedEvents("account_creation_complete");
    }

    public static void eventDeviceAttributionComplete() {
        INDORequest.indofunBuriedEvents("device_attribution_complete");
    }
}
