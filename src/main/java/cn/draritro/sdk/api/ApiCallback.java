/*
 * Receives a response body, or "" when the request failed.
 */
package cn.draritro.sdk.api;

public interface ApiCallback {
    void onResult(String result);
}
