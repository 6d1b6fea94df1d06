package cn.rongcloud.im.model;

/** A user's place in a group. */
public class GroupMember {
    public enum Role { GROUP_OWNER, MANAGEMENT, MEMBER }

    private final String userId;
    private final Role memberRole;

    public GroupMember(String userId, Role memberRole) {
        this.userId = userId;
        this.memberRole = memberRole;
    }

    public String getUserId() {
        return userId;
    }

    public Role getMemberRole() {
        return memberRole;
    }
}
