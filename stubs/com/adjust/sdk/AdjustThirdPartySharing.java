// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; third-party sharing consent with granular options.
package com.adjust.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustThirdPartySharing {
    private final Boolean isEnabled;
    private final Map<String, Map<String, String>> granularOptions = new LinkedHashMap<>();

    public AdjustThirdPartySharing(Boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void addGranularOption(String partnerName, String key, String value) {
        Map<String, String> options = granularOptions.get(partnerName);
        if (options == null) {
            options = new LinkedHashMap<>();
            granularOptions.put(partnerName, options);
        }
        options.put(key, value);
    }

    // Test-facing: null when the consent flag was left unset.
    public Boolean isEnabled() {
        return isEnabled;
    }

    // Test-facing: partner name -> (key -> value), read-only.
    public Map<String, Map<String, String>> getGranularOptions() {
        return Collections.unmodifiableMap(granularOptions);
    }
}
