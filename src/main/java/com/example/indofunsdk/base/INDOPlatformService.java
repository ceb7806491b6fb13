/*
 * A static facade that a host game calls for SDK setup, login, payment, app review and event
 * reporting, with all shared state held in static fields. initINDOApplication runs at Application
 * start and sets up Adjust, Firebase, the review manager and FCM token upload.
 * indofunSDKInitCallBack then stores server settings, starts TikTok tracking and Google Play
 * billing, and fetches the init reply that fills initResult and eventMap and sets checkInit. Login
 * needs that flag and picks between an old-SDK token, a saved token, guest login or the login
 * screen. Payment checks the user profile and creates an order, then opens a web or selection page
 * or starts a Google Play purchase whose outcome goes to the server and to the pay callback.
 */
package com.example.indofunsdk.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.callback.LogincallBack;
import com.example.indofunsdk.callback.LogoutcallBack;
import com.example.indofunsdk.callback.PaycallBack;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkGooglePlayUtil;
import com.example.indofunsdk.config.SdkPreferencesUtils;
import com.example.indofunsdk.config.SdkTiktokEventUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.model.SdkInitResult;
import com.example.indofunsdk.model.SdkLoginResult;
import com.example.indofunsdk.model.SdkOrDerData;
import com.example.indofunsdk.model.SdkPyResult;
import com.example.indofunsdk.model.SdkUserProfile;
import com.example.indofunsdk.ui.SdkBindAccActivity;
import com.example.indofunsdk.ui.SdkCenterActivity;
import com.example.indofunsdk.ui.SdkLoginActivity;
import com.example.indofunsdk.ui.SdkSelectPaay;
import com.example.indofunsdk.ui.SdkWebviewActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tiktok.TikTokBusinessSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Every network reply here is handled the same way: text starting with "{" is parsed with Gson,
 * and anything else, or a JsonSyntaxException, counts as a failure.
 */
public class INDOPlatformService {

    /**
     * Holds the last parsed init reply. indofunSDKLoginCallBack reads its game settings to choose
     * guest login, a path reached only after checkInit has been set by a status-1 reply.
     */
    public static SdkInitResult initResult;
    /**
     * Overwritten by each guest or token login reply, whatever its status.
     */
    public static SdkLoginResult loginResult;
    /**
     * The order created by the latest payment call; onPurchaseCancel reads its game_order_id, so
     * it must still hold the order of the purchase in progress.
     */
    public static SdkOrDerData orDerData;
    /**
     * Parsed reply to the purchase notification sent after a Google Play purchase.
     */
    public static SdkPyResult pyResult;
    /**
     * Each public entry point overwrites this, and callbacks that finish later start activities
     * and toasts from whichever activity was stored last.
     */
    public static Activity mActivity;
    /**
     * Filled asynchronously by Adjust in initINDOApplication; it stays "" until then and also when
     * Adjust reports null.
     */
    public static String google_adid = "";
    /**
     * The callback fields are replaced on each call, so a reply that arrives late goes to the most
     * recently registered callback.
     */
    public static InitcallBack minitcallBack;
    public static LogincallBack mlogincallBack;
    public static LogoutcallBack mlogoutcallBack;
    public static PaycallBack mpaycallBack;
    /**
     * Time of the last payment call that got past the 4-second throttle; ignored calls do not
     * update it.
     */
    private static long lastMethodCallTime = 0;
    /**
     * Created anew in indofunSDKInitCallBack; placeAnOr_derAction and SdkOnResume use it.
     */
    public static SdkGooglePlayUtil sdkGooglePlayUtil;
    /**
     * Key in the default SharedPreferences under which the old SDK's encoded token is read; it is
     * removed only after a successful login with that token.
     */
    private static String oldTokenKey = "sdkidfn1122La2423ecurityToken";
    /**
     * Counts init retries across failure kinds; it allows ten retries after the first request and
     * is reset to zero only when those run out.
     */
    private static int initRetryCount = 0;
    /**
     * Becomes true only when an init reply has status 1; until then indofunSDKLoginCallBack
     * returns without doing anything else.
     */
    private static boolean checkInit = false;
    /**
     * Set in initINDOApplication; indofunLogEvent uses it for every event.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Maps event names to Adjust event tokens taken from the init reply; while it is null or
     * empty, indofunLogEvent skips Adjust.
     */
    private static Map<String, String> eventMap;
    /**
     * Both review fields are set in initINDOApplication; reviewInfo may also be filled later by
     * indofunReview.
     */
    private static ReviewManager reviewManager;
    private static ReviewInfo reviewInfo;

    /**
     * Only static members are used, so instances are never created.
     */
    private INDOPlatformService() {
    }

    /**
     * Forwards the resume to the billing helper only once an entry point has stored mActivity;
     * before that it only logs.
     */
    public static void SdkOnResume() {
        if (mActivity == null) {
            Log.d("mActivity", "SdkOnResume: mActivity");
        } else {
            SdkGooglePlayUtil.payOnResume();
        }
    }

    //Called for guest login| 游客登录调用
    private static void autoGuestLoginAction() {
        // Status 1 stores the access token as "loginToken", so the next login call takes the
        // saved-token path. A network failure, a non-JSON reply, a parse error or any other status
        // opens SdkLoginActivity instead.
        INDORequest.guestLoginWithURL("auth/guest-login", new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
                Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                mActivity.startActivity(intent);
            }

            @Override
            public void onSuccess(String result) {
                if (result.startsWith("{")) {
                    // JSON 格式为 {},检查是否无效
                    try {
                        Gson gson = new Gson();

                        loginResult = gson.fromJson(result, SdkLoginResult.class);
                        // The token is saved before the host callback runs, so a login started
                        // from inside onLoginSuccess finds it already stored.
                        if (loginResult.getStatus() == 1) {
                            SdkPreferencesUtils.saveValueWithKey("loginToken", loginResult.getData().getAccess_token(), mActivity);
                            mlogincallBack.onLoginSuccess(loginResult.getData().getUser_id(), loginResult.getData().getAccess_token());
                            SdkEventsUtil.eventLoginComplete();
                            SdkTiktokEventUtil.ttLogin();
                            SdkToastUtil.showToastSync(mActivity.getString(R.string.login_success));
                        } else {
                            SdkToastUtil.showToastSync(loginResult.getMessage());
                            Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                            mActivity.startActivity(intent);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                        Log.e("INDOPlatformService", "收到的响应: " + result);
                        Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                } else {
                    // 响应不是有效的 JSON，处理错误
                    Log.e("INDOPlatformService", "无效的响应格式: " + result);
                    Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    //Log custom events for firebase analytics and adjust | 自定义事件记录，传入事件名称，传入参数
    public static void indofunLogEvent(String name, HashMap<String, String> eventParams) {
        // 检查 Adjust 事件是否已映射并且 eventMap 不为空
        if (eventMap != null && !eventMap.isEmpty()) {
            // 检查 eventParams 是否为空
            if (eventParams.isEmpty()) {
                // Adjust is used only after a successful init has filled eventMap. A name missing
                // from the map passes a null token to AdjustEvent, because Map.get returns null.
                // eventParams must not be null, since isEmpty is called on it here and again
                // below.
                AdjustEvent adjustEvent = new AdjustEvent(eventMap.get(name));
                Adjust.trackEvent(adjustEvent);
            } else {
                // Each entry of eventParams becomes an Adjust callback parameter. For example,
                // {"level":"5"} adds level=5.
                AdjustEvent adjustEvent = new AdjustEvent(eventMap.get(name));
                // 遍历 eventParams
                for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // 向 Adjust 事件添加回调参数
                    adjustEvent.addCallbackParameter(key, value);
                }
                Adjust.trackEvent(adjustEvent);
            }
        }
        // 记录自定义事件
        if (eventParams.isEmpty()) {
            // Firebase logging runs whether or not Adjust did, and needs mFirebaseAnalytics from
            // initINDOApplication.
            mFirebaseAnalytics.logEvent(name, null);
        } else {
            // Every parameter is put into the bundle as a string; {"level":"5"} is logged with
            // level="5".
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key, value);
            }
            mFirebaseAnalytics.logEvent(name, bundle);
        }
        // These two event names are also sent to TikTok.
        if (name.equals("tutorial_complete")) {
            ttCompleteTutorial();
        } else if (name.equals("AchieveLevel_40")) {
            ttAchieveLevel();
        }
    }

    //Call the payment function | 调支付方法
    public static void indofunPayCallBack(HashMap<String, String> paramsMap, Activity activity, PaycallBack paycallBack) {
        // The activity and callback are stored even when the throttle below ignores the call.
        mActivity = activity;
        mpaycallBack = paycallBack;
        long currentTime = System.currentTimeMillis();
        // Example: a call at 10000 ms passes and stores 10000. A call at 13000 ms is 3000 ms
        // later, so it only shows a toast. A call at 14500 ms is 4500 ms later and goes ahead. The
        // first call always passes, because lastMethodCallTime starts at 0.
        if (currentTime - lastMethodCallTime < 4000) {
            // 如果上次调用与当前调用的时间差小于4秒，忽略本次调用
            SdkToastUtil.showToastSync(mActivity.getString(R.string.pybinmenting));
            return;
        }
        lastMethodCallTime = currentTime;
        // The user profile is fetched first, so the account type can be checked before any order
        // is created.
        INDORequest.getUserProfileWithURL("users/me", new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
                Log.d("getUseronFailure", "onSuccess: ===" + e.getMessage());
                mpaycallBack.onSuccess(false);
            }

            @Override
            public void onSuccess(String result) {
                if (result.startsWith("{")) {
                    // JSON 格式为 {},检查是否无效
                    try {
                        Gson gson = new Gson();
                        SdkUserProfile userProfile = gson.fromJson(result, SdkUserProfile.class);
                        // A profile status other than 1 ends the flow here, and the pay callback
                        // is not called.
                        if (userProfile.getStatus() == 1) {
                            // When is_playnow is 1, the bind-account screen opens with back hidden
                            // and close shown. No order is created on this path and the pay
                            // callback is not called.
                            if (userProfile.getData().getUser().getIs_playnow() == 1) {
                                Intent intent = new Intent(mActivity, SdkBindAccActivity.class);
                                intent.putExtra("is_hide_back", true);
                                intent.putExtra("is_hide_close", false);
                                mActivity.startActivity(intent);
                            } else {
                                // The host's paramsMap is sent unchanged to create the order, and
                                // the same map later supplies product_id.
                                INDORequest.androidCPWithURL("transactions", paramsMap, new INDORequest.ResultCallBack() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        mpaycallBack.onSuccess(false);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        Gson gson = new Gson();
                                        // Clearing the field first means a parse failure leaves
                                        // orDerData null rather than holding the previous order.
                                        if (orDerData != null) {
                                            orDerData = null;
                                        }
                                        try {
                                            orDerData = gson.fromJson(s, SdkOrDerData.class);
                                        } catch (JsonSyntaxException e) {
                                            Log.e("INDOPlatformService", "收到的响应: " + s);
                                            mpaycallBack.onSuccess(false);
                                            return;
                                        }
                                        if (orDerData.getStatus() == 1) {
                                            String feedback_url = orDerData.getData().getFeedback_url();
                                            int feedback_type = orDerData.getData().getFeedback_type();
                                            // A non-empty feedback_url sends the user to a page
                                            // instead of Google Play. A null URL also takes this
                                            // branch, because Objects.equals(null, "") is false.
                                            if (!Objects.equals(feedback_url, "")) {
                                                // Type 1 opens the URL in SdkWebviewActivity under
                                                // the payment title. Any other type opens
                                                // SdkSelectPaay with the product id and the URL.
                                                if (feedback_type == 1) {
                                                    Intent intent = new Intent(mActivity, SdkWebviewActivity.class);
                                                    String mTitle = mActivity.getString(R.string.pybinment);
                                                    intent.putExtra("url", feedback_url);
                                                    intent.putExtra("title", mTitle);
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    Intent intent = new Intent(mActivity, SdkSelectPaay.class);
                                                    intent.putExtra("product_id", paramsMap.get("product_id"));
                                                    intent.putExtra("feedback_url", feedback_url);
                                                    mActivity.startActivity(intent);
                                                }

                                            } else {
                                                // An empty feedback_url starts a Google Play
                                                // purchase for the host's product_id.
                                                placeAnOr_derAction(paramsMap.get("product_id"));
                                            }
                                        } else {
                                            // An order status other than 1 only shows the server
                                            // message; the pay callback is not called.
                                            SdkToastUtil.showToastSync(orDerData.getMessage());
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                        Log.e("INDOPlatformService", "收到的响应: " + result);
                        mpaycallBack.onSuccess(false);
                    }
                } else {
                    // 响应不是有效的 JSON，处理错误
                    Log.e("INDOPlatformService", "无效的响应格式: " + result);
                    mpaycallBack.onSuccess(false);
                }
            }
        });
    }

    //Call the logout function| 调用登出方法
    public static void indofunPersonalCenterLogoutCallBack(Activity activity, LogoutcallBack logoutcallBack) {
        // Only stores the callback and opens SdkCenterActivity; nothing in this class calls
        // mlogoutcallBack.
        mActivity = activity;
        mlogoutcallBack = logoutcallBack;
        Intent intent = new Intent(mActivity, SdkCenterActivity.class);
        mActivity.startActivity(intent);
    }

    //Call the rating function | 调用评分方法
    public static void indofunReview(Activity activity) {
        // reviewManager and reviewInfo are filled by initINDOApplication. reviewInfo is set only
        // after its asynchronous review-flow request succeeds; until then it is requested here
        // first.
        if (reviewInfo == null) {
            // A successful request stores reviewInfo and calls this method again, which then
            // launches the flow. A failed request ends quietly with no retry and no flow.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                    indofunReview(activity);
                }
            });
            return;
        }
        // The completion listener logs the same message whatever the flow's outcome.
        reviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(
                task -> {
                    Log.e("review", "Successful");
                });
    }

    /**
     * Sends the FCM token to "devices"; a failure is ignored and a success is only logged.
     * initINDOApplication calls it once a token arrives.
     */
    public static void indofunUploadFCMToken(String fcmtoken) {
        INDORequest.indofunUploadFCMtoken("devices", fcmtoken, new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(String result) {
                Log.d("INDOPlatformService", "onSuccess: ==" + result);
            }
        });
    }

    /**
     * Reports a created role; the outcome is only logged, and no callback reaches the host.
     */
    public static void indofunUploadCreateRole(String roleId, String roleName, String roleLevel, String partnerId, String content) {
        INDORequest.uploadCreateRoleWithURL("roles", roleId, roleName, roleLevel, partnerId, content, new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
                Log.d("indofunUploadCreateRole", "indofunUploadCreateRoleonFailure: ===" + e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.d("indofunUploadCreateRole", "indofunUploadCreateRoleonSuccess: ===" + result);
            }
        });
    }

    /**
     * The role id goes into the path as well as the body, so roleId "77" posts to "roles/77".
     */
    public static void indofunUploadSelectServer(String roleId, String serverId, String serverName, String roleName, String lvl, String content) {
        INDORequest.uploadSelectServerWithURL("roles/" + roleId, roleId, serverId, serverName, roleName, lvl, content, new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
                Log.d("indofunUploadSelectServer", "indofunUploadSelectonFailure: ===" + e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.d("indofunUploadSelectServer", "indofunUploadSelectServeronSuccess: ===" + result);
            }
        });
    }

    //Called by the init function in Application | 应用程序中初始化方法调用
    public static void initINDOApplication(Application application, String adjustToken, String fb_appid, boolean isSandbox) {
        // isSandbox picks the Adjust environment; the log level is always verbose.
        String environment = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;

        AdjustConfig config = new AdjustConfig(application, adjustToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setFbAppId(fb_appid);
        // Each attribution change triggers a device re-init carrying the new adid; see
        // newOnAttributionChangedListener.
        config.setOnAttributionChangedListener(newOnAttributionChangedListener());
        Adjust.onCreate(config);
        // Registering these callbacks makes every activity of the app report resume and pause to
        // Adjust.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The ad id arrives asynchronously, so google_adid reads "" until this callback has run.
        Adjust.getGoogleAdId(application, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (googleAdId == null) {
                    google_adid = "";
                } else {
                    google_adid = googleAdId;
                }
            }
        });
        // Review info is requested early, so indofunReview can usually launch the flow at once.
        reviewManager = ReviewManagerFactory.create(application);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                Log.e("review", "Connection failed");
            }
        });

        // Must be set before indofunLogEvent runs, which calls logEvent on it without a null
        // check.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Third-party sharing consent (Google DMA)
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // All three google_dma options are set to "1" before sharing is tracked.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);

        // The attribution event is sent here only when Adjust already has an adid; a
        // SecurityException from it is swallowed.
        if(Adjust.getAdid() != null){
            try{
                SdkEventsUtil.eventDeviceAttributionComplete();
            }catch (SecurityException e){
            }
        }

        FirebaseApp.initializeApp(application);
        // Notification channels exist from API 26. The channel id is the package name, its name is
        // the app label, and its importance is low.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = application.getApplicationContext().getApplicationInfo().loadLabel(application.getApplicationContext().getPackageManager()).toString();
            String id = application.getPackageName();
            NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
            // Create channel to show notifications.
            notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
        }

        // The token is fetched asynchronously. A failure is logged and dropped, and a null token
        // is never uploaded.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("FCMtoken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d("FCMtoken", "onComplete: ==> "+token);
                        if (token != null) {
                            try{
                                // A SecurityException from the upload only ends this listener.
                                indofunUploadFCMToken(token);
                            }catch (SecurityException e){
                                return;
                            }
                        }
                    }
                });
    }

    //Called for application initialization | 应用程序初始化调用
    public static void indofunSDKInitCallBack(String appKey, String baseUrl, String secretKey, String fbAppId,String defaultWebClientId ,String tiktokAppId, Activity activity, InitcallBack callBack) {
        // The keys and base URL go into SdkConstants before any event or request here runs.
        mActivity = activity;
        minitcallBack = callBack;
        SdkConstants.APP_KEY = appKey;
        SdkConstants.BASE_URL = baseUrl;
        SdkConstants.SECRET_KEY = secretKey;
        SdkConstants.FB_APPID = fbAppId;
        SdkConstants.DEFAULT_WEB_CLIENT_ID = defaultWebClientId;
        SdkEventsUtil.eventStartApp();
        String packageName = SdkTools.readPackageName(mActivity);
        // The package name is passed as the TikTok config's app id, alongside the separate TikTok
        // app id.
        initTikTokSDK(packageName,tiktokAppId);
        sdkGooglePlayUtil = new SdkGooglePlayUtil(activity);
        // Without a network only a toast is shown: the init callback is never called and checkInit
        // stays false, so login calls do nothing.
        if (SdkTools.checkNetworkAvailable(activity)) {
            INDORequest.indofunSDKInit("devices", new INDORequest.ResultCallBack() {
                @Override
                public void onFailure(Exception e) {
                    // Each retry reuses this same callback at once, with no delay. Ten retries
                    // follow the first request, 11 requests in all, before onFailure(true) is sent
                    // and the counter reset.
                    if (initRetryCount < 10) {
                        initRetryCount++;
                        INDORequest.indofunSDKInit("devices", this);
                    } else {
                        initRetryCount = 0;
                        minitcallBack.onFailure(true);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    if (result.startsWith("{")) {
                        try {
                            Gson gson = new Gson();
                            initResult = gson.fromJson(result, SdkInitResult.class);
                            // eventMap is rebuilt from every parsed reply, even one with a status
                            // other than 1. Entries without a name or token are skipped, and a
                            // repeated name keeps the last token.
                            eventMap = new HashMap<>();
                            if (initResult.getData().getIn_app_events() != null && !initResult.getData().getIn_app_events().isEmpty()) {
                                for (SdkInitResult.DataBean.InAppEventsBean event : initResult.getData().getIn_app_events()) {
                                    if (event.getName() != null && event.getToken() != null) {
                                        eventMap.put(event.getName(), event.getToken());
                                    }
                                }
                            } else {
                                Log.d("INDOPlatformService", "In_app_events list is null");
                            }
                            if (initResult.getStatus() == 1) {
                                // checkInit is set before the host is notified, so a login call
                                // made from inside onSuccess goes ahead.
                                checkInit = true;
                                minitcallBack.onSuccess(true);
                            } else {
                                // A status other than 1 reports failure at once without retrying,
                                // unlike network or format errors.
                                minitcallBack.onFailure(true);
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e("INDOPlatformService", "收到的响应: " + result);
                            // A reply that cannot be parsed uses the same retry budget as a
                            // network failure.
                            if (initRetryCount < 10) {
                                initRetryCount++;
                                INDORequest.indofunSDKInit("devices", this);
                            } else {
                                initRetryCount = 0;
                                minitcallBack.onFailure(true);
                            }
                        }
                    } else {
                        Log.e("INDOPlatformService", "无效的响应格式: " + result);
                        // A reply that is not JSON is retried the same way.
                        if (initRetryCount < 10) {
                            initRetryCount++;
                            INDORequest.indofunSDKInit("devices", this);
                        } else {
                            initRetryCount = 0;
                            minitcallBack.onFailure(true);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    //Call the login function | 调用登录方法
    public static void indofunSDKLoginCallBack(Activity activity, LogincallBack logincallBack) {
        // The login-start event is sent before the init check, so it is recorded even when the
        // call then returns without a callback.
        mActivity = activity;
        mlogincallBack = logincallBack;
        SdkEventsUtil.eventLoginStart();
        if (!checkInit) {
            return;
        }
        // The old SDK's token takes priority over the new SDK's saved token.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String oldToken = defaultSharedPreferences.getString(oldTokenKey, null);
        // decodeOldSdkToken returns "" for a missing or undecodable token, which sends control to
        // the branch below.
        String decodeToken = decodeOldSdkToken(oldToken);
        if (decodeToken != null && !decodeToken.isEmpty()) {
            //There is authorization within the old SDK
            //旧的SDK内有授权
            SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 1, mActivity);
            // isFirstOpen is set so that later calls use the saved-token path. The old key is
            // removed only after this login succeeds.
            tokenLoginAction(decodeToken, true);
        } else {
            //旧的SDK没有授权
            int isFirstOpen = SdkPreferencesUtils.getIntValueWithKey("isFirstOpen", mActivity);
            // isFirstOpen is 1 once any earlier login call has run on this install.
            if (isFirstOpen == 1) {
                // 新的SDK有授权直接登录
                String token = SdkPreferencesUtils.getValueWithKey("loginToken", mActivity);
                // The saved token exists only after a successful guest or token login; without it
                // the login screen opens.
                if (token != null && !token.isEmpty()) {
                    tokenLoginAction(token, false);
                } else {
                    Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }else {
                //新的SDK没有授权
                SdkPreferencesUtils.saveIntValueWithKey("isFirstOpen", 1, mActivity);
                // Example: on a fresh install with no old token, isFirstOpen is set to 1 and guest
                // login or the login screen follows. On the next launch the saved loginToken is
                // used.
                if (initResult.getData().getGame().getDefault_login_playnow() == 1) {
                    //无感登录
                    autoGuestLoginAction();
                } else {
                    //跳转登陆页面
                    Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                    mActivity.startActivity(intent);
                }

            }
        }
    }


    /**
     * Only resume and pause are forwarded to Adjust; the other lifecycle events are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * The config is built from mActivity, so mActivity must already be set, as
     * indofunSDKInitCallBack does before calling here.
     */
    private static void initTikTokSDK(String appId,String tiktokAppId) {
        TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(mActivity)
                .setAppId(appId)
                .setTTAppId(tiktokAppId);
        TikTokBusinessSdk.initializeSdk(ttConfig);
        TikTokBusinessSdk.initializeSdk(ttConfig, new TikTokBusinessSdk.TTInitCallback() {
            @Override
            public void success() {
                Log.d("Tiktok", "success: Tiktok初始化成功");
            }

            @Override
            public void fail(int code, String message) {
                Log.d("Tiktok", "success: Tiktok初始化失败");
            }
        });
        // Tracking starts after both initialize calls; the init callback's success and failure are
        // only logged.
        TikTokBusinessSdk.startTrack();
    }

    /**
     * On each change this sends the attribution event and re-inits the device with the new adid.
     * Replies are ignored, and any exception is only logged.
     */
    private static OnAttributionChangedListener newOnAttributionChangedListener() {
        return new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                try {
                    SdkEventsUtil.eventDeviceAttributionComplete();
                    INDORequest.indofunSDKReInit("devices", attribution.adid, new INDORequest.ResultCallBack() {
                        @Override
                        public void onFailure(Exception e) {

                        }

                        @Override
                        public void onSuccess(String s) {

                        }
                    });
                }catch (Exception e){
                    Log.d("Exception", "onAttributionChanged: =="+e);
                }
            }
        };
    }

    // Trigger Google Pay
    // 触发谷歌支付
    private static void placeAnOr_derAction(String product_id) {
        // The purchase listener is set right after the purchase starts; it is replaced on every
        // call.
        sdkGooglePlayUtil.initiatePurchase(mActivity, product_id);
        sdkGooglePlayUtil.setOnPurchaseListener(new SdkGooglePlayUtil.OnPurchaseListener() {
            @Override
            public void onPurchaseSuccess(String notificationUrl, String GPA_id, String productId, HashMap<String, Object> notificationParams, boolean isPending) {
                // The Google Play result is reported to notificationUrl. The pay callback receives
                // true only when the server replies with status 1.
                INDORequest.iosNotificationWithURL(notificationUrl, notificationParams, new INDORequest.ResultCallBack() {
                    @Override
                    public void onFailure(Exception e) {
                        mpaycallBack.onSuccess(false);
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (s.startsWith("{")) {
                            // JSON 格式为 {},检查是否无效
                            try {
                                Gson gson = new Gson();
                                pyResult = gson.fromJson(s, SdkPyResult.class);
                                if (pyResult.getStatus() == 1) {
                                    mpaycallBack.onSuccess(true);
                                    SdkToastUtil.showToastSync(mActivity.getString(R.string.PybinSuccess));
                                    // A pending purchase keeps its local record; only a completed
                                    // one is dropped.
                                    if (!isPending) {
                                        // Drop the locally stored record of this purchase
                                        ArrayList<HashMap<String, Object>> arrayData = SdkTools.arrayDataFile(mActivity);
                                        for (int i = 0; i < arrayData.size(); i++) {
                                            HashMap<String, Object> jsonObject = arrayData.get(i);
                                            for (String name : jsonObject.keySet()) {
                                                if (Objects.equals(name, GPA_id)) {
                                                    arrayData.remove(i);
                                                    SdkTools.saveArrayDataToFile(arrayData, mActivity);
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    SdkToastUtil.showToastSync(pyResult.getMessage());
                                    mpaycallBack.onSuccess(false);
                                }
                            } catch (JsonSyntaxException e) {
                                Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                                Log.e("INDOPlatformService", "收到的响应: " + s);
                                mpaycallBack.onSuccess(false);
                            }
                        } else {
                            // 响应不是有效的 JSON，处理错误
                            Log.e("INDOPlatformService", "无效的响应格式: " + s);
                            mpaycallBack.onSuccess(false);
                        }
                    }
                });
            }

            @Override
            public void onPurchaseError(int errorCode) {
                // Billing errors report false to the host; the error code is not passed on.
                mpaycallBack.onSuccess(false);
            }

            @Override
            public void onPurchaseCancel() {
                // After reporting false, status "4" with empty fields is sent for the current
                // order. For example, game_order_id "A1" posts to "transactions/A1".
                mpaycallBack.onSuccess(false);
                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("status", "4");
                paramsMap.put("amount", "");
                paramsMap.put("currency", "");
                paramsMap.put("order_id", "");
                paramsMap.put("purchase_token", "");
                INDORequest.iosNotificationWithURL("transactions/" + orDerData.getData().getGame_order_id(), paramsMap, new INDORequest.ResultCallBack() {
                    @Override
                    public void onFailure(Exception e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("canclePay", "onSuccess: ==" + s);
                    }
                });
            }
        });
    }

    /**
     * Decodes a token stored by the old SDK: drops the last 7 characters,
     * reverses the rest and Base64-decodes it.
     * 解码本地登录后获取的token
     *
     * @param token token
     * @return 解码后的token
     */
    public static String decodeOldSdkToken(String token) {
        String str = "";
        try {
            // A null or empty token, or any exception, yields "". For example, a token shorter
            // than 7 characters makes substring throw.
            if (TextUtils.isEmpty(token)) {
                return "";
            }
            // Example: a 10-character token keeps its first 3 characters before they are reversed.
            token = token.substring(0, token.length() - 7);
            String reverse = new StringBuffer(token).reverse().toString();
            // Line breaks are stripped before decoding and again from the decoded text.
            byte[] bytes = Base64.decode(reverse.replace("\n", "").getBytes(), Base64.DEFAULT);
            str = new String(bytes);
            str = str.replace("\n", "");
        } catch (Exception ex) {
        }
        return str;
    }


    //Retrieve user rights based on API Token | 根据ApiToken获取用户授权
    private static void tokenLoginAction(String token, boolean isOldSDKToken) {
        // Any failure, non-JSON reply, parse error or status other than 1 opens SdkLoginActivity,
        // as in guest login.
        INDORequest.tokenLoginWithURL("auth/refresh-token", token, new INDORequest.ResultCallBack() {
            @Override
            public void onFailure(Exception e) {
                Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                mActivity.startActivity(intent);
            }

            @Override
            public void onSuccess(String result) {

                if (result.startsWith("{")) {
                    // JSON 格式为 {},检查是否无效
                    try {
                        Gson gson = new Gson();
                        loginResult = gson.fromJson(result, SdkLoginResult.class);
                        if (loginResult.getStatus() == 1) {
                            SdkToastUtil.showToastSync(mActivity.getString(R.string.login_success));
                            // The refreshed access token replaces the saved one, so the next login
                            // uses the newest token.
                            SdkPreferencesUtils.saveValueWithKey("loginToken", loginResult.getData().getAccess_token(), mActivity);
                            mlogincallBack.onLoginSuccess(loginResult.getData().getUser_id(), loginResult.getData().getAccess_token());
                            SdkEventsUtil.eventLoginComplete();
                            SdkTiktokEventUtil.ttLogin();
                            // The old key is removed only after a successful login with it, so a
                            // failed attempt leaves it to be tried again next time.
                            if (isOldSDKToken) {
                                SharedPreferences defaultSharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = defaultSharedPreferences1.edit();
                                editor.remove(oldTokenKey);
                                editor.apply();
                            }
                        } else {
                            SdkToastUtil.showToastSync(loginResult.getMessage());
                            Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                            mActivity.startActivity(intent);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e("INDOPlatformService", "解析 JSON 响应出错: " + e.getMessage());
                        Log.e("INDOPlatformService", "收到的响应: " + result);
                        Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                        mActivity.startActivity(intent);
                    }
                } else {
                    // 响应不是有效的 JSON，处理错误
                    Log.e("INDOPlatformService", "无效的响应格式: " + result);
                    Intent intent = new Intent(mActivity, SdkLoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Thin wrapper; indofunLogEvent also calls it for the "AchieveLevel_40" event.
     */
    public static void ttAchieveLevel() {
        SdkTiktokEventUtil.ttAchieveLevel();
    }

    /**
     * Thin wrapper; indofunLogEvent also calls it for the "tutorial_complete" event.
     */
    public static void ttCompleteTutorial() {
        SdkTiktokEventUtil.ttCompleteTutorial();
    }
}
