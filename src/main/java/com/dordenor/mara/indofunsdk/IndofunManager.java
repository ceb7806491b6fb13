package com.dordenor.mara.indofunsdk;

import android.app.Activity;

import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.callback.InitcallBack;
import com.example.indofunsdk.callback.LogincallBack;
import com.example.indofunsdk.callback.LogoutcallBack;
import com.example.indofunsdk.callback.PaycallBack;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IndofunManager {

    private static IndofunManager instance;
    private Activity mainContext;

    private IndofunRoleInfo roleInfo;

    private IndofunListener listener;

    public static IndofunManager getInstance(){
        if(instance == null){
            synchronized (IndofunManager.class) {
                if (instance == null) {
                    instance = new IndofunManager();
                }
            }
        }
        return instance;
    }

    private HashMap<String,String> JsonToHashMap(String jsonStr){
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            // 创建 JSONObject 对象
            JSONObject jsonObject = new JSONObject(jsonStr);

            // 遍历 JSON 对象的键值对
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                hashMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return hashMap;
    }

    public void SetListener(IndofunListener listener){
        this.listener = listener;
    }

    public void InitSDK(Activity activity){
        mainContext = activity;
        String appKey=mainContext.getString(R.string.app_key);
        String baseUrl=mainContext.getString(R.string.base_url);
        String secretKey=mainContext.getString(R.string.secret_key);

        String facebook_app_id=mainContext.getString(R.string.facebook_app_id);
        String default_web_client_id=mainContext.getString(R.string.default_web_client_id);
        String tiktok_app_id=mainContext.getString(R.string.tiktok_app_id);


        mainContext.runOnUiThread(() -> INDOPlatformService.indofunSDKInitCallBack(appKey,
                baseUrl,secretKey,facebook_app_id,default_web_client_id,tiktok_app_id,
                mainContext, new InitcallBack() {
                    @Override
                    public void onFailure(boolean value) {
                        listener.onInitFail(value);
                    }

                    @Override
                    public void onSuccess(boolean value) {
                        listener.onInitSuccess(value);
                    }
                }));
    }

    public void Login(){
        INDOPlatformService.indofunSDKLoginCallBack(mainContext, new LogincallBack() {
            @Override
            public void onLoginSuccess(String openId, String token) {
                listener.onLoginSuccess(openId,token);
            }
        });
    }

    public void Exit(){
        INDOPlatformService.indofunPersonalCenterLogoutCallBack(mainContext, new LogoutcallBack() {
            @Override
            public void onLogoutSuccess(boolean value) {
                listener.onLogoutSuccess(value);
            }
        });
    }

    public void Review(){
        INDOPlatformService.indofunReview(mainContext);
    }

    public void SelectServer(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        String roleId = jsonObject.getString("roleId");
        String roleName = jsonObject.getString("roleName");
        String roleLevel = jsonObject.getString("roleLevel");

        roleInfo = new IndofunRoleInfo(roleId, roleName, roleLevel);
        INDOPlatformService.indofunUploadSelectServer( roleInfo.roleId,
                roleInfo.roleName, roleInfo.roleLevel,
                roleInfo.serverId, roleInfo.serverName,
                "");
    }

    public void CreateRole(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        String roleId = jsonObject.getString("roleId");
        String roleName = jsonObject.getString("roleName");
        String roleLevel = jsonObject.getString("roleLevel");
        roleInfo = new IndofunRoleInfo(roleId, roleName, roleLevel);

        INDOPlatformService.indofunUploadCreateRole(roleInfo.roleId, roleInfo.roleName, roleInfo.roleLevel,
                roleInfo.serverId, roleInfo.serverName);
    }

    public void SendEvent(String eventName,String jsonStr) throws JSONException {
        INDOPlatformService.indofunLogEvent(eventName,JsonToHashMap(jsonStr));
    }

    public void Pay(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        String cporderId = jsonObject.getString("cpOderId");
        String productId = jsonObject.getString("goodsId");
        String push = jsonObject.getString("pushInfo");

        HashMap<String,String>map = new HashMap<>();
        map.put("server_id", roleInfo.serverId);
        map.put("role_id", roleInfo.roleId);
        map.put("role_name", roleInfo.roleName);
        map.put("game_order_id",cporderId);
        map.put("extra_param",push);
        map.put("product_id",productId);

        INDOPlatformService.indofunPayCallBack(map, mainContext, new PaycallBack() {
            @Override
            public void onSuccess(boolean value) {
                listener.onPaySuccess(value);
            }
        });
    }
}
