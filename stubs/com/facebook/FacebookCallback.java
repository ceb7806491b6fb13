// Stand-in for the Facebook SDK (com.facebook.FacebookCallback from facebook-core): not the real
// library; only the members this project calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
