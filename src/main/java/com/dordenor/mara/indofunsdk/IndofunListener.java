package com.dordenor.mara.indofunsdk;

public interface IndofunListener {
    public void onInitSuccess(boolean success);
    public void onInitFail(boolean fail);

    public void onLoginSuccess(String openId,String token);
    public void onLogoutSuccess(boolean success);

    public void onPaySuccess(boolean success);
}
