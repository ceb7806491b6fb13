// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; an event with its token and callback parameters.
package com.adjust.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
    private final String eventToken;
    private final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    // Test-facing: the token this event was created with.
    public String getEventToken() {
        return eventToken;
    }

    // Test-facing: the callback parameters added so far, read-only.
    public Map<String, String> getCallbackParameters() {
        return Collections.unmodifiableMap(callbackParameters);
    }
}
