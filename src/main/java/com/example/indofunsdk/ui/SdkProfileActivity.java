/*
 * Shows the signed-in user's profile and lets them edit their name and email, change their
 * password or delete the account. initViews fills the fields from the shared
 * INDOPlatformService.loginResult, and processClick sends each tap to one of the actions. An
 * update that the server accepts writes the new name and email back into that same loginResult, so
 * the screen shows them the next time it opens. A confirmed deletion clears the stored data,
 * reports a logout, and closes both this screen and SdkCenterActivity.centerActivity.
 */
package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.callback.DeleteAccountlistener;
import com.example.indofunsdk.config.SdkDeleteAccountDialog;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkDelAccount;
import com.example.indofunsdk.model.SdkUpdateProfile;
import com.google.gson.Gson;

public class SdkProfileActivity extends SdkBaseActivity {
    private ImageView back_image;
    private ImageView delete_image;
    private ImageView profile_copy_image;
    private EditText profile_input_account;
    private EditText profile_input_name;
    private EditText profile_input_username;
    private EditText profile_input_email;
    private SdkDelAccount delAccount;
    private SdkUpdateProfile updateProfile;
    private TextView profile_update_button;
    private TextView profile_changepwd_button;
    /**
     * Set to this instance in initViews, so it holds whichever profile screen was created most
     * recently.
     */
    public static SdkProfileActivity profileActivity;

    @Override
    public int getLayoutId() {
        return R.layout.profile;
    }

    @Override
    public void initListener() {
        // These views are only assigned in initViews, so initViews must run before this method for
        // the click handlers to attach to real views.
        setOnClick(back_image);
        setOnClick(delete_image);
        setOnClick(profile_copy_image);
        setOnClick(profile_input_account);
        setOnClick(profile_input_name);
        setOnClick(profile_input_username);
        setOnClick(profile_input_email);
        setOnClick(profile_update_button);
        setOnClick(profile_changepwd_button);
    }

    @Override
    public void initViews() {
        profileActivity = this;
        back_image = findViewById(R.id.back_image);
        delete_image = findViewById(R.id.delete_image);
        profile_copy_image = findViewById(R.id.profile_copy_image);
        profile_input_account = findViewById(R.id.profile_input_account);
        profile_input_name = findViewById(R.id.profile_input_name);
        profile_input_username = findViewById(R.id.profile_input_username);
        profile_input_email = findViewById(R.id.profile_input_email);
        profile_update_button = findViewById(R.id.profile_update_button);
        profile_changepwd_button = findViewById(R.id.profile_changepwd_button);
        try {
            // Both the login result and its data must be non-null to fill the fields; otherwise
            // every field stays empty and the screen still opens.
            if (INDOPlatformService.loginResult != null && INDOPlatformService.loginResult.getData() != null){
                profile_input_account.setText(INDOPlatformService.loginResult.getData().getUser_id());
                profile_input_name.setText(INDOPlatformService.loginResult.getData().getName());
                profile_input_username.setText(INDOPlatformService.loginResult.getData().getUsername());
                profile_input_email.setText(INDOPlatformService.loginResult.getData().getEmail());
            }
        } catch(SecurityException ignored){
        }
        // The account and username fields cannot take focus, so they can't be edited; name and
        // email stay editable, and they are the two values that clickUpdateProfileAction sends.
        profile_input_account.setFocusable(false);
        profile_input_username.setFocusable(false);
        profile_input_account.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_name.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_username.setInputType(InputType.TYPE_CLASS_TEXT);
        profile_input_email.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @SuppressLint("ResourceType")
    @Override
    public void processClick(@NonNull View v) {
        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.delete_image){
            clickDeleteAccount();
        } else if (v.getId() == R.id.profile_copy_image){
            // Copies the account field's text, which holds the user id from initViews, as plain
            // text, then confirms with a toast.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", profile_input_account.getText().toString());
            clipboard.setPrimaryClip(clip);
            SdkToastUtil.showToast(INDOPlatformService.mActivity.getString(R.string.copy_successful));
        } else if (v.getId()==R.id.profile_update_button) {
            clickUpdateProfileAction();
        }else if (v.getId()==R.id.profile_changepwd_button) {
            // The screen is started from the shared INDOPlatformService.mActivity rather than from
            // this activity.
            Intent intent = new Intent(INDOPlatformService.mActivity, SdkChangePwdActivity.class);
            INDOPlatformService.mActivity.startActivity(intent);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void clickDeleteAccount() {
        // The dialog receives the displayed username. The delete request is sent only from the
        // dialog's deleteaccountsuccess callback, so closing the dialog any other way sends
        // nothing.
        SdkDeleteAccountDialog sdkDeleteAccountDialog = new SdkDeleteAccountDialog(this, profile_input_username.getText().toString(), new DeleteAccountlistener() {
            @Override
            public void deleteaccountsuccess() {
                INDORequest.deleteAccountWithURL("users/me", new INDORequest.ResultCallBack() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        delAccount = gson.fromJson(result, SdkDelAccount.class);
                        // A status of 1 means success. The steps then run in this order: clear the
                        // stored login data, show a toast, tell the logout callback with true, and
                        // close the center screen and then this one.
                        if (delAccount.getStatus() == 1) {
                            SdkPreferencesUtils.logoutClearData(INDOPlatformService.mActivity);
                            SdkToastUtil.showToastSync(getString(R.string.delete_successful));
                            INDOPlatformService.mlogoutcallBack.onLogoutSuccess(true);
                            // Relies on SdkCenterActivity.centerActivity having been set by that
                            // screen.
                            SdkCenterActivity.centerActivity.finish();
                            SdkProfileActivity.this.finish();
                        } else {
                            // Any status other than 1 leaves everything in place and only shows
                            // the server's message.
                            SdkToastUtil.showToastSync(delAccount.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        SdkToastUtil.showToastSync(getString(R.string.network_error));
                    }
                });
            }
        });
        sdkDeleteAccountDialog.show();
    }

    private void clickUpdateProfileAction() {
        // The values are read without trimming, and these exact strings are sent and, on success,
        // cached.
        String name = profile_input_name.getText().toString();
        String email = profile_input_email.getText().toString();
        INDORequest.updateProfileWithURL("users/me", name, email, new INDORequest.ResultCallBack() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                updateProfile = gson.fromJson(result, SdkUpdateProfile.class);
                // On status 1 the cached login data is updated with the values that were sent, so
                // initViews shows them when the profile opens again. The toast shows the server
                // message in both branches.
                if (updateProfile.getStatus() == 1) {
                    INDOPlatformService.loginResult.getData().setName(name);
                    INDOPlatformService.loginResult.getData().setEmail(email);
                    SdkToastUtil.showToastSync(updateProfile.getMessage());
                } else {
                    SdkToastUtil.showToastSync(updateProfile.getMessage());
                }
            }
            @Override
            public void onFailure(Exception e) {
                // A network failure changes nothing locally and only shows the network error text.
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }

}
