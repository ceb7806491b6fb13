/*
 * Receives a login; SdkLoginActivity passes the user id and access token.
 */
package com.example.indofunsdk.callback;

public interface LogincallBack {
    void onLoginSuccess(String openId, String token);
}
