/*
 * Single-method callback that receives a boolean result.
 */
package com.example.indofunsdk.callback;

public interface PaycallBack {
    void onSuccess(boolean value);
}
