/*
 * Receives a logout outcome as a single boolean flag.
 */
package com.example.indofunsdk.callback;

public interface LogoutcallBack {
    void onLogoutSuccess(boolean value);
}
