package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.model.SdkRefundBean;

import java.util.ArrayList;
import java.util.List;

public class SdkRefundTipsActivity extends SdkBaseActivity {
    private static final List<SdkRefundBean> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.refund_tips;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void initViews() {
        for (int i = 0; i <= 100; i++) {
            SdkRefundBean refundBean = new SdkRefundBean();
            refundBean.setButton_name("追加订单"+i);
            refundBean.setItem_name("订单支付时间: 2024-07-12");
            refundBean.setProduct_name("$"+i+"特别商品特别商品特别商品");
            items.add(refundBean);
        }
        ListView listView = findViewById(R.id.refundListView);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void processClick(@NonNull View v) {

    }
}
