package com.jaldevel.users.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldevel.ServiceTestBase;
import com.jaldevel.common.vo.RongCloudResult;
import com.jaldevel.groups.service.GroupService;
import com.jaldevel.po.Group;
import com.jaldevel.po.Users;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

public class UsersServiceTest extends ServiceTestBase {

    private UsersService users() {
        return context.getBean(UsersService.class);
    }

    /**
     * Builds a user with only the fields these calls read; a null field is left out of a listing
     * filter.
     */
    private static Users user(String phone, String nickname, String password) {
        Users u = new Users();
        u.setPhone(phone);
        u.setNickname(nickname);
        u.setPasswordSalt(password);
        return u;
    }

    /**
     * Phones are sorted so that the checks do not depend on the order the service returns.
     */
    private static List<String> phones(List<Users> list) {
        return list.stream().map(Users::getPhone).sorted().collect(Collectors.toList());
    }

    @Test
    public void registerGoesThroughTheAppServerAndRefusesAKnownPhone() {
        RongCloudResult result = users().register(user("13800000001", "张三", "secret"));
        assertTrue(result.isSuccess());
        // The new id sits in the result map of the answer's data, as the app server sends it.
        Object id = ((Map) result.getData().get("result")).get("id");
        Users found = users().findUserByPhone("13800000001");
        assertEquals(id.toString(), found.getId() + "");
        assertEquals("张三", found.getNickname());
        assertEquals("secret", appServer.passwordOf("13800000001"));

        RongCloudResult again = users().register(user("13800000001", "李四", "other"));
        assertEquals("-1", again.getCode());
        assertTrue(again.getMessage().contains("13800000001"));
    }

    @Test
    public void resetPasswordReachesTheAppServerOnlyForARegisteredPhone() {
        users().register(user("13800000001", "张三", "old"));
        assertTrue(users().resetPassword(user("13800000001", null, "new")).isSuccess());
        assertEquals("new", appServer.passwordOf("13800000001"));

        RongCloudResult unknown = users().resetPassword(user("13900000000", null, "new"));
        // An unregistered phone is expected to give code "400".
        assertEquals("400", unknown.getCode());
    }

    @Test
    public void listPageFiltersPagesAndNamesTheGroups() throws Exception {
        long a = addUser("13800000001", "张三", 0);
        addUser("13800000002", "张四", 0);
        addUser("13900000003", "李五", 0);
        Group group = new Group();
        group.setName("组一");
        // Puts a in group 组一 so that the region check below has a group name to show.
        context.getBean(GroupService.class).saveOrUpdate(group, new String[]{a + ""});

        Users byNickname = user(null, "张", null);
        // The nickname filter matches part of a name: 张 finds 张三 and 张四 but not 李五.
        assertEquals(List.of("13800000001", "13800000002"), phones(users().listPage(null, byNickname)));
        assertEquals(2, users().listPageCount(byNickname));
        Users byBoth = user("138", "四", null);
        // Both filters must hold: phone 138 together with nickname 四 leaves only 张四.
        assertEquals(List.of("13800000002"), phones(users().listPage(PageRequest.of(1, 10), byBoth)));
        assertEquals(3, users().listPageCount(new Users()));

        // With three users and two per page, page 1 holds 2 users and page 2 holds the remaining
        // 1, with no user on both.
        List<Users> first = users().listPage(PageRequest.of(1, 2), new Users());
        List<Users> second = users().listPage(PageRequest.of(2, 2), new Users());
        assertEquals(2, first.size());
        assertEquals(1, second.size());
        assertFalse(phones(first).contains(second.get(0).getPhone()));
        // region holds the user's group names, here the single group 组一.
        assertEquals("组一", users().listPage(null, user("13800000001", null, null)).get(0).getRegion());
    }

    @Test
    public void findUserByIdGivesTheRowAsAMap() throws Exception {
        long id = addUser("13800000001", "张三", 1);
        Map<String, Object> found = users().findUserById(id);
        assertEquals("13800000001", found.get("phone"));
        // Columns come back as text, so isBoss 1 reads as "1".
        assertEquals("1", found.get("isBoss"));
    }

    @Test
    public void updatePhoneAndNickNameChangesTheRow() throws Exception {
        Users u = user("13800000009", "新名", null);
        u.setId(addUser("13800000001", "张三", 0));
        u.setPortraitUri("http://p/1.png");
        u.setIsBoss(1);
        // Besides phone and nickname, portraitUri and isBoss are expected to change too.
        users().updatePhoneAndNickName(u);
        Map<String, Object> found = users().findUserById(u.getId());
        assertEquals("13800000009", found.get("phone"));
        assertEquals("新名", found.get("nickname"));
        assertEquals("http://p/1.png", found.get("portraitUri"));
        assertEquals("1", found.get("isBoss"));
    }

    @Test
    public void deleteitHidesTheUser() throws Exception {
        long id = addUser("13800000001", "张三", 0);
        assertEquals(id, users().findUserByPhone("13800000001").getId());
        users().deleteit(id + "");
        // After deleteit the phone lookup gives null, while findUserById still returns the row
        // with deletedAt set, so deletion only marks the row.
        assertNull(users().findUserByPhone("13800000001"));
        assertTrue(users().findUserById(id).get("deletedAt") != null);
        // An unknown phone also gives null rather than an exception.
        assertNull(users().findUserByPhone("13000000000"));
    }

    @Test
    public void findBoosListGivesOnlyBosses() throws Exception {
        addUser("13800000001", "老板", 1);
        addUser("13800000002", "员工", 0);
        // Only the user with isBoss 1 is expected back.
        assertEquals(List.of("13800000001"), phones(users().findBoosList()));
    }

    @Test
    public void usersWithoutAFriendshipOnEitherSide() throws Exception {
        long boss = addUser("13800000001", "老板", 1);
        long friend = addUser("13800000002", "好友", 0);
        addUser("13800000003", "路人", 0);
        // One friendship row, held by friend toward boss, with status 20.
        jdbcDao.execute("insert into friendships(userId,friendId,status) values(?,?,20)", List.<Object>of(friend, boss));
        // getAllUsersByBoss(boss) is expected to leave out friend and keep boss itself and the
        // third user.
        assertEquals(List.of("13800000001", "13800000003"), phones(users().getAllUsersByBoss(boss)));
        // For boss all three users come back, while for friend boss is left out. So this call only
        // drops users on the other side of rows whose userId is the given user.
        assertEquals(List.of("13800000001", "13800000002", "13800000003"), phones(users().getAllUsersByEtrade(boss)));
        assertEquals(List.of("13800000002", "13800000003"), phones(users().getAllUsersByEtrade(friend)));
    }
}
