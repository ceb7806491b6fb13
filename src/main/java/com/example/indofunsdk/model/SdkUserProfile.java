package com.example.indofunsdk.model;

/**
 * The answer of "users/me": whether the user is a guest (playnow) account.
 */
public class SdkUserProfile extends SdkPyResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        private int is_playnow;

        public int getIs_playnow() {
            return is_playnow;
        }
    }
}
