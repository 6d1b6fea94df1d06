package cn.rongcloud.im.db.model;

/** A user as the app shows it. */
public class UserInfo {
    private final String id;
    private final String name;
    private final String portraitUri;

    public UserInfo(String id, String name, String portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
