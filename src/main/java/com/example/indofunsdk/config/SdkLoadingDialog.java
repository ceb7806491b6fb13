/*
 * The Builder collects the message; create inflates sdk_loading_dialog, sets the text and makes
 * the dialog non-cancelable, and callers show it themselves.
 */
package com.example.indofunsdk.config;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.indofunsdk.R;

/**
 * A dialog with a spinner and a message, shown while a request runs.
 */
public class SdkLoadingDialog extends Dialog {

    private SdkLoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SdkLoadingDialog create() {
            SdkLoadingDialog dialog = new SdkLoadingDialog(context);
            dialog.setContentView(R.layout.sdk_loading_dialog);
            ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
            // Back presses and taps outside do nothing, so the caller must dismiss it on every
            // outcome of the request.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
