package com.jaldevel.users.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldevel.AppConfig;
import com.jaldevel.ServiceTestBase;
import com.jaldevel.common.vo.RongCloudResult;

import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class RcUsersServiceTest extends ServiceTestBase {

    private RcUsersService rc() {
        return context.getBean(RcUsersService.class);
    }

    @Test
    public void postsToTheAppServerAndReadsItsAnswer() throws Exception {
        assertTrue(rc().sendCode("13800000001").isSuccess());
        RongCloudResult verified = rc().verifyCode("13800000001", "9999");
        assertTrue(verified.isSuccess());
        assertTrue(((Map) verified.getData().get("result")).get("verification_token") != null);
        // The answer is true or false in result, taken from the users table, so adding the user
        // below turns it to false.
        assertEquals(true, rc().checkPhoneAvailable("13800000001").getData().get("result"));
        addUser("13800000001", "张三", 0);
        assertEquals(false, rc().checkPhoneAvailable("13800000001").getData().get("result"));
        assertTrue(rc().clearCache().isSuccess());
    }

    @Test
    public void anotherStatusComesBackAsTheErrorCode() {
        rc().sendCode("13800000001");
        RongCloudResult wrong = rc().verifyCode("13800000001", "1234");
        assertEquals("400", wrong.getCode());
        assertTrue(wrong.getMessage().contains("invalid verification code"));
    }

    @Test
    public void anUnreachableServerGives201() {
        // Nothing is expected to listen on port 1 of the loopback address. While set, the system
        // property takes precedence over the file's rongcloud.server for contexts built now.
        System.setProperty("rongcloud.server", "http://127.0.0.1:1");
        try (AnnotationConfigApplicationContext down = new AnnotationConfigApplicationContext(AppConfig.class)) {
            RongCloudResult result = down.getBean(RcUsersService.class).sendCode("13800000001");
            assertFalse(result.isSuccess());
            assertEquals("201", result.getCode());
        } finally {
            // Cleared so that later contexts take the address from the file again.
            System.clearProperty("rongcloud.server");
        }
    }
}
