/*
 * Gson fills these private fields by name from the login JSON, so the field names must match the
 * server keys such as user_id and access_token.
 */
package com.example.indofunsdk.model;

/**
 * A login answer: status, message and the logged-in user.
 */
public class SdkLoginResult extends SdkPyResult {
    /**
     * Stays null when the JSON has no data object; SdkLoginActivity reads it only after status is
     * 1.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_id;
        private String access_token;
        private String name;
        private String username;
        private String email;

        public String getUser_id() {
            return user_id;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
