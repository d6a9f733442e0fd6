/*
 * Single-method callback receiving an int code plus uid, timestamp, sign and message strings.
 */
package cn.draritro.sdk.api;

public interface LoginCallBack {
    void callback(int code, String uid, String timestamp, String sign, String msg);
}
