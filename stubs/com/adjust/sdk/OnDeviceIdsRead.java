// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; callback for the Google ad id.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
