// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; the attribution handed to the listener.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}
