/*
 * STAND-IN: this file is not part of the project. It stands in for the chat app's own server (the
 * one the setting rongcloud.server names), which cannot be had here. It serves only the paths that
 * RcUsersService posts to (RongCloudCtx lists them), with users kept in the `users` table of the
 * jdbc.* database and codes, tokens and passwords kept in memory. The code it sends is always 9999.
 * Run it by itself: java -cp <classes and jars> stubs/RongCloudServer.java
 */
package stubs;

import com.alibaba.dubbo.common.json.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RongCloudServer {

    private final Properties settings = new Properties();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private HttpServer server;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app server stand-in listening");
    }

    /** Starts on the port of rongcloud.server in application.properties. */
    public static RongCloudServer start() throws IOException {
        RongCloudServer stub = new RongCloudServer();
        try (InputStream in = RongCloudServer.class.getResourceAsStream("/application.properties")) {
            stub.settings.load(in);
        }
        int port = URI.create(stub.settings.getProperty("rongcloud.server")).getPort();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /** The password a user last registered or reset with. */
    public String passwordOf(String phone) {
        return passwords.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Map<String, Object> answer = new HashMap<>();
        try {
            Map<String, Object> in = JSON.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
            answer.put("code", 200);
            answer.put("result", answer(exchange.getRequestURI().getPath(), in == null ? new HashMap<>() : in));
        } catch (IllegalArgumentException e) {
            status = 400;
            answer.put("code", 400);
            answer.put("message", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer.put("code", 500);
            answer.put("message", String.valueOf(e));
        }
        byte[] body = JSON.json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, Object> in) throws Exception {
        Map<String, Object> result = new HashMap<>();
        switch (path) {
            case "/user/send_code":
                codes.put(required(in, "phone"), "9999");
                return result;
            case "/user/verify_code": {
                String phone = required(in, "phone");
                if (!required(in, "code").equals(codes.get(phone))) {
                    throw new IllegalArgumentException("invalid verification code");
                }
                codes.remove(phone);
                String token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                result.put("verification_token", token);
                return result;
            }
            case "/user/check_phone_available":
                return userId(required(in, "phone")) == null;
            case "/user/register": {
                String nickname = required(in, "nickname");
                String password = required(in, "password");
                String phone = phoneOfToken(in);
                if (userId(phone) != null) {
                    throw new IllegalArgumentException("phone number has already existed");
                }
                result.put("id", insertUser(phone, nickname));
                passwords.put(phone, password);
                return result;
            }
            case "/user/reset_password": {
                String password = required(in, "password");
                String phone = phoneOfToken(in);
                if (userId(phone) == null) {
                    throw new IllegalArgumentException("unknown phone number");
                }
                passwords.put(phone, password);
                return result;
            }
            case "/my/clearCache":
                return result;
            default:
                throw new IllegalArgumentException("unknown path " + path);
        }
    }

    private static String required(Map<String, Object> in, String name) {
        Object value = in.get(name);
        if (value == null || value.toString().trim().isEmpty()) {
            throw new IllegalArgumentException(name + " is required");
        }
        return value.toString();
    }

    /** A verification token is good once. */
    private String phoneOfToken(Map<String, Object> in) {
        String phone = tokens.remove(required(in, "verification_token"));
        if (phone == null) {
            throw new IllegalArgumentException("invalid verification token");
        }
        return phone;
    }

    private Connection connect() throws Exception {
        return DriverManager.getConnection(settings.getProperty("jdbc.url"),
                settings.getProperty("jdbc.username"), settings.getProperty("jdbc.password"));
    }

    private Long userId(String phone) throws Exception {
        try (Connection c = connect(); PreparedStatement st = c.prepareStatement("select id from users where phone=?")) {
            st.setString(1, phone);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }

    private long insertUser(String phone, String nickname) throws Exception {
        long now = System.currentTimeMillis();
        try (Connection c = connect();
             PreparedStatement st = c.prepareStatement("insert into users(phone,nickname,timestamp,createdAt,updatedAt) values(?,?,?,?,?)",
                     Statement.RETURN_GENERATED_KEYS)) {
            st.setString(1, phone);
            st.setString(2, nickname);
            st.setLong(3, now);
            st.setTimestamp(4, new Timestamp(now));
            st.setTimestamp(5, new Timestamp(now));
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                keys.next();
                long id = keys.getLong(1);
                try (PreparedStatement versions = c.prepareStatement("insert into data_versions(userId) values(?)")) {
                    versions.setLong(1, id);
                    versions.executeUpdate();
                }
                return id;
            }
        }
    }
}
