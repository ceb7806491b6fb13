/*
 * Fills a list with generated sample rows and shows them in the refundListView through an
 * ArrayAdapter that uses the refund_item layout. It registers no listeners and handles no clicks.
 */
package com.example.indofunsdk.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.indofunsdk.R;
import com.example.indofunsdk.base.SdkBaseActivity;
import com.example.indofunsdk.model.SdkRefundBean;

import java.util.ArrayList;
import java.util.List;

public class SdkRefundTipsActivity extends SdkBaseActivity {
    private final List<SdkRefundBean> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.refund_tips;
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void initViews() {
        // The bound is inclusive, so 101 rows are built (i = 0 to 100). i appears in the button
        // and product text; for example, row 5 shows "$5" at the start of its product name.
        for (int i = 0; i <= 100; i++) {
            SdkRefundBean refundBean = new SdkRefundBean();
            refundBean.setButton_name("追加订单"+i);
            refundBean.setItem_name("订单支付时间: 2024-07-12");
            refundBean.setProduct_name("$"+i+"特别商品特别商品特别商品");
            items.add(refundBean);
        }
        ListView listView = findViewById(R.id.refundListView);
        listView.setAdapter(new ArrayAdapter<SdkRefundBean>(this, R.layout.refund_item, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the list passes one in, and only inflates
                // refund_item when none is given.
                View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.refund_item, parent, false);
                SdkRefundBean refundBean = getItem(position);
                ((TextView) row.findViewById(R.id.refund_product_name)).setText(refundBean.getProduct_name());
                ((TextView) row.findViewById(R.id.refund_item_name)).setText(refundBean.getItem_name());
                ((TextView) row.findViewById(R.id.refund_button_name)).setText(refundBean.getButton_name());
                return row;
            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void processClick(@NonNull View v) {

    }
}
