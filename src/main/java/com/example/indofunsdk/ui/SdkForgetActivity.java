/*
 * Screen that asks the server to start a password reset for an email address. Submitting checks
 * only that the field is not empty, then posts the email to users/forgot-password and shows the
 * message the server returns.
 */
package com.example.indofunsdk.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkForgetPassword;
import com.google.gson.Gson;

public class SdkForgetActivity extends SdkBaseActivity {

    private EditText email;
    private TextView submit_button;
    private ImageView back_image;
    private SdkForgetPassword forgetPassword;

    @Override
    public int getLayoutId() {
        return R.layout.forget;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.back_image);
        submit_button = findViewById(R.id.submit_button);
        email = findViewById(R.id.input_email);
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(submit_button);
    }

    private void forgetPasswordAction() {
        // Only emptiness is checked; the text is neither trimmed nor checked for email format, so
        // a value of spaces is sent as typed.
        if (TextUtils.isEmpty(email.getText().toString())) {
            SdkToastUtil.showToast(getString(R.string.input_email_tip));
            return;

        }
        INDORequest.forgetPasswordWithURL("users/forgot-password", email.getText().toString(), new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                forgetPassword = gson.fromJson(data, SdkForgetPassword.class);

                // Both branches show the server message in the same way, so success and rejection
                // look alike to the user; the screen stays open either way, and a transport
                // failure shows the network error text.
                if (forgetPassword.getStatus() == 1) {
                    SdkToastUtil.showToastSync(forgetPassword.getMessage());

                } else {
                    SdkToastUtil.showToastSync(forgetPassword.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.submit_button) {
            forgetPasswordAction();
        }
    }
}
