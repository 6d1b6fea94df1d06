package cn.rongcloud.im.db.model;

/** The other user of a private chat. */
public class FriendDetailInfo {
    private final String id;
    private final String nickname;
    private final String portraitUri;

    public FriendDetailInfo(String id, String nickname, String portraitUri) {
        this.id = id;
        this.nickname = nickname;
        this.portraitUri = portraitUri;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
