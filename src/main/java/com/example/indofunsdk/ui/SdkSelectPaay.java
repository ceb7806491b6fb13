/*
 * Offers two choices for the product_id and feedback_url passed in the intent. One starts an
 * in-app purchase through the shared INDOPlatformService.sdkGooglePlayUtil; the other opens
 * feedback_url in SdkWebviewActivity. Every choice finishes this screen. Purchase results arrive
 * through a listener that uses only static INDOPlatformService state and reports each outcome to
 * mpaycallBack. After a confirmed purchase that is not pending, the matching saved order record is
 * deleted from the stored list.
 */
package com.example.indofunsdk.ui;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.indofunsdk.R;
import com.example.indofunsdk.api.INDORequest;
import com.example.indofunsdk.base.INDOPlatformService;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.config.SdkGooglePlayUtil;
import com.example.indofunsdk.config.SdkToastUtil;
import com.example.indofunsdk.config.SdkTools;
import com.example.indofunsdk.model.SdkPyResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public class SdkSelectPaay extends SdkBaseActivity {
    private ImageView close_image;
    private TextView google_paay_btn;
    private TextView office_paay_btn;

    @Override
    public int getLayoutId() {
        return R.layout.select_paay;
    }

    @Override
    public void initListener() {
        setOnClick(close_image);
        setOnClick(google_paay_btn);
        setOnClick(office_paay_btn);
    }

    @Override
    public void initViews() {
        close_image = findViewById(R.id.close_image);
        google_paay_btn = findViewById(R.id.paay_google_btn);
        office_paay_btn = findViewById(R.id.paay_office_btn);
    }

    @Override
    public void processClick(@NonNull View v) {
        // The extras are read again on every click; product_id is used only by the purchase
        // button, and feedback_url only by the web button.
        Intent intent = getIntent();
        String product_id = intent.getStringExtra("product_id");
        String feedback_url = intent.getStringExtra("feedback_url");
        if (v.getId() == R.id.paay_google_btn) {
            // The activity finishes right after the purchase starts, so the listener's callbacks
            // run after this screen has closed.
            placeAnOr_derAction(product_id);
            finish();
        }else if(v.getId() == R.id.paay_office_btn){
            Intent webIntent = new Intent(INDOPlatformService.mActivity, SdkWebviewActivity.class);
            String title = INDOPlatformService.mActivity.getString(R.string.pybinment);
            webIntent.putExtra("url",  feedback_url);
            webIntent.putExtra("title", title);
            INDOPlatformService.mActivity.startActivity(webIntent);
            finish();
        }else if(v.getId() == R.id.close_image){
            finish();
        }
    }

    /**
     * Static and built only on INDOPlatformService state, so it needs no reference to this
     * activity. The listener is registered on the shared helper after initiatePurchase is called.
     */
    private static void placeAnOr_derAction(String productId) {
        // 这里调用 Google Play SDK 的支付接口
        INDOPlatformService.sdkGooglePlayUtil.initiatePurchase(INDOPlatformService.mActivity, productId);
        // 设置支付结果监听器
        INDOPlatformService.sdkGooglePlayUtil.setOnPurchaseListener(new SdkGooglePlayUtil.OnPurchaseListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPurchaseSuccess(String url, String order_id, String productId, HashMap<String, Object> params, boolean pendingPayment) {
                // Forwards the helper's params to the url it supplies; the reply is parsed into
                // the shared pyResult.
                INDORequest.iosNotificationWithURL(url, params, new INDORequest.ResultCallBack() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        INDOPlatformService.pyResult = gson.fromJson(result, SdkPyResult.class);
                        // Status 1 reports success and shows a toast. Saved order records are
                        // cleaned up only when pendingPayment is false.
                        if (INDOPlatformService.pyResult.getStatus() == 1) {
                            INDOPlatformService.mpaycallBack.onSuccess(true);
                            SdkToastUtil.showToastSync(INDOPlatformService.mActivity.getString(R.string.PybinSuccess));
                            if (!pendingPayment){
                                // Each stored map is checked for a key equal to order_id. On a
                                // match that map is removed and the list is saved again. For
                                // example, with [{A:…}, {B:…}] and order_id B, index 1 is removed.
                                ArrayList<HashMap<String, Object>> hashMaplist = SdkTools.arrayDataFile(INDOPlatformService.mActivity);
                                for (int i = 0; i < hashMaplist.size(); i++) {
                                    HashMap<String, Object> map=hashMaplist.get(i);
                                    Iterator<String> iterator = map.keySet().iterator();
                                    while (iterator.hasNext()) {
                                        if (Objects.equals(iterator.next(), order_id)){
                                            hashMaplist.remove(i);
                                            SdkTools.saveArrayDataToFile(hashMaplist, INDOPlatformService.mActivity);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any other status shows the server message and reports false.
                            SdkToastUtil.showToastSync(INDOPlatformService.pyResult.getMessage());
                            INDOPlatformService.mpaycallBack.onSuccess(false);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // 处理请求失败
                        INDOPlatformService.mpaycallBack.onSuccess(false);
                    }
                });
            }
            @Override
            public void onPurchaseCancel(){
                // 取消支付，通知服务器
                INDOPlatformService.mpaycallBack.onSuccess(false);
                // A cancel is reported as false first, then this body, with status "4" and blank
                // amount, currency, order id and token, is sent to transactions/ followed by the
                // game order id from the shared orDerData.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "4");
                hashMap.put("amount", "");
                hashMap.put("currency", "");
                hashMap.put("order_id", "");
                hashMap.put("purchase_token", "");
                String PyUrl = "transactions/"+INDOPlatformService.orDerData.getData().getGame_order_id();
                INDORequest.iosNotificationWithURL(PyUrl, hashMap, new INDORequest.ResultCallBack() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onSuccess(String result) {
                        // The server reply to the cancel notice is only logged, and a failure is
                        // ignored.
                        Log.d("canclePay", "onSuccess: =="+result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
            @Override
            public void onPurchaseError(int errorCode) {
                // 支付出错时的处理
                INDOPlatformService.mpaycallBack.onSuccess(false);
            }
        });
    }
}
