/*
 * Gathers static helpers for the SDK: device, network, locale and package lookups, readers of the
 * user and device values held in INDOPlatformService's static init and login results, a local
 * order store, and request signing. The order store is the private file OrderInfor.plist, which
 * holds one Java-serialized ArrayList of HashMaps. arrayDataFile and getDataToFile read it, while
 * the three writers serialize a whole list in memory and then overwrite the file, so adding an
 * order means read, prepend, rewrite. generateSign joins sorted, URL-encoded parameters with a
 * salt and returns the lowercase hex MD5.
 */
package com.example.indofunsdk.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.adjust.sdk.Adjust;
import com.example.indofunsdk.base.INDOPlatformService;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SdkTools {
    /**
     * 获取网络状态
     * @param mActivity
     * @return
     */

    public static boolean checkNetworkAvailable(Activity mActivity){
        // Counts as connected only when the active network's capabilities report
        // NET_CAPABILITY_VALIDATED, meaning the system confirmed internet access; with no active
        // network the capabilities are null and the result is false.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
        boolean isConnect = false;
        if (networkCapabilities!=null)
            isConnect = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        return isConnect;
    }

    /**
     * 获取设备唯一标识
     * @return
     */
    public static String getDeviceID(){
        String android_id = "";
        // Without a stored activity the Adjust advertising id is used, or the empty string if
        // Adjust has none; with an activity the Android ANDROID_ID is read, and a
        // SecurityException leaves the result empty.
        if(  INDOPlatformService.mActivity == null ){
            if( Adjust.getAdid() != null){
                android_id = Adjust.getAdid();
            }
        }else{
            try {
                android_id = Settings.Secure.getString( INDOPlatformService.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (SecurityException e) {

            }
        }
        return android_id;
    }

    /**
     * 获取初始化device_id
     * @return
     */
    public static String getInitDevice_id(){
        String device = "";
        try {
            // Stays empty until INDOPlatformService.initResult and its data are both set, because
            // the value comes from that shared static field, not from the device.
            if (INDOPlatformService.initResult!=null &&INDOPlatformService.initResult.getData()!=null)
                device = INDOPlatformService.initResult.getData().getDevice_id();
        }catch (SecurityException e){

        }
        return device;
    }
    /**
     *登录接口 user_id
     */
    public static String getLoginUser_id(){
        String user_id = "";
        try {
            // Reads the shared static login result, so the id is empty before a login result with
            // data has been stored.
            if (INDOPlatformService.loginResult!=null &&INDOPlatformService.loginResult.getData()!=null)
                user_id = INDOPlatformService.loginResult.getData().getUser_id();
        }catch (SecurityException e) {

        }
        return user_id;
    }
    /**
     *登录接口 access_token
     */
    public static String getLoginAccess_token(){
        String access_token = "";
        try {
            // Same guard as the user id: the token is empty until the login result and its data
            // exist.
            if (INDOPlatformService.loginResult!=null &&INDOPlatformService.loginResult.getData()!=null)
                access_token = INDOPlatformService.loginResult.getData().getAccess_token();
        }catch (SecurityException e){

        }
        return access_token;
    }
    /**
     * 获取版本信息
     * @param context
     * @return
     */
    public static String getVersionName(Context context){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays "0" only if the package lookup fails.
        String versionName = "0";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            versionName =packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
    /**
     * 获取手机语言
     * @return
     */
    public static String getPhoneLanguage(){
        // Gives only the language code of the default locale, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 隐藏软键盘
     * @param mActivity
     */
    public static void hideKeyboard(Activity mActivity){
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view a null token is passed instead of dereferencing getCurrentFocus.
        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus() == null ? null : mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     *读取渠道匹配值
     */
    public static String readInstallReferrer(Activity mActivity){
        String referrer = "";
        try {
            // Reads the application's manifest meta-data; if the bundle exists but lacks the key,
            // Bundle.getString yields null rather than the empty default.
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null) {
                referrer = data.getString("com.indomobi.installReferrer");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyTag", "Failed to read install referrer", e);
        }

        return referrer;
    }

    /**
     *读取包名
     */
    public static String readPackageName(Activity mActivity){
        String packageName = "";
        try {
            // Looks up the app's own package, so on success the result matches getPackageName; the
            // empty default survives only a failed lookup.
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (info.packageName != null) {
                packageName = info.packageName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyTag", "Failed to read install referrer", e);
        }

        return packageName;
    }

    /**
     * 清空缓存数据
     * @param mActivity
     */
    public static void clearOrderDataToFile(Activity mActivity) {
        ArrayList<HashMap<String, Object>> resultData = new ArrayList<>();
        byte[] bytes = null;
        try (
                //写入到内存中的流
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bs)
        ) {
            // Serializes an empty list rather than deleting the file, so getDataToFile afterwards
            // returns an empty map instead of null.
            os.writeObject(resultData);
            bytes = bs.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Replaces the order file's content with a serialized empty list, as arrayDataFile reads it.
        try (FileOutputStream fos = mActivity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     *存储订单等信息
     * @param key
     * @param orderUrl
     * @param payloadData
     * {
     *     key:{
     *         paloadData:payloadData,
     *         tranURL:orderUrl
     *     }
     * }
     */
    public static void saveOrderDataToFile(String key, final String orderUrl, final HashMap<String, Object> payloadData, Activity mActivity){
        final HashMap<String, Object> hashMap = new HashMap<>();
        // payloadData is serialized together with the list below, so everything it holds must be
        // Serializable for the write to succeed.
        hashMap.put(key, new HashMap<String, Object>() {
            {
                put("paloadData", payloadData);
                put("tranURL", orderUrl);
            }
        });
        // Existing orders are read first and the new one goes to index 0, so the list runs newest
        // first; on an empty list both branches have the same effect.
        ArrayList<HashMap<String, Object>> arrayDataFile = arrayDataFile(mActivity);
        if (arrayDataFile==null||arrayDataFile.size()==0){
            arrayDataFile.add(hashMap);
        }else {
            arrayDataFile.add(0,hashMap);
        }
        byte[] bytes = null;
        try (
                //写入到内存中的流
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bs)
        ) {
            os.writeObject(arrayDataFile);
            bytes = bs.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // MODE_PRIVATE truncates the file, so the rewritten list replaces the previous content
        // entirely.
        try (FileOutputStream fos = mActivity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 存储
     * @param resultArr
     */
    public static void saveArrayDataToFile(ArrayList<HashMap<String,Object>> resultArr, Activity mActivity) {
        // Whatever list is passed becomes the whole store; a list taken from arrayDataFile and
        // edited keeps the same format.
        byte[] bytes = null;
        try (
                //写入到内存中的流
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bs)
        ) {
            os.writeObject(resultArr);
            bytes = bs.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try (FileOutputStream fos = mActivity.openFileOutput("OrderInfor.plist", Context.MODE_PRIVATE)) {
            fos.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     *获取存储在本地的所有的订单信息
     * @return
     */
    public static ArrayList<HashMap<String, Object>> arrayDataFile(Activity mActivity) {
        // A missing file raises FileNotFoundException, which is an IOException, so on first use
        // the empty list created here is returned rather than null.
        ArrayList<HashMap<String, Object>> resultData = new ArrayList<>();
        try (FileInputStream fis = mActivity.openFileInput("OrderInfor.plist");
                //读取二进制的文件
             ObjectInputStream os = new ObjectInputStream(fis);
        ) {
            // Unchecked cast: the file is expected to hold the list type the writers serialize.
            resultData = (ArrayList<HashMap<String, Object>>) os.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 获取存储在本地的订单信息
     * @param mActivity
     * @return
     */
    public static HashMap<String, Object> getDataToFile(Activity mActivity) {
        // Returns null when the file is missing or unreadable; otherwise every stored order under
        // its key, merged from the stored list.
        HashMap<String, Object> resultData = null;
        try (FileInputStream fis = mActivity.openFileInput("OrderInfor.plist");
             ObjectInputStream os = new ObjectInputStream(fis)
        ) {
            resultData = new HashMap<>();
            // putAll runs in list order, so with duplicate keys the later entry wins. Because
            // saveOrderDataToFile prepends, that later entry is the older order.
            for (HashMap<String, Object> order : (ArrayList<HashMap<String, Object>>) os.readObject()) {
                resultData.putAll(order);
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * 字节数组转16进制字符串
     * @param bytes
     * @return
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes 255 and prints
            // "ff". A value such as 5 prints "5" and gets a leading 0, which makes each byte
            // exactly two lowercase hex digits.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * url编码
     * @param str
     * @return
     */
    private static String urlEncodeStr(String str){
        String urlEncode = null;
        try {
            // URLEncoder writes spaces as "+"; replacing them with "%20" gives percent-encoding,
            // so "a b" becomes "a%20b". The result is null only if UTF-8 is unsupported.
            urlEncode = URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.d("indofunSDK", "urlEncodeStr: "+ e.getMessage());
        }
        return urlEncode;
    }

    /**
     * 按key排序拼接参数并追加salt，生成MD5签名
     */
    public static String generateSign(Map<String,Object> params,String salt){
        List<String> keys = new ArrayList<>(params.keySet());
        // Keys are sorted in natural String order, so the same parameters always produce the same
        // string regardless of map iteration order.
        Collections.sort(keys);
        StringBuilder signBuilder = new StringBuilder();
        for (String key : keys) {
            // Every value must be a String or the cast throws ClassCastException. Pairs are joined
            // without separators: {b:"x y", a:"1"} with salt "s" gives "a=1b=x%20ys".
            String value = urlEncodeStr((String) params.get(key));
            signBuilder.append(key).append("=").append(value);
        }
        signBuilder.append(salt);
        String sign = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The 16-byte MD5 digest of the UTF-8 string becomes a 32-character lowercase hex
            // sign; it stays null only if MD5 or UTF-8 is unavailable.
            byte[] md5Bytes = md5.digest(signBuilder.toString().getBytes("UTF-8"));
            sign = bytesToHexString(md5Bytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }
}
