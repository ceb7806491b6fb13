package com.dordenor.mara.indofunsdk;

public final class R {
    private R() {}
    public static final class string {
        private string() {}

        public static final int facebook_app_id = 2131951973;

        public static final int facebook_client_token = 2131951974;

        public static final int fb_login_protocol_scheme = 2131951978;

        public static final int google_app_id = 2131951982;

        public static final int app_key = 2131951845;
        public static final int base_url = 2131951859;
        public static final int secret_key = 2131952154;
        public static final int default_web_client_id = 2131951935;
        public static final int tiktok_app_id = 2131952164;
        public static final int adjust_token = 2131951647;


    }
}
