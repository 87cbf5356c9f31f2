/*
 * Checks GroupService on tables reset before each test. It covers creating and editing a group
 * through saveOrUpdate and the effect on group_members and data_versions. It also covers filtered,
 * paged listing, lookups by group and by user, and marking a group deleted. create() saves a group
 * from a name and member ids, then reads back the highest groups id, which is the new group as
 * long as nothing else inserts groups in between.
 */
package com.jaldevel.groups.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jaldevel.ServiceTestBase;
import com.jaldevel.po.Group;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

public class GroupServiceTest extends ServiceTestBase {

    private GroupService groups() {
        return context.getBean(GroupService.class);
    }

    private long create(String name, String... members) throws Exception {
        Group group = new Group();
        group.setName(name);
        groups().saveOrUpdate(group, members);
        // The row map gives max(id) as an object, so it is turned into text before parsing.
        return Long.parseLong(row("select max(id) id from groups").get("id") + "");
    }

    @Test
    public void createWritesGroupMembersAndVersions() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0);
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 14 o'clock, so that a 12-hour pattern would show
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(14 - LocalTime.now(ZoneOffset.UTC).getHour())));
        long id;
        try {
            id = create("组一", a + "", b + "");
        } finally {
            // Restores the default zone even if create throws, so later tests run in the usual
            // zone.
            TimeZone.setDefault(zone);
        }
        Map<String, Object> group = groups().findById(id);
        assertEquals("组一", group.get("name"));
        // The first member id passed becomes creatorId, two ids give memberCount 2, and
        // maxMemberCount is expected to default to 500.
        assertEquals(a + "", group.get("creatorId"));
        assertEquals("2", group.get("memberCount"));
        assertEquals("500", group.get("maxMemberCount"));
        // The stored creation text must show 14 for the hour, where an hh pattern would print 02.
        assertTrue(group.get("createdAt").toString().contains(" 14:"));
        long timestamp = Long.parseLong(group.get("timestamp") + "");
        // The group timestamp is in milliseconds and must lie within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - timestamp) < 60000);
        assertEquals("0", row("select role from group_members where groupId=? and memberId=?", id, a).get("role"));
        assertEquals("1", row("select role from group_members where groupId=? and memberId=?", id, b).get("role"));
        // A member's groupVersion and groupMemberVersion are expected to equal the group's
        // timestamp exactly.
        assertEquals(timestamp + "", version(b, "groupVersion"));
        assertEquals(timestamp + "", version(b, "groupMemberVersion"));
    }

    @Test
    public void editReplacesMembersAndKeepsCreation() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0), c = addUser("13800000003", "王五", 0);
        long id = create("组一", a + "", b + "");
        Map<String, Object> before = groups().findById(id);
        Group group = new Group();
        group.setId(id);
        group.setName("组二");
        // Reusing the id makes this an edit: a is dropped and c is added in the new member list.
        groups().saveOrUpdate(group, new String[]{b + "", c + ""});

        Map<String, Object> after = groups().findById(id);
        assertEquals("组二", after.get("name"));
        assertEquals("2", after.get("memberCount"));
        // Creation time, creator and the limit of 500 must survive the edit, even though this bean
        // carries none of them.
        assertEquals(before.get("createdAt"), after.get("createdAt"));
        assertEquals(a + "", after.get("creatorId"));
        assertEquals("500", after.get("maxMemberCount"));
        // Member ids are expected as one comma-joined string with no spaces.
        assertEquals(b + "," + c, groups().getGroupUsersList(id));
        // c, added by the edit, is expected to get role 1.
        assertEquals("1", row("select role from group_members where memberId=?", c).get("role"));
        // The edit's timestamp is expected to reach the added member's groupMemberVersion.
        assertEquals(after.get("timestamp"), version(c, "groupMemberVersion"));
    }

    @Test
    public void listPageFiltersByNameInIsortOrder() throws Exception {
        long a = addUser("13800000001", "张三", 0);
        long first = create("销售一组", a + ""), second = create("销售二组", a + "");
        create("财务组", a + "");
        // Only the first group gets isort 1. The expected order, second before first, shows that
        // isort decides the order over creation.
        jdbcDao.execute("update groups set isort=? where id=?", List.<Object>of(1, first));
        Group query = new Group();
        // The name filter matches part of a name: 销售 picks 销售一组 and 销售二组 but not 财务组.
        query.setName("销售");
        // Pages count from 1 here: of(1, 10) is the first page, and of(2, 1) below gives the
        // second match, first.
        List<Long> ids = groups().listPage(PageRequest.of(1, 10), query).stream().map(Group::getId).collect(Collectors.toList());
        assertEquals(List.of(second, first), ids);
        assertEquals(2, groups().listPageCount(query));
        assertEquals(first, groups().listPage(PageRequest.of(2, 1), query).get(0).getId());
    }

    @Test
    public void findsGroupsAndTheirMembers() throws Exception {
        long a = addUser("13800000001", "张三", 0), b = addUser("13800000002", "李四", 0);
        long one = create("组一", a + "", b + ""), two = create("组二", b + "");
        assertEquals("组二", groups().findById(two).get("name"));
        assertEquals(2, groups().getAllGroups().size());
        assertEquals(a + "," + b, groups().getGroupUsersList(one));
        // getGroupsByUserId gives group ids; b is in both groups and is expected to get them in
        // creation order.
        assertEquals(List.of(one), groups().getGroupsByUserId(a));
        assertEquals(List.of(one, two), groups().getGroupsByUserId(b));
    }

    @Test
    public void deleteitMarksTheGroupAndItsMembers() throws Exception {
        long a = addUser("13800000001", "张三", 0);
        long id = create("组一", a + "");
        // deleteit takes the id as text and is expected to mark the row rather than remove it,
        // because findById still finds the row with deletedAt set.
        groups().deleteit(id + "");
        assertNotNull(groups().findById(id).get("deletedAt"));
        assertEquals("1", row("select isDeleted from group_members where groupId=?", id).get("isDeleted"));
        assertTrue(groups().getAllGroups().isEmpty());
        assertTrue(groups().getGroupsByUserId(a).isEmpty());
        // With no current members, the member list is expected to be an empty string, not null.
        assertEquals("", groups().getGroupUsersList(id));
    }
}
