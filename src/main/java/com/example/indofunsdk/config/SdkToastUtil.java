package com.example.indofunsdk.config;

import android.widget.Toast;

import com.example.indofunsdk.base.INDOPlatformService;

/**
 * Toasts on INDOPlatformService.mActivity.
 */
public class SdkToastUtil {
    /**
     * Shows at once: call it on the UI thread.
     */
    public static void showToast(String message) {
        Toast.makeText(INDOPlatformService.mActivity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the toast to the UI thread, for callers on any thread.
     */
    public static void showToastSync(String message) {
        INDOPlatformService.mActivity.runOnUiThread(() -> showToast(message));
    }
}
