/*
 * Plain bean for one row that links a user to a group, with getters and setters and no logic.
 */
package com.jaldevel.po;

/**
 * 小组成员, 每个字段都是 group_members 表的列
 */
public class GroupMembers {
    /**
     * The tests look up a membership by groupId and memberId together.
     */
    private long groupId;
    private int memberId;
    private String displayName;
    /** 0 创建者, 1 成员 */
    private long role;
    /**
     * 1 once the membership is removed and 0 while it is current. GroupServiceTest expects
     * deleteit to set 1, and DataVersionsServiceTest expects rows with 1 to be skipped when group
     * versions are set.
     */
    private long isDeleted;
    private long timestamp;
    private String createdAt;
    private String updatedAt;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getRole() {
        return role;
    }

    public void setRole(long role) {
        this.role = role;
    }

    public long getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(long isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
