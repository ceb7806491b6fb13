// Stand-in for the Adjust SDK (com.adjust.sdk): not the real library; log levels for AdjustConfig.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
