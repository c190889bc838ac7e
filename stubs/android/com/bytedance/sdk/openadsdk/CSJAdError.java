/*
 * Stand-in for com.bytedance.sdk.openadsdk.CSJAdError of the CSJ ad SDK (not served by any
 * registry), written from the app's callers only: the reason a load failed.
 */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {

    private final int mCode;
    private final String mMsg;

    public CSJAdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
