// Stand-in for the TikTok Business SDK (com.tiktok): not the real library; the standard event names
// the project reports.
package com.tiktok.appevents.base;

public enum EventName {
    ACHIEVE_LEVEL, COMPLETE_TUTORIAL, LOGIN, REGISTRATION
}
