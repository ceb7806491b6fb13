/*
 * Registers a new account. registerAction checks the form fields in order and sends them, then
 * stores the reply in the shared INDOPlatformService.loginResult. On status 1 it moves the account
 * to the front of the saved account list, records the creation and login events, saves the access
 * token, reports the login through mlogincallBack, and closes both this screen and the login
 * screen. processClick also opens the EULA page and switches either password field between hidden
 * and visible.
 */
package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkLoadingDialog;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.example.indofunsdk.model.SdkLoginResult;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

public class SdkRegisterActivity extends SdkBaseActivity {
    private ImageView register_back_image;
    private TextView register_button;
    private EditText register_input_account;
    private EditText register_input_email;
    private EditText register_input_password;
    private EditText register_input_password2;
    private ImageView register_look_psw_image;
    private ImageView register_look_psw2_image;
    private CheckBox agree_checkbox;
    private TextView termsAndEULA;
    /**
     * A new dialog is created for each registration attempt and is dismissed in both request
     * callbacks.
     */
    private SdkLoadingDialog mmLoading;

    // 密码是否隐藏
    private boolean register_isHidePwd = true;
    /**
     * Same flag as the one above, for the confirm-password field; both start hidden.
     */
    private boolean register_isHidePwd2 = true;

    @Override
    public int getLayoutId() {
        return R.layout.register;
    }

    @Override
    public void initListener() {
        setOnClick(register_back_image);
        setOnClick(register_button);
        setOnClick(register_look_psw_image);
        setOnClick(register_look_psw2_image);
        setOnClick(agree_checkbox);
        setOnClick(termsAndEULA);
    }

    @Override
    public void initViews() {
        register_back_image = findViewById(R.id.register_back_image);
        register_button = findViewById(R.id.register_button);
        register_input_account = findViewById(R.id.register_input_account);
        register_input_email =findViewById(R.id.register_input_email);
        register_input_password =findViewById(R.id.register_input_password);
        register_input_password2 =findViewById(R.id.register_input_password2);
        register_look_psw_image =findViewById(R.id.register_look_psw_image);
        register_look_psw2_image =findViewById(R.id.register_look_psw2_image);
        agree_checkbox = findViewById(R.id.agree_checkbox);
        termsAndEULA = findViewById(R.id.termsAndEULA);
        // A password input type can change an EditText's typeface, so each password field is set
        // to Typeface.DEFAULT here and again after every visibility toggle.
        register_input_password.setTypeface(Typeface.DEFAULT);
        register_input_password2.setTypeface(Typeface.DEFAULT);
    }

    @SuppressLint("ResourceType")
    @Override
    public void processClick(@NonNull View v) {
        if (v.getId() == R.id.register_button) {
            registerAction();
        } else if (v.getId() == R.id.register_back_image) {
            finish();
        } else if (v.getId()==R.id.termsAndEULA) {
            try {
                // Opens the EULA only when the init result and its data exist; an empty eula_url
                // returns without starting anything.
                if (INDOPlatformService.initResult != null && INDOPlatformService.initResult.getData() != null){
                    String url = INDOPlatformService.initResult.getData().getGame().getEula_url();
                    if(Objects.equals(url, ""))return;
                    Intent intent = new Intent(INDOPlatformService.mActivity, SdkWebviewActivity.class);
                    String title = getString(R.string.termsAndEULA);
                    intent.putExtra("url",  url);
                    intent.putExtra("title", title);
                    INDOPlatformService.mActivity.startActivity(intent);
                }
            } catch(SecurityException ignored){
            }
        }else if( v.getId()==R.id.register_look_psw_image){
            // The flag and the icon change together on each tap: the first tap shows the text with
            // the off icon, and the next tap hides it again with the eye icon.
            if (register_isHidePwd) {
                register_look_psw_image.setImageResource(R.drawable.baseline_visibility_off_24);
                // TYPE_CLASS_TEXT combined with VISIBLE_PASSWORD shows the characters; combined
                // with PASSWORD (below) it masks them.
                register_input_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                register_input_password.setTypeface(Typeface.DEFAULT);
                register_isHidePwd = false;
            } else {
                register_look_psw_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                register_input_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                register_input_password.setTypeface(Typeface.DEFAULT);
                register_isHidePwd = true;
            }
        }else if( v.getId()==R.id.register_look_psw2_image){
            if (register_isHidePwd2) {
                register_look_psw2_image.setImageResource(R.drawable.baseline_visibility_off_24);
                register_input_password2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                register_input_password2.setTypeface(Typeface.DEFAULT);
                register_isHidePwd2 = false;
            } else {
                register_look_psw2_image.setImageResource(R.drawable.baseline_remove_red_eye_24);
                register_input_password2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                register_input_password2.setTypeface(Typeface.DEFAULT);
                register_isHidePwd2 = true;
            }
        }
    }

    private void registerAction() {
        // Checks run in order, and only the first one that fails shows its toast. Emptiness and
        // the password match use the untrimmed text, while the request sends trimmed values. For
        // example, "abc" and "abc " fail the match, although both would be sent as "abc".
        if (TextUtils.isEmpty(register_input_account.getText().toString())) {
            SdkToastUtil.showToast(getString(R.string.input_username_tip));
        }else if (TextUtils.isEmpty(register_input_email.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_email_tip));
        }else if (TextUtils.isEmpty(register_input_password.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_password_tip));
        }else if (TextUtils.isEmpty(register_input_password2.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.input_password2_tip));
        }else if (!(register_input_password.getText().toString()).equals(register_input_password2.getText().toString())){
            SdkToastUtil.showToast(getString(R.string.register_passwordVerify));
        }else if (!agree_checkbox.isChecked()){
            SdkToastUtil.showToast(getString(R.string.register_readEULATip));
        }else{
            // These trimmed values are captured for the callback, which saves this account and
            // password to the stored list.
            String accountString = register_input_account.getText().toString().trim();
            String pwdString = register_input_password.getText().toString().trim();
            String emailString = register_input_email.getText().toString().trim();
            mmLoading = new SdkLoadingDialog.Builder(this)
                    .setMessage(getString(R.string.logging_in_title))
                    .create();
            mmLoading.show();
            INDORequest.accountRegisterWithURL("users", accountString, emailString, pwdString, new INDORequest.ResultCallBack() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onSuccess(String result) {
                    mmLoading.dismiss();
                    Gson gson = new Gson();
                    // The reply replaces the shared login result before the status check, so a
                    // rejected reply also becomes the cached result.
                    INDOPlatformService.loginResult = gson.fromJson(result, SdkLoginResult.class);
                    if (INDOPlatformService.loginResult.getStatus() == 1) {
                        SdkAccountInfo accountInfo = new SdkAccountInfo();
                        accountInfo.setAccount(accountString);
                        accountInfo.setPassword(pwdString);
                        // Moves this account to the front of the list: any entry with the same
                        // account name is removed first, then the new entry goes in at index 0.
                        // For example, [b, a, c] with a registered again becomes [a, b, c].
                        List<SdkAccountInfo> accountInfoList = SdkPreferencesUtils.getSelectBean(getApplicationContext(), "INDO_ACCOUNT_INFO_LIST");
                        if (accountInfoList!=null && accountInfoList.size()>0){
                            for (int i = 0; i < accountInfoList.size(); i++) {
                                SdkAccountInfo bean = accountInfoList.get(i);
                                if (Objects.equals(accountString, bean.getAccount())){
                                    accountInfoList.remove(i);
                                    break;
                                }
                            }
                        }
                        accountInfoList.add(0,accountInfo);
                        SdkPreferencesUtils.saveSelectBean(getApplicationContext(), accountInfoList, "INDO_ACCOUNT_INFO_LIST");
                        //SDK account creation complete event
                        SdkEventsUtil.eventAccountCreationComplete();
                        // Tiktok account creation complete event
                        SdkTiktokEventUtil.ttRegistration();
                        // The access token is saved under "loginToken" before the login callback
                        // receives the user id and the same token.
                        SdkPreferencesUtils.saveValueWithKey( "loginToken", INDOPlatformService.loginResult.getData().getAccess_token(), INDOPlatformService.mActivity );
                        SdkToastUtil.showToastSync(getString(R.string.login_success));
                        INDOPlatformService.mlogincallBack.onLoginSuccess(INDOPlatformService.loginResult.getData().getUser_id(), INDOPlatformService.loginResult.getData().getAccess_token());
                        SdkEventsUtil.eventLoginComplete();
                        SdkTiktokEventUtil.ttLogin();
                        // Relies on SdkLoginActivity.loginActivity having been set, because it is
                        // closed together with this screen.
                        SdkLoginActivity.loginActivity.finish();
                        SdkRegisterActivity.this.finish();
                    } else {
                        SdkToastUtil.showToastSync(INDOPlatformService.loginResult.getMessage());
                    }
                }
                @Override
                public void onFailure(Exception e) {
                    // On failure the loading dialog is dismissed and no message is shown.
                    mmLoading.dismiss();
                }
            });
        }
    }

}
