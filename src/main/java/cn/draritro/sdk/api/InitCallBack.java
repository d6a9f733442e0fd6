/*
 * Single-method callback that receives an int code and a message string.
 */
package cn.draritro.sdk.api;

public interface InitCallBack {
    void callback(int code, String msg);
}
