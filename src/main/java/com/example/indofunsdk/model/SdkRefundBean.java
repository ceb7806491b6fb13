/*
 * Plain data holder for three strings, button_name, item_name and product_name, with a getter and
 * setter each; the fields have package access, so code in this package can also read them
 * directly.
 */
package com.example.indofunsdk.model;

public class SdkRefundBean {
    String button_name;
    String item_name;
    String product_name;

    public String getButton_name() {
        return button_name;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setButton_name(String button_name) {
        this.button_name = button_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
