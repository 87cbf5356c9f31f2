/*
 * Checks that DataVersionsService writes a given time, as milliseconds since the epoch, into the
 * right data_versions columns of the right users. Every column it should not touch must stay at 0.
 * The expected number comes from DateUtils.stringToDate, so it follows the JVM's default time
 * zone.
 */
package com.jaldevel.data.service;

import static org.junit.Assert.assertEquals;

import com.jaldevel.ServiceTestBase;
import com.jaldevel.heart.utils.DateUtils;

import java.util.List;

import org.junit.Test;

public class DataVersionsServiceTest extends ServiceTestBase {
    private static final String TIME = "2026-05-01 15:30:00";

    private DataVersionsService versions() {
        return context.getBean(DataVersionsService.class);
    }

    @Test
    public void setsOneUsersVersions() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0);
        // version() returns each column as text, so the expected millisecond value is compared as
        // a string.
        String expected = DateUtils.stringToDate(TIME).getTime() + "";
        versions().updateUserVersion(a + "", TIME);
        versions().updateFriendshipVersion(b + "", TIME);
        assertEquals(expected, version(a, "userVersion"));
        assertEquals("0", version(a, "friendshipVersion"));
        assertEquals(expected, version(b, "friendshipVersion"));
        assertEquals("0", version(b, "userVersion"));
    }

    @Test
    public void setsFriendshipVersionOfFriendsOnly() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0), c = addUser("13800000003", "王五", 0);
        // b has a friendship row with a with status 20, and c has one with status 10. Only b is
        // expected to get the new friendshipVersion; c and a itself keep 0.
        jdbcDao.execute("insert into friendships(userId,friendId,status) values(?,?,?),(?,?,?)", List.<Object>of(b, a, 20, c, a, 10));
        versions().updateAllFriendshipVersion(a + "", TIME);
        assertEquals(DateUtils.stringToDate(TIME).getTime() + "", version(b, "friendshipVersion"));
        assertEquals("0", version(c, "friendshipVersion"));
        assertEquals("0", version(a, "friendshipVersion"));
    }

    @Test
    public void setsGroupVersionsOfCurrentMembers() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0), c = addUser("13800000003", "王五", 0);
        // Group 7 has a as a current member and b as a deleted one (isDeleted 1), and group 8 has
        // c. updateGroupVersion on 7 is expected to change only a's groupVersion.
        jdbcDao.execute("insert into group_members(groupId,memberId,role,isDeleted) values(7,?,0,0),(7,?,1,1),(8,?,1,0)", List.<Object>of(a, b, c));
        String expected = DateUtils.stringToDate(TIME).getTime() + "";
        versions().updateGroupVersion("7", TIME);
        assertEquals(expected, version(a, "groupVersion"));
        assertEquals("0", version(a, "groupMemberVersion"));
        assertEquals("0", version(b, "groupVersion"));
        assertEquals("0", version(c, "groupVersion"));
        // updateGroupMemberVersion is expected to set both groupVersion and groupMemberVersion for
        // group 8's current member.
        versions().updateGroupMemberVersion("8", TIME);
        assertEquals(expected, version(c, "groupVersion"));
        assertEquals(expected, version(c, "groupMemberVersion"));
    }
}
