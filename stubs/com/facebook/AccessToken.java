// Stand-in for the Facebook SDK (com.facebook.AccessToken from facebook-core): not the real
// library; only the members this project calls.
package com.facebook;

/** A Facebook access token and the user id it was issued for. */
public final class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
