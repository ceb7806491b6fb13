package com.example.indofunsdk.model;

/**
 * The answer of "transactions": the order and where the payment goes (a page, the selection
 * screen, or Google Play when feedback_url is "").
 */
public class SdkOrDerData extends SdkPyResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String game_order_id;
        private String feedback_url;
        private int feedback_type;

        public String getGame_order_id() {
            return game_order_id;
        }

        public String getFeedback_url() {
            return feedback_url;
        }

        public int getFeedback_type() {
            return feedback_type;
        }
    }
}
