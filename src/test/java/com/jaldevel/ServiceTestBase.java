package com.jaldevel;

import com.jaldevel.common.service.JdbcDao;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.RongCloudServer;

/**
 * Starts the app server's stand-in and the project's Spring start once, and resets the tables from
 * schema.sql before each test.
 */
public abstract class ServiceTestBase {
    protected static RongCloudServer appServer;
    protected static AnnotationConfigApplicationContext context;
    protected static JdbcDao jdbcDao;

    @BeforeClass
    public static void start() throws Exception {
        if (context == null) {
            appServer = RongCloudServer.start();
            context = new AnnotationConfigApplicationContext(AppConfig.class);
            jdbcDao = context.getBean(JdbcDao.class);
        }
    }

    @Before
    public void resetTables() throws Exception {
        String schema = new String(getClass().getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
        for (String sql : schema.split(";")) {
            if (!sql.isBlank()) {
                jdbcDao.execute(sql, null);
            }
        }
    }

    /** A user row with its data_versions row; gives the new id. */
    protected static long addUser(String phone, String nickname, int isBoss) throws Exception {
        String id = jdbcDao.executeReturnId("insert into users(phone,nickname,isBoss) values(?,?,?)",
                Arrays.<Object>asList(phone, nickname, isBoss));
        jdbcDao.execute("insert into data_versions(userId) values(?)", Arrays.<Object>asList(id));
        return Long.parseLong(id);
    }

    protected static Map<String, Object> row(String sql, Object... params) {
        return jdbcDao.queryMap(sql, Arrays.asList(params));
    }

    /** One of the user's data_versions columns, as text. */
    protected static String version(long userId, String column) {
        return row("select " + column + " v from data_versions where userId=?", userId).get("v") + "";
    }
}
