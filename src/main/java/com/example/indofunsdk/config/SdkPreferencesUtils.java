package com.example.indofunsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.model.SdkAccountInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's saved values, in the SharedPreferences of the given context.
 */
public class SdkPreferencesUtils {
    private static final String PREFERENCES = "indofun_sdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveValueWithKey(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getValueWithKey(String key, Context context) {
        return preferences(context).getString(key, "");
    }

    public static void saveIntValueWithKey(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntValueWithKey(String key, Context context) {
        return preferences(context).getInt(key, 0);
    }

    /**
     * The saved accounts under key, newest first; empty when none are saved.
     */
    public static List<SdkAccountInfo> getSelectBean(Context context, String key) {
        String json = preferences(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<SdkAccountInfo>>() {
        }.getType());
    }

    public static void saveSelectBean(Context context, List<SdkAccountInfo> accounts, String key) {
        preferences(context).edit().putString(key, new Gson().toJson(accounts)).apply();
    }

    /**
     * Forgets the saved login token and the login in memory, so that the next login asks again.
     */
    public static void logoutClearData(Context context) {
        preferences(context).edit().remove("loginToken").apply();
        INDOPlatformService.loginResult = null;
    }
}
