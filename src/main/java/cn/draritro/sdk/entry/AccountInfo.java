/*
 * Holds one account's name, password, contact details, phone-registration flag, id and
 * recharge-limit state. fromSession builds it from a Session, and plain getters and setters read
 * and change it afterwards. Changing an AccountInfo does not write anything back to the Session it
 * came from, because only strings and primitives are copied.
 */
package cn.draritro.sdk.entry;

public class AccountInfo {
    private String userName;
    private String password;
    private String mobile;
    private String email;
    private boolean phoneReg;
    private int uid;
    /**
     * Copied as-is from Session.rechargeLimitState; this class gives its values no meaning.
     */
    private int rechargeLimitState;

    /**
     * Copies seven fields from a non-null Session. uid is taken from session.oldId, not sessionId.
     * The timestamp, sign, age and the other Session fields are not carried over.
     */
    public static AccountInfo fromSession(Session session) {
        AccountInfo info = new AccountInfo();
        info.setUserName(session.userName);
        info.setPassword(session.password);
        info.setMobile(session.mobile);
        info.setEmail(session.email);
        info.setPhoneReg(session.isPhoneReg);
        info.setUid(session.oldId);
        info.setRechargeLimitState(session.rechargeLimitState);
        return info;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isPhoneReg() {
        return phoneReg;
    }

    public void setPhoneReg(boolean phoneReg) {
        this.phoneReg = phoneReg;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRechargeLimitState() {
        return rechargeLimitState;
    }

    public void setRechargeLimitState(int rechargeLimitState) {
        this.rechargeLimitState = rechargeLimitState;
    }
}
