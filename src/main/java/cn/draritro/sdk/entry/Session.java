/*
 * Mutable set of public login and account fields with no logic. SessionStore persists it as JSON,
 * and AccountInfo.fromSession copies part of it.
 */
package cn.draritro.sdk.entry;

public class Session {
    public String userName;
    public String password;
    public String mobile;
    public String timestamp;
    public String sign;
    public String realNameUrl;
    public String gmUrl;
    public String email;
    public boolean isPhoneReg;
    public int oldId;
    public int sessionId;
    public int phoneBindCfg;
    public int phoneBindPromptTimes;
    public int loginRealNameCfg;
    public int realNameStatus;
    public int age;
    public int rechargeLimitState;
}
