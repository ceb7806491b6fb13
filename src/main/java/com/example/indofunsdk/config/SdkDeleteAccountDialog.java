/*
 * Puts the username into the formatted message. The confirm button dismisses the dialog and then
 * notifies the listener; the cancel button only dismisses it.
 */
package com.example.indofunsdk.config;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.callback.DeleteAccountlistener;

/**
 * Asks to confirm the deletion of the named account; confirm tells the listener.
 */
public class SdkDeleteAccountDialog extends Dialog {

    public SdkDeleteAccountDialog(Context context, String username, DeleteAccountlistener listener) {
        super(context);
        setContentView(R.layout.sdk_delete_account_dialog);
        ((TextView) findViewById(R.id.delete_account_message)).setText(context.getString(R.string.delete_account_message, username));
        findViewById(R.id.delete_account_confirm).setOnClickListener(v -> {
            dismiss();
            listener.deleteaccountsuccess();
        });
        findViewById(R.id.delete_account_cancel).setOnClickListener(v -> dismiss());
    }
}
