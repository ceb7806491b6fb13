/*
 * Callback that SdkDeleteAccountDialog invokes once deletion is confirmed.
 */
package com.example.indofunsdk.callback;

public interface DeleteAccountlistener {
    void deleteaccountsuccess();
}
