/*
 * A plain holder of a login name and password that SdkPreferencesUtils stores as a Gson JSON list.
 */
package com.example.indofunsdk.model;

/**
 * An account saved on the login screen's list.
 */
public class SdkAccountInfo {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
