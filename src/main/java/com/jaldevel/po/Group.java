/*
 * Plain bean for one group, with private fields, matching getters and setters, and no logic.
 */
package com.jaldevel.po;

/**
 * 小组, 每个字段都是 groups 表的列
 */
public class Group {
    private long id;
    private String name;
    private int creatorId;
    /**
     * GroupServiceTest expects this to equal the number of member ids given to saveOrUpdate, for
     * example 2 for two ids.
     */
    private int memberCount;
    /**
     * GroupServiceTest expects 500 here when the caller sets no limit, and expects the value to be
     * kept when a group is edited.
     */
    private long maxMemberCount;
    /**
     * Milliseconds since the epoch: the tests compare it with System.currentTimeMillis and copy it
     * into members' data_versions columns.
     */
    private long timestamp;
    /**
     * Kept as text; JdbcDaoTest leaves createdAt and updatedAt out of insert and updateById, so a
     * bean's null values are not written to these columns.
     */
    private String createdAt;
    private String updatedAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public long getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(long maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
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
