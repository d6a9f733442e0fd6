/*
 * Callback with one method that passes an int age to its implementer.
 */
package cn.draritro.sdk.api;

public interface Common3KCallBack {
    void realNameOnFinish(int age);
}
