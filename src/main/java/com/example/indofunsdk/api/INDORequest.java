/*
 * Builds signed parameter maps for calls to a remote SDK backend and sends each one through
 * INDOClient. Every method follows the same path: fill a fresh HashMap with app_key plus
 * call-specific fields, compute a signature over that map with SdkConstants.SECRET_KEY, add it
 * under "sign", then hand the map and a URL to INDOClient.requestConfig. Outcomes are relayed to
 * the caller's ResultCallBack, except for event tracking, which only logs. Identity and session
 * values are read from shared static state rather than passed in: SdkTools supplies device, user
 * and token values, and INDOPlatformService supplies the advertising id, the activity and the last
 * login result.
 */
package com.example.indofunsdk.api;

import android.os.Build;
import android.util.Log;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.config.SdkConstants;
import com.example.indofunsdk.config.SdkEventsUtil;
import com.example.indofunsdk.config.SdkTools;

import java.util.HashMap;

/**
 * Holds no state of its own; all methods are static and rebuild their request map on every call,
 * so concurrent calls do not share a map. Each method except indofunBuriedEvents takes a
 * ResultCallBack and forwards both outcomes to it unchanged.
 */
public class INDORequest {


    /**
     * SDK初始化，上报设备信息
     * */
    public static void indofunSDKInit(String url, final ResultCallBack callBack){
        // Device fields are collected here at call time, so a value that becomes available later,
        // such as the Adjust id, only reaches the server on a later init or re-init.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        // A null is replaced by the four-character text "null", so the map never holds a null
        // value for this key. For example, when getDeviceID returns null the server receives
        // device_id with the text null.
        requestMap.put("device_id", SdkTools.getDeviceID() == null?"null":SdkTools.getDeviceID());
        // Adjust.getAdid can return null until Adjust has obtained its id. In that case the same
        // "null" text fallback applies.
        requestMap.put("mmp_id", com.adjust.sdk.Adjust.getAdid()==null?"null":com.adjust.sdk.Adjust.getAdid()); //Adjust id
        // google_adid is a static field on INDOPlatformService that is filled elsewhere. If it is
        // still unset when init runs, "null" is sent instead.
        requestMap.put("advertise_id", INDOPlatformService.google_adid==null?"null":INDOPlatformService.google_adid);
        requestMap.put("device_brand", Build.BRAND == null?"null":Build.BRAND);
        requestMap.put("device_model", Build.MODEL == null?"null":Build.MODEL);
        // The condition is written the other way round from its neighbours, but the result is the
        // same: the release string, or "null" when it is absent.
        requestMap.put("os_version", Build.VERSION.RELEASE!=null?Build.VERSION.RELEASE:"null");
        // This is the only device field here without a null fallback, and it reads the install
        // referrer through the activity held in INDOPlatformService.mActivity. No other method in
        // this class sends install_referrer.
        requestMap.put("install_referrer", SdkTools.readInstallReferrer(INDOPlatformService.mActivity));

        // The signature is computed before "sign" is put into the map, so it never covers itself.
        // Any field added after this line would be sent without being covered by the signature.
        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);
        // Records the start of init before the request is issued. It is paired with exactly one of
        // the complete or failed events in the callback below.
        SdkEventsUtil.eventInitStart();
        // INDOClient's callback names its failure method OnFailure with a capital O. Each
        // anonymous class in this file maps that onto ResultCallBack.onFailure.
        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                // The completion event is recorded before the caller's callback runs, so tracking
                // happens even if the caller's handler throws.
                SdkEventsUtil.eventInitSdkComplete();
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                SdkEventsUtil.eventInitSdkFailed();
                callBack.onFailure(e);

            }
        });
    }

    /**
     * SDK重新初始化，使用传入的mmp_id
     * */
    public static void indofunSDKReInit(String url, String mmp_id, final ResultCallBack callBack){
        // Sends the same device fields as indofunSDKInit, with three differences: mmp_id comes
        // from the caller, install_referrer is omitted, and no init tracking events are fired.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getDeviceID() == null?"null":SdkTools.getDeviceID());
        // The caller's mmp_id is stored as given, with no "null" fallback. A null argument
        // therefore stays null in the map that gets signed.
        requestMap.put("mmp_id", mmp_id);
        requestMap.put("advertise_id", INDOPlatformService.google_adid==null?"null":INDOPlatformService.google_adid);
        requestMap.put("device_brand", Build.BRAND == null?"null":Build.BRAND);
        requestMap.put("device_model", Build.MODEL == null?"null":Build.MODEL);
        requestMap.put("os_version", Build.VERSION.RELEASE!=null?Build.VERSION.RELEASE:"null");

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);
        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 角色信息收集  角色信息创建提交
     * */
    public static void uploadCreateRoleWithURL(String url,
                                               String role_id,
                                               String role_name,
                                               String level,
                                               String server_id,
                                               String server_name,
                                               final ResultCallBack callBack){
        // Role reports use getInitDevice_id rather than getDeviceID, with no fallback. The role
        // and server values are passed through exactly as the game supplies them.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id()); //设备
        requestMap.put("role_id", role_id); //角色id
        requestMap.put("role_name", role_name); //角色名
        requestMap.put("level", level); //角色等级
        requestMap.put("server_id", server_id); //区服id
        requestMap.put("server_name", server_name); //区服名
        // user_id comes from SdkTools, not from a parameter, so it reflects whichever user
        // SdkTools currently holds.
        requestMap.put("user_id", SdkTools.getLoginUser_id()); //user_id

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });

    }

    /**
     * 角色信息收集  角色信息选区服信息提交
     * */
    public static void uploadSelectServerWithURL(String url,
                                               String role_id,
                                               String role_name,
                                               String level,
                                               String server_id,
                                               String server_name,
                                               String additional_parameter,
                                               final ResultCallBack callBack){
        // Builds the same payload as uploadCreateRoleWithURL plus additional_parameter. The two
        // reports differ only in that field and in the URL the caller passes.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id()); //设备
        requestMap.put("role_id", role_id); //角色id
        requestMap.put("role_name", role_name); //角色名
        requestMap.put("level", level); //角色等级
        requestMap.put("server_id", server_id); //区服id
        requestMap.put("server_name", server_name); //区服名
        requestMap.put("user_id", SdkTools.getLoginUser_id()); //user_id
        requestMap.put("additional_parameter", additional_parameter); //additional_parameter

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });

    }


    /**
     * 第三方登录
     * */
    public static void login3rdWithURL(String url,
                                       String provider,
                                       String access_token,
                                       String open_id,
                                       final ResultCallBack callBack){
        // Third-party login sends the provider name together with the provider's token and open
        // id. No existing session token is included, because this call is meant to produce one.
        HashMap<String, Object> requestMap = new HashMap<>();

        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id());
        requestMap.put("provider", provider);
        requestMap.put("open_id", open_id);
        requestMap.put("access_token", access_token);
        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });

    }

    /**
     * 绑定第三方账户
     * */
    public static void linkAccountWithURL(String url,
                                       String open_id,
                                       String id_token,
                                       String email,
                                       final ResultCallBack callBack){
        HashMap<String, Object> requestMap = new HashMap<>();

        requestMap.put("app_key", SdkConstants.APP_KEY);
        // The token is taken from SdkTools.getLoginAccess_token rather than from a parameter. The
        // link is therefore applied to whichever session SdkTools currently holds.
        requestMap.put("access_token", SdkTools.getLoginAccess_token()); //用户访问Token
        requestMap.put("email", email); //邮箱
        requestMap.put("open_id", open_id); //open_id
        requestMap.put("id_token", id_token); //id_token

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * Token登录
     * */
    public static void tokenLoginWithURL(String url,
                                            String access_token,
                                            final ResultCallBack callBack){
        // Unlike the methods that read the stored token, this one signs and sends the access_token
        // passed by the caller.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id());
        requestMap.put("access_token", access_token);
        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);
        // Only the key set is logged, so the token and signature values are not written to the
        // log.
        Log.d("testSDK_result", "tokenLoginWithURL: ==="+requestMap.keySet());
        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 注册账户
     * */
    public static void accountRegisterWithURL(String url,
                                       String name,
                                       String email,
                                       String password,
                                       final ResultCallBack callBack){
        // The name, email and password arguments are sent exactly as given. Any validation of them
        // happens outside this method.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id());
        requestMap.put("name", name);
        requestMap.put("email", email);
        requestMap.put("password", password);

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });

    }

    /**
     * 游客登录
     * */
    public static void guestLoginWithURL(String url,
                                           final ResultCallBack callBack){
        // The guest request carries only app_key and device_id, so the device id returned by
        // getInitDevice_id is the sole thing that identifies the guest.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });

    }

    /**
     * 账号密码登录
     * */
    public static void accountLoginWithURL(String url,
                                               String name,
                                               String password,
                                               final ResultCallBack callBack){
        // The order of the put calls has no effect on the HashMap's contents; this payload holds
        // the same kinds of fields as the registration request, minus email.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("name", name);
        requestMap.put("password", password);
        requestMap.put("device_id", SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }




    /**
     * 更新用户信息 更新用户信息用户名/邮箱
     * */
    public static void updateProfileWithURL(String url,
                                           String name,
                                           String email,
                                           final ResultCallBack callBack){
        // Sends the stored session token together with the new name and email. This is the only
        // token-based request that also includes device_id.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("access_token", SdkTools.getLoginAccess_token());
        requestMap.put("name", name);
        requestMap.put("email", email);
        requestMap.put("device_id", SdkTools.getInitDevice_id());

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 获取用户信息
     * */
    public static void getUserProfileWithURL(String url,
                                            final ResultCallBack callBack){
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("access_token", SdkTools.getLoginAccess_token());

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        // This is the only request in the class sent with getRequest. Where the signed parameters
        // travel for a GET is decided inside INDOClient.
        INDOClient.requestConfig(url, requestMap).getRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 绑定已有的官方账户
     * */
    public static void linkOfficialAccount(String url,
                                            String username,
                                            String password,
                                            final ResultCallBack callBack){
        // Links an existing username and password to the current session, identified by the token
        // read from SdkTools.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("access_token", SdkTools.getLoginAccess_token());
        requestMap.put("username", username);
        requestMap.put("password", password);

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 忘记密码
     * */
    public static void forgetPasswordWithURL(String url,
                                           String email,
                                           final ResultCallBack callBack){
        // Carries only app_key and email, with no device or session value, so it can be sent
        // before any login has happened.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("email", email);

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 更新用户密码
     * */
    public static void updatePasswordWithURL(String url,
                                             String current_password,
                                              String password,
                                              final ResultCallBack callBack){
        HashMap<String, Object> requestMap = new HashMap<>();

        // The empty-string defaults are what get sent when no login result is stored, so the map
        // never receives null for these four keys from this path.
        String name = "";
        String username = "";
        String access_token = "";
        String email = "";
        try{
            // getData() is checked once for null, then read again for each field. The four fields
            // are read in the order shown, which decides which values survive the catch below.
            if (INDOPlatformService.loginResult!=null && INDOPlatformService.loginResult.getData()!=null){
                name = INDOPlatformService.loginResult.getData().getName();
                username = INDOPlatformService.loginResult.getData().getUsername();
                email = INDOPlatformService.loginResult.getData().getEmail();
                access_token = INDOPlatformService.loginResult.getData().getAccess_token();
            }
        }catch (SecurityException e){
            // 保留已读取的字段，其余为空字符串
        }

        // Account identity fields come from INDOPlatformService.loginResult, while the two
        // passwords come from the caller. The access_token here is the one in the login result,
        // not the one from SdkTools.getLoginAccess_token.
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("name", name);
        requestMap.put("username", username);
        requestMap.put("email", email);
        requestMap.put("password", password);
        requestMap.put("current_password", current_password);
        requestMap.put("access_token", access_token);

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 删除账户
     * */
    public static void deleteAccountWithURL(String url,
                                            final ResultCallBack callBack){
        // Deletion is identified solely by the stored session token. No device id or user id is
        // added.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("access_token", SdkTools.getLoginAccess_token());


        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        // This is the only method that uses deleteRequest. As with the others, the signed map is
        // passed to INDOClient, which decides how it is transmitted.
        INDOClient.requestConfig(url, requestMap).deleteRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }


    /**
     * 上传fcm_token
     * */
    public static void indofunUploadFCMtoken(String url, String fcm_token,
                                           final ResultCallBack callBack){
        HashMap<String, Object> requestMap = new HashMap<>();
        // This is the only method that also guards APP_KEY against null. It reports the full
        // device profile alongside the push token.
        requestMap.put("app_key", SdkConstants.APP_KEY == null?"null":SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getDeviceID() == null?"null":SdkTools.getDeviceID());
        requestMap.put("mmp_id", com.adjust.sdk.Adjust.getAdid()==null?"null":com.adjust.sdk.Adjust.getAdid()); //Adjust id
        requestMap.put("advertise_id", INDOPlatformService.google_adid==null?"null":INDOPlatformService.google_adid);
        requestMap.put("device_brand", Build.BRAND == null?"null":Build.BRAND);
        requestMap.put("device_model", Build.MODEL == null?"null":Build.MODEL);
        requestMap.put("os_version", Build.VERSION.RELEASE == null?"null":Build.VERSION.RELEASE);
        // A missing push token is sent as the text "null" rather than being left out, so the
        // request is still signed and sent.
        requestMap.put("fcm_token", fcm_token == null?"null":fcm_token);

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 事件打点
     * */
    public static void indofunBuriedEvents(String name){
        // Fires a tracking event with no callback. The request uses the fixed relative endpoint
        // "events" rather than a caller-supplied URL, and its outcome is only written to the debug
        // log.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getDeviceID() == null?"null":SdkTools.getDeviceID());
        requestMap.put("name", name); //事件名

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);
        // The event name is captured by the anonymous callback, which is why it appears in both
        // log messages. Failures are not retried or reported to any caller.
        INDOClient.requestConfig("events", requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d("事件埋点","事件："+name+"埋点成功");
            }

            @Override
            public void OnFailure(Exception e) {
                Log.d("事件埋点","事件："+name+"埋点失败"+e);
            }
        });
    }


    /**
     * ios支付校验
     * */
    public static void iosNotificationWithURL(String url,
                                           HashMap<String, Object> parameters,
                                           final ResultCallBack callBack){


        // Each value is copied from the caller's map as an Object. A missing key yields null via
        // HashMap.get, and a null parameters map throws NullPointerException at the first get.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        // Only these five keys are read from parameters. Any other entries the caller supplies are
        // ignored and not signed.
        requestMap.put("status", parameters.get("status")); //支付状态
        requestMap.put("order_id", parameters.get("order_id")); //商户订单ID
        requestMap.put("amount", parameters.get("amount")); //支付金额
        requestMap.put("currency", parameters.get("currency")); //货币
        requestMap.put("purchase_token", parameters.get("purchase_token")); //购买凭证

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);


        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * Android下单，role_id/role_name 以 customer_id/customer_name 上报
     * */
    public static void androidCPWithURL(String url,
                                        HashMap<String, String> parameters,
                                        final ResultCallBack callBack){
        // Order creation reads five caller keys plus device and user values from SdkTools. The
        // caller's map is typed String-to-String, unlike the Object map used for payment
        // notification.
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("app_key", SdkConstants.APP_KEY);
        requestMap.put("device_id", SdkTools.getInitDevice_id());
        requestMap.put("user_id", SdkTools.getLoginUser_id());
        requestMap.put("server_id", parameters.get("server_id"));
        // Caller keys are renamed on the way out. For example, parameters {role_id=1001,
        // role_name=Hero} produce customer_id=1001 and customer_name=Hero, with no role_id key in
        // the request.
        requestMap.put("customer_id", parameters.get("role_id"));
        requestMap.put("customer_name", parameters.get("role_name"));
        requestMap.put("game_order_id", parameters.get("game_order_id"));
        requestMap.put("extra_param", parameters.get("extra_param"));
        // Missing keys such as extra_param end up as null values in the signed map, because no
        // fallback is applied here.
        requestMap.put("product_id", parameters.get("product_id"));

        String sign = SdkTools.generateSign(requestMap, SdkConstants.SECRET_KEY);
        requestMap.put("sign", sign);

        INDOClient.requestConfig(url, requestMap).postRequest(new INDOClient.resCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void OnFailure(Exception e) {
                callBack.onFailure(e);

            }
        });
    }

    /**
     * 请求接口回调
     */
    public interface ResultCallBack {
        /**
         * Receives the raw response text exactly as INDOClient delivers it. Any parsing is left to
         * the implementer.
         */
        void onSuccess(String result);

        /**
         * Receives the exception that INDOClient passes to its OnFailure callback. Only
         * indofunSDKInit also records a failure event before forwarding it.
         */
        void onFailure(Exception e);
    }

}
