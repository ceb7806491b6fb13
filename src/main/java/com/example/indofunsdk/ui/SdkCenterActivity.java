/*
 * Menu screen that routes the user to profile, account binding, event and support pages, or logs
 * out. Each click is dispatched in processClick, and new screens are started from
 * INDOPlatformService.mActivity. The event and support entries read their URLs from the init data
 * held in INDOPlatformService.initResult and open them in SdkWebviewActivity with url and title
 * extras. The screen also stores itself in the static centerActivity so a later screen can close
 * it.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkPreferencesUtils;

public class SdkCenterActivity extends SdkBaseActivity {
    private TextView profile_button;
    private TextView change_bind_button, activity_button, service_button, logout_button;
    private ImageView close_image;

    /**
     * Set in initViews; SdkChangePwdActivity calls finish on it after a successful password
     * change, so it must already be set when that success path runs.
     */
    public static SdkCenterActivity centerActivity;
    @Override
    public int getLayoutId() {
        return R.layout.center;
    }

    @Override
    public void initViews() {
        centerActivity = this;

        profile_button = findViewById(R.id.profile_button);
        change_bind_button = findViewById(R.id.change_bind_button);
        activity_button = findViewById(R.id.activity_button);
        service_button = findViewById(R.id.service_button);
        logout_button = findViewById(R.id.logout_button);
        close_image = findViewById(R.id.close_image);
    }

    @Override
    public void initListener() {
        setOnClick(profile_button);
        setOnClick(change_bind_button);
        setOnClick(activity_button);
        setOnClick(service_button);
        setOnClick(logout_button);
        setOnClick(close_image);
    }

    @Override
    public void processClick(View v) {
        if (v.getId() == R.id.profile_button) {  //个人资料

            Intent intent = new Intent(INDOPlatformService.mActivity, SdkProfileActivity.class);
            INDOPlatformService.mActivity.startActivity(intent);

        }else if (v.getId() == R.id.activity_button) {  //活动

            try {
                if (INDOPlatformService.initResult != null) {
                    if (INDOPlatformService.initResult.getData() != null) {
                        // Reads data.game.game_event_url from the shared init result; if
                        // initResult or its data is null, the click does nothing.
                        String activity_url = INDOPlatformService.initResult.getData().getGame().getGame_event_url();
                        // A missing (null) or empty URL is skipped.
                        if (!TextUtils.isEmpty(activity_url)) {
                            Intent intent = new Intent(INDOPlatformService.mActivity, SdkWebviewActivity.class);
                            String title = getString(R.string.center_activity);
                            intent.putExtra("url", activity_url);
                            intent.putExtra("title", title);
                            INDOPlatformService.mActivity.startActivity(intent);
                        }
                    }
                }
            } catch (SecurityException e) {
            }

        } else if (v.getId() == R.id.service_button) { //GM 中心

            try {
                if (INDOPlatformService.initResult != null) {
                    if (INDOPlatformService.initResult.getData() != null) {
                        String gamemaster_url = INDOPlatformService.initResult.getData().getGame().getGame_support_url();
                        // Same path as the event entry but with game_support_url and the service
                        // title; a null or empty URL opens nothing.
                        if (!TextUtils.isEmpty(gamemaster_url)) {
                            Intent intent = new Intent(INDOPlatformService.mActivity, SdkWebviewActivity.class);
                            String title = getString(R.string.center_service);
                            intent.putExtra("url", gamemaster_url);
                            intent.putExtra("title", title);
                            INDOPlatformService.mActivity.startActivity(intent);
                        }
                    }
                }
            } catch (SecurityException e) {
            }

        } else if (v.getId() == R.id.change_bind_button) { //切换/绑定账号

            Intent intent = new Intent(INDOPlatformService.mActivity, SdkBindAccActivity.class);
            // These explicit values keep the back arrow visible and hide close on the bind screen,
            // the same result as SdkBindAccActivity's defaults.
            intent.putExtra("is_hide_back", false);
            intent.putExtra("is_hide_close", true);
            INDOPlatformService.mActivity.startActivity(intent);

        }else if (v.getId() == R.id.logout_button) {  //登出

            // Stored login data is cleared before the host is told of the logout through
            // mlogoutcallBack, and this menu closes last.
            SdkPreferencesUtils.logoutClearData(INDOPlatformService.mActivity);
            INDOPlatformService.mlogoutcallBack.onLogoutSuccess(true);
            finish();

        }else if (v.getId() == R.id.close_image) {  //关闭
            finish();
        }

    }
}
