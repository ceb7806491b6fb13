// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; callback for the install attribution.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
