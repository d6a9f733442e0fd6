/*
 * Listener that receives two boolean flags, mine and coupon, in one call.
 */
package cn.draritro.sdk.api;

public interface RedDotResponseListener {
    void onResponse(boolean mine, boolean coupon);
}
