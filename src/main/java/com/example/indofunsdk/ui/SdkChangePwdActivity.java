/*
 * Form for changing the password: current password, new password and a repeat of the new one, each
 * with its own show/hide toggle tracked by isHide_pwd, isHide_pwd1 and isHide_pwd2. On submit the
 * fields are checked in order, and only the current and new passwords are sent to users/me. On a
 * status of 1 stored login data is cleared, the host is told of a logout, and the profile screen,
 * the center menu and this screen are all closed. Other statuses and transport failures only show
 * a toast and leave the form as it is.
 */
package com.example.indofunsdk.ui;

import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkChangePassword;
import com.google.gson.Gson;

public class SdkChangePwdActivity extends SdkBaseActivity {
    private EditText change_input_password;
    private EditText change_input_password1;
    private EditText change_input_password2;
    private TextView change_submit_button;
    private ImageView change_look_psw_image;
    private ImageView change_look_psw1_image;
    private ImageView change_look_psw2_image;
    private ImageView back_image;
    /**
     * Each flag is true while its field is masked; three separate flags let each field toggle on
     * its own.
     */
    private boolean isHide_pwd = true;
    private boolean isHide_pwd1 = true;
    private boolean isHide_pwd2 = true;

    private SdkChangePassword changePassword;

    @Override
    public int getLayoutId() {

        return R.layout.change_password;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.back_image);
        change_look_psw_image = findViewById(R.id.change_look_psw_image);
        change_look_psw1_image = findViewById(R.id.change_look_psw1_image);
        change_look_psw2_image = findViewById(R.id.change_look_psw2_image);
        change_input_password = findViewById(R.id.change_input_password);
        change_input_password1 = findViewById(R.id.change_input_password1);
        change_input_password2 = findViewById(R.id.change_input_password2);
        change_submit_button = findViewById(R.id.change_submit_button);
        // Password input types can switch a field to a monospace font, so each field is set back
        // to the default typeface here and after every toggle.
        change_input_password.setTypeface(Typeface.DEFAULT);
        change_input_password1.setTypeface(Typeface.DEFAULT);
        change_input_password2.setTypeface(Typeface.DEFAULT);
        // Autofill exists from API 26 (O), so older devices skip the call. The decor view and all
        // its descendants are excluded from autofill, so no field on this screen is offered to or
        // saved by the autofill service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(change_look_psw_image);
        setOnClick(change_look_psw1_image);
        setOnClick(change_look_psw2_image);
        setOnClick(change_submit_button);
    }

    @Override
    public void processClick(View v) {

        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.change_look_psw_image) {
            // Revealing shows the crossed-out eye and visible text, hiding shows the open eye and
            // masked text; the flag is flipped after the field changes. The two branches below
            // repeat this for the new and repeat fields with their own flags.
            if (isHide_pwd) {
                change_look_psw_image.setImageResource(R.drawable.baseline_visibility_off_24);
                change_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                change_input_password.setTypeface(Typeface.DEFAULT);
                //再次点击后隐藏密码
                isHide_pwd = false;
            } else {
                change_look_psw_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                change_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                change_input_password.setTypeface(Typeface.DEFAULT);
                isHide_pwd = true;
            }
        } else if (v.getId() == R.id.change_look_psw1_image) {
            if (isHide_pwd1) {
                change_look_psw1_image.setImageResource(R.drawable.baseline_visibility_off_24);
                change_input_password1.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                change_input_password1.setTypeface(Typeface.DEFAULT);
                isHide_pwd1 = false;
            } else {
                change_look_psw1_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                change_input_password1.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                change_input_password1.setTypeface(Typeface.DEFAULT);
                isHide_pwd1 = true;
            }
        } else if (v.getId() == R.id.change_look_psw2_image) {
            if (isHide_pwd2) {
                change_look_psw2_image.setImageResource(R.drawable.baseline_visibility_off_24);
                change_input_password2.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                change_input_password2.setTypeface(Typeface.DEFAULT);
                isHide_pwd2 = false;
            } else {
                change_look_psw2_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                change_input_password2.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                change_input_password2.setTypeface(Typeface.DEFAULT);
                isHide_pwd2 = true;
            }
        } else if (v.getId() == R.id.change_submit_button) {
            changePasswordAction();
        }
    }

    /**
     * Values are read untrimmed, unlike the bind-official form, so spaces count as characters.
     * Checks run in the order current, new, repeat, then equality, and the first failure shows its
     * toast and returns. Example: new abc and repeat abd pass the empty checks but fail the
     * equality check with the verify message. Whether the new password differs from the current
     * one is not checked here.
     */
    private void  changePasswordAction() {
        String pwd = change_input_password.getText().toString();
        String newpwd = change_input_password1.getText().toString();
        String newpwd1 = change_input_password2.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            SdkToastUtil.showToast(getString(R.string.currentPassword));
            return;
        }
        if (TextUtils.isEmpty(newpwd)) {
            SdkToastUtil.showToast(getString(R.string.newPassword));
            return;

        }
        if (TextUtils.isEmpty(newpwd1)) {
            SdkToastUtil.showToast(getString(R.string.newPassword2));
            return;

        }
        if (!change_input_password1.getText().toString().equals(change_input_password2.getText().toString())) {
            SdkToastUtil.showToast(getString(R.string.register_passwordVerify));
            return;
        }

        // The repeat field is not sent; it only served the equality check above.
        INDORequest.updatePasswordWithURL("users/me", change_input_password.getText().toString(), change_input_password1.getText().toString(), new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                changePassword = gson.fromJson(data, SdkChangePassword.class);

                // The login data is cleared and the logout callback fired before any screen
                // closes. profileActivity and centerActivity are static references held by those
                // screens, so this path relies on the user having reached this form through them.
                if (changePassword.getStatus() == 1) {
                    SdkPreferencesUtils.logoutClearData(INDOPlatformService.mActivity);
                    INDOPlatformService.mlogoutcallBack.onLogoutSuccess(true);
                    SdkProfileActivity.profileActivity.finish();
                    SdkCenterActivity.centerActivity.finish();
                    finish();
                    SdkToastUtil.showToastSync(changePassword.getMessage());

                } else {
                    // On any other status nothing is cleared, so the fields keep their contents
                    // for the user to correct.
                    SdkToastUtil.showToastSync(changePassword.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }
}
