/*
 * Runs the services end to end. It starts the Spring context from AppConfig and registers two
 * users through UsersService, joining the ids from each register answer into one comma-separated
 * string. It then creates a group holding those users and prints the users that listPage gives for
 * an empty filter, and every group with its members. try-with-resources closes the context when
 * main ends.
 */
import com.jaldevel.AppConfig;
import com.jaldevel.groups.service.GroupService;
import com.jaldevel.po.Group;
import com.jaldevel.po.Users;
import com.jaldevel.users.service.UsersService;

import java.util.Map;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Registers two users, makes a group of them and prints the users and groups lists. */
public class Example {
    public static void main(String[] args) throws Exception {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class)) {
            UsersService users = context.getBean(UsersService.class);
            GroupService groups = context.getBean(GroupService.class);
            String ids = "";
            for (String[] u : new String[][]{{"13800000001", "张三"}, {"13800000002", "李四"}}) {
                Users user = new Users();
                user.setPhone(u[0]);
                user.setNickname(u[1]);
                user.setPasswordSalt("123456");
                // The id sits in the result map of the answer's data, and each id is followed by a
                // comma: for ids 1 and 2 the string is "1,2,", and split(",") below gives
                // {"1","2"} because trailing empty parts are dropped.
                ids += ((Map) users.register(user).getData().get("result")).get("id") + ",";
            }
            Group group = new Group();
            group.setName("示例组");
            groups.saveOrUpdate(group, ids.split(","));

            for (Users user : users.listPage(null, new Users())) {
                System.out.println("user " + user.getId() + " " + user.getPhone() + " " + user.getNickname() + " groups: " + user.getRegion());
            }
            for (Group g : groups.getAllGroups()) {
                System.out.println("group " + g.getId() + " " + g.getName() + " members: " + groups.getGroupUsersList(g.getId()));
            }
        }
    }
}
