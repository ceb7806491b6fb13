/*
 * Form that sends an email and password to users/me/bind-official for the current user. Clicking
 * the link button trims both fields, stops with a hint toast at the first empty one, and otherwise
 * posts them and shows whatever message the server returns. A third control flips the password
 * field between masked and visible text, with link_isHidePwd recording which of the two states the
 * next click moves away from.
 */
package com.example.indofunsdk.ui;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkBindOfficial;
import com.google.gson.Gson;

public class SdkBindOfficialActivity extends SdkBaseActivity {
    private EditText link_input_email;
    private EditText link_input_password;
    private TextView link_button;
    private ImageView link_look_psw_image;
    private ImageView back_image;
    /**
     * Starts true, meaning the next eye click will reveal the password; each click flips it.
     */
    private boolean link_isHidePwd = true;


    private SdkBindOfficial bindOfficial;

    @Override
    public int getLayoutId() {
        return R.layout.bind_official;
    }

    @Override
    public void initViews() {
        back_image = findViewById(R.id.link_back_image);
        link_input_email = findViewById(R.id.link_input_email);
        link_input_password = findViewById(R.id.link_input_password);
        link_look_psw_image = findViewById(R.id.link_look_psw_image);
        link_button = findViewById(R.id.link_button);

        // Password input types can switch a field to a monospace font, so the default typeface is
        // set here and again after each toggle to keep the text looking the same.
        link_input_password.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void initListener() {
        setOnClick(back_image);
        setOnClick(link_button);
        setOnClick(link_look_psw_image);
    }

    private void link_official_Action() {
        // Both values are trimmed, so input of only spaces counts as empty and is rejected below,
        // and a password with leading or trailing spaces is sent without them.
        String email = link_input_email.getText().toString().trim();
        String password = link_input_password.getText().toString().trim();

        if (email.isEmpty()) {
            SdkToastUtil.showToast(getString(R.string.input_email_or_name_tip));
            return;
        }

        if (password.isEmpty()) {
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
            return;
        }

        // The reply message is shown whatever its status, and the screen stays open in both cases;
        // a transport failure shows the generic network error text instead.
        INDORequest.linkOfficialAccount("users/me/bind-official", email, password, new INDORequest.ResultCallBack() {
            @Override
            public void onSuccess(String data) {
                Gson gson = new Gson();
                bindOfficial = gson.fromJson(data, SdkBindOfficial.class);
                SdkToastUtil.showToastSync(bindOfficial.getMessage());
            }

            @Override
            public void onFailure(Exception e) {
                SdkToastUtil.showToastSync(getString(R.string.network_error));
            }
        });


    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.link_button) {
            link_official_Action();
        } else if (v.getId() == R.id.link_back_image) {
            finish();
        } else if (v.getId() == R.id.link_look_psw_image) {
            if (link_isHidePwd) {
                link_look_psw_image.setImageResource(R.drawable.baseline_visibility_off_24);
                link_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                link_input_password.setTypeface(Typeface.DEFAULT);
                //再次点击后隐藏密码
                link_isHidePwd = false;
            } else {
                link_look_psw_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                link_input_password.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                link_input_password.setTypeface(Typeface.DEFAULT);
                link_isHidePwd = true;
            }
        }
    }
}
