/*
 * Receives an initialization outcome through separate failure and success methods.
 */
package com.example.indofunsdk.callback;

public interface InitcallBack {
    void onFailure(boolean value);

    void onSuccess(boolean value);
}
