package cn.rongcloud.im.db.model;

/** A user as the app shows it. */
public class UserInfo {
    private final String name;
    private final String portraitUri;

    public UserInfo(String name, String portraitUri) {
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
