package com.dordenor.mara.indofunsdk;

import android.app.Application;

import com.example.indofunsdk.base.INDOPlatformService;

public class INDOApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        INDOPlatformService.initINDOApplication(this,getString(R.string.adjust_token),getString(R.string.facebook_app_id),false);
    }
}
