package cn.rongcloud.im.model;

/** The signed-in account as the sign-in left it. */
public class UserCacheInfo {
    private final String id;
    private final String phoneNumber;

    public UserCacheInfo(String id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
