package cn.rongcloud.im.model;

/** The signed-in account as the sign-in left it. */
public class UserCacheInfo {
    private final String id;
    private final String phoneNumber;
    private final String loginToken;

    public UserCacheInfo(String id, String phoneNumber, String loginToken) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.loginToken = loginToken;
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
