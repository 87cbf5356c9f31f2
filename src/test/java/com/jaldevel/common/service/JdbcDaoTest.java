/*
 * Checks JdbcDao against the test database that ServiceTestBase rebuilds before each test. It
 * covers bean insert and update by id with excluded columns, queries into beans and maps, a
 * failing statement that is rethrown and undone, the generated key of a many-row insert, and use
 * from several threads at once. Numbers come back from queryMap as strings, so a count of 2 reads
 * as "2".
 */
package com.jaldevel.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jaldevel.ServiceTestBase;
import com.jaldevel.po.Group;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JdbcDaoTest extends ServiceTestBase {

    /**
     * Fills only the columns the checks below read back; id is set later for the update.
     */
    private static Group group(String name) {
        Group group = new Group();
        group.setName(name);
        group.setCreatorId(3);
        group.setMaxMemberCount(500);
        return group;
    }

    @Test
    public void insertUpdateAndQuery() throws Exception {
        // The array names the columns to leave out. The second insert, with only id left out, is
        // expected to return 2, so insert gives the generated id.
        int id = jdbcDao.insert(group("组一"), new String[]{"ID", "createdAt", "updatedAt"}, "groups");
        assertEquals(2, jdbcDao.insert(group("组二"), new String[]{"id"}, "groups"));
        Group changed = group("新组");
        changed.setId(id);
        changed.setMemberCount(4);
        // updateById is expected to report one changed row; the creation and update times are left
        // out, so the row keeps its own values.
        assertEquals(1, jdbcDao.updateById(changed, new String[]{"createdAt", "updatedAt"}, "groups"));

        Group found = jdbcDao.query("select * from groups where id=?", Group.class, List.<Object>of(id));
        assertEquals("新组", found.getName());
        assertEquals(4, found.getMemberCount());
        assertEquals(3, found.getCreatorId());
        List<Group> beans = jdbcDao.queryList("select * from groups order by id", null, Group.class);
        assertEquals("组二", beans.get(1).getName());
        // With Map.class as the target, each row becomes a map keyed by column name; id>1 leaves
        // only the second group.
        List<Map> maps = jdbcDao.queryList("select name from groups where id>?", List.<Object>of(1), Map.class);
        assertEquals("组二", maps.get(0).get("name"));
        assertEquals("2", jdbcDao.queryMap("select count(0) n from groups", null).get("n"));
        // When no row matches, both queryMap and query are expected to give null rather than an
        // empty map or bean.
        assertNull(jdbcDao.queryMap("select * from groups where id=9", null));
        assertNull(jdbcDao.query("select * from groups where id=9", Group.class, null));
    }

    @Test
    public void aFailedUpdateIsRolledBackAndRethrown() throws Exception {
        long a = addUser("13800000001", "张三", 0);
        addUser("13800000002", "李四", 0);
        try {
            // the second row would take the first row's key
            jdbcDao.execute("update data_versions set userId=? order by userId", List.<Object>of(a));
            fail();
        } catch (SQLException expected) {
        }
        assertEquals(2, jdbcDao.queryListMap("select userId from data_versions", null).size());
        assertEquals(a + "", jdbcDao.queryMap("select min(userId) u from data_versions", null).get("u"));
    }

    @Test
    public void aManyRowInsertGivesTheFirstKey() throws Exception {
        // For two rows in one insert, executeReturnId is expected to give the first row's key as
        // text, "1" in a fresh table.
        assertEquals("1", jdbcDao.executeReturnId("insert into users(phone) values(?),(?)", List.<Object>of("1", "2")));
        assertEquals("2", row("select count(0) n from users").get("n"));
    }

    @Test
    public void threadsAtOnceKeepTheirOwnConnections() throws Exception {
        // Four threads run 200 inserts together. Each must report 1 row and the final count must
        // be 200, so no insert may be lost while threads overlap.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Integer>> inserts = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            inserts.add(pool.submit(() -> jdbcDao.execute("insert into users(phone) values(?)", List.<Object>of("1"))));
        }
        pool.shutdown();
        // Waits up to a minute; get below still blocks on any insert that is not finished.
        pool.awaitTermination(1, TimeUnit.MINUTES);
        for (Future<Integer> insert : inserts) {
            assertEquals(1, (int) insert.get());
        }
        assertEquals("200", row("select count(0) n from users").get("n"));
    }
}
