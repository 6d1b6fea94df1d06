package cn.rongcloud.im.model;

/** A user's place in a group. */
public class GroupMember {
    public enum Role { GROUP_OWNER, MANAGEMENT, MEMBER }

    private final Role memberRole;

    public GroupMember(Role memberRole) {
        this.memberRole = memberRole;
    }

    public Role getMemberRole() {
        return memberRole;
    }
}
