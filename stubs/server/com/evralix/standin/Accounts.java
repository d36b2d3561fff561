/* Stand-in for the app's own back end, its account part (WebUrlConfig's /api/user/* and /api/sms/ver_code): it keeps
 * the users, sends verification codes by "SMS" and "mail" (kept here for a test or the launcher to read, as the phone
 * would), stores the password hash that the app sends, and issues and checks access tokens. Run by BackEnd. */
package com.evralix.standin;

import com.evralix.config.WebUrlConfig;
import com.evralix.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    /** Error codes of the answers: the app shows string Error_<code>; 100001 sends the user to log in again. */
    static final int TOKEN_INVALID = 100001;
    static final int WRONG_PASSWORD = 100002;
    static final int WRONG_CODE = 100003;
    static final int ACCOUNT_TAKEN = 100004;
    static final int UNKNOWN_ACCOUNT = 100005;
    static final int NO_ACCOUNT = 100006;
    static final int FIELD_MISSING = 100007;
    static final int BAD_SIGN = 100008;

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    /** How long an access token stays valid; a later login of the same user ends it too. */
    public volatile long tokenLifetimeMillis = 30L * 24 * 60 * 60 * 1000;

    /** An account. The topics of other endpoints count into published and collected (the profile's numbers). */
    public static class User {
        public final int uid;
        public String email = "";
        public String mobile = "";
        public String nickname;
        public String country = "";
        public String avatar = "";
        public int published;
        public int collected;
        String passwordHash;
        String token;
        long tokenExpires;

        User(int uid) {
            this.uid = uid;
        }
    }

    private static class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(HttpServer server) {
        server.createContext(WebUrlConfig.PHONE_VERIFYCODE, exchange -> handle(exchange, this::sendCode));
        server.createContext(WebUrlConfig.EMAIL_REGISTERURL, exchange -> handle(exchange, this::register));
        server.createContext(WebUrlConfig.EMAIL_LOGINURL, exchange -> handle(exchange, this::login));
        server.createContext(WebUrlConfig.EMAIL_RESETPSW, exchange -> handle(exchange, this::resetPassword));
        server.createContext(WebUrlConfig.GetUserInfoURL, exchange -> handle(exchange, this::profile));
        server.createContext(WebUrlConfig.UpdateUserInfoURL, exchange -> handle(exchange, this::updateProfile));
        server.createContext(WebUrlConfig.ChangePWDURL, exchange -> handle(exchange, this::updatePassword));
        server.createContext(WebUrlConfig.VERIFY_USER_MOBILE, exchange -> handle(exchange, this::validateMobile));
        server.createContext(WebUrlConfig.PHONE_BIND_EMAIL, exchange -> handle(exchange, this::bindAccount));
    }

    /** The user whose access token this is, or null for a missing, unknown, replaced or expired token. */
    public synchronized User userOf(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users) {
            if (token.equals(user.token)) {
                return System.currentTimeMillis() < user.tokenExpires ? user : null;
            }
        }
        return null;
    }

    /**
     * What was last sent to a phone number (as the app sends it, area code first, e.g. "008613800138000") or a mail
     * address: the SMS verification code, or the new password of a reset mail. Null when nothing was sent.
     */
    public synchronized String lastSent(String mobileOrEmail) {
        return mailbox.get(mobileOrEmail);
    }

    private interface Endpoint {
        String answer(Map<String, String> form);
    }

    private void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        Map<String, String> form = BackEnd.form(exchange);
        String json;
        synchronized (this) {
            json = endpoint.answer(form);
        }
        BackEnd.answer(exchange, 200, json);
    }

    /** An SMS code to the number, signed with the MD5 of the number followed by the app's fixed key. */
    private String sendCode(Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        if (mobile.isEmpty()) {
            return error(NO_ACCOUNT);
        }
        if (!MD5Util.encrypt(mobile + WebUrlConfig.FIXED).equals(form.get("sign"))) {
            return error(BAD_SIGN);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code, System.currentTimeMillis() + CODE_LIFETIME));
        mailbox.put(mobile, code);
        return ok("{}");
    }

    /** True when the code is the one last sent to the number and still valid; it is then used up. */
    private boolean useCode(String mobile, String code) {
        Code sent = codes.get(mobile);
        if (sent == null || !sent.value.equals(code) || System.currentTimeMillis() > sent.expires) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    /** /api/user/register by mail; /register/mob by phone with its SMS code. */
    private String register(Map<String, String> form) {
        boolean byPhone = form.containsKey("mobile");
        String account = form.getOrDefault(byPhone ? "mobile" : "email", "");
        String password = form.getOrDefault("password", "");
        if (account.isEmpty()) {
            return error(NO_ACCOUNT);
        }
        if (password.isEmpty()) {
            return error(FIELD_MISSING);
        }
        if (find(byPhone ? "mobile" : "email", account) != null) {
            return error(ACCOUNT_TAKEN);
        }
        if (byPhone && !useCode(account, form.getOrDefault("ver_code", ""))) {
            return error(WRONG_CODE);
        }
        User user = new User(users.size() + 1);
        if (byPhone) {
            user.mobile = account;
            user.nickname = account.startsWith(WebUrlConfig.AREA_CODE) ? account.substring(WebUrlConfig.AREA_CODE.length()) : account;
        } else {
            user.email = account;
            user.nickname = account.substring(0, Math.max(account.indexOf('@'), 0));
        }
        user.passwordHash = password;
        users.add(user);
        return ok("{\"uid\":" + user.uid + "}");
    }

    /** /api/user/login by mail, /login/mob by phone: a new token, which ends the user's previous one. */
    private String login(Map<String, String> form) {
        boolean byPhone = form.containsKey("mobile");
        String account = form.getOrDefault(byPhone ? "mobile" : "email", "");
        if (account.isEmpty()) {
            return error(NO_ACCOUNT);
        }
        User user = find(byPhone ? "mobile" : "email", account);
        if (user == null) {
            return error(UNKNOWN_ACCOUNT);
        }
        if (!user.passwordHash.equals(form.get("password"))) {
            return error(WRONG_PASSWORD);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.tokenExpires = System.currentTimeMillis() + tokenLifetimeMillis;
        return ok("{\"access_token\":\"" + user.token + "\",\"uid\":" + user.uid + ",\"email\":" + quote(user.email)
                + ",\"mobile\":" + quote(user.mobile) + "}");
    }

    /**
     * /api/user/reset_password mails the account a new password (its MD5 is stored); /reset_password/mob sets the
     * password sent with the phone's SMS code.
     */
    private String resetPassword(Map<String, String> form) {
        boolean byPhone = form.containsKey("mobile");
        String account = form.getOrDefault(byPhone ? "mobile" : "email", "");
        if (account.isEmpty()) {
            return error(NO_ACCOUNT);
        }
        User user = find(byPhone ? "mobile" : "email", account);
        if (user == null) {
            return error(UNKNOWN_ACCOUNT);
        }
        if (byPhone) {
            String password = form.getOrDefault("password", "");
            if (password.isEmpty()) {
                return error(FIELD_MISSING);
            }
            if (!useCode(account, form.getOrDefault("ver_code", ""))) {
                return error(WRONG_CODE);
            }
            user.passwordHash = password;
        } else {
            String newPassword = Long.toString(Math.abs(random.nextLong()), 36);
            user.passwordHash = MD5Util.encrypt(newPassword);
            mailbox.put(account, newPassword);
        }
        return ok("{}");
    }

    private String profile(Map<String, String> form) {
        User user = userOf(form.get("access_token"));
        if (user == null) {
            return error(TOKEN_INVALID);
        }
        return ok("{\"uid\":" + user.uid + ",\"nickname\":" + quote(user.nickname) + ",\"avatar\":" + quote(user.avatar)
                + ",\"country\":" + quote(user.country) + ",\"product_num\":\"" + user.published
                + "\",\"collect_num\":\"" + user.collected + "\",\"email\":" + quote(user.email)
                + ",\"mobile\":" + quote(user.mobile) + "}");
    }

    /** Sets each of nickname, country ("code|name") and avatar that the form holds. */
    private String updateProfile(Map<String, String> form) {
        User user = userOf(form.get("access_token"));
        if (user == null) {
            return error(TOKEN_INVALID);
        }
        if ("".equals(form.get("nickname")) || "".equals(form.get("country"))) {
            return error(FIELD_MISSING);
        }
        user.nickname = form.getOrDefault("nickname", user.nickname);
        user.country = form.getOrDefault("country", user.country);
        user.avatar = form.getOrDefault("avatar", user.avatar);
        return ok("{}");
    }

    private String updatePassword(Map<String, String> form) {
        User user = userOf(form.get("access_token"));
        if (user == null) {
            return error(TOKEN_INVALID);
        }
        String password = form.getOrDefault("password", "");
        if (password.isEmpty()) {
            return error(FIELD_MISSING);
        }
        if (!user.passwordHash.equals(form.get("old_password"))) {
            return error(WRONG_PASSWORD);
        }
        user.passwordHash = password;
        return ok("{}");
    }

    /** Checks the SMS code sent to the account's present number, before another is bound. */
    private String validateMobile(Map<String, String> form) {
        User user = userOf(form.get("access_token"));
        if (user == null) {
            return error(TOKEN_INVALID);
        }
        String mobile = form.getOrDefault("mobile", "");
        if (!mobile.equals(user.mobile)) {
            return error(UNKNOWN_ACCOUNT);
        }
        return useCode(mobile, form.getOrDefault("ver_code", "")) ? ok("{}") : error(WRONG_CODE);
    }

    /** /api/user/set_account binds a mail address, /set_account/mob a phone number with its SMS code. */
    private String bindAccount(Map<String, String> form) {
        User user = userOf(form.get("access_token"));
        if (user == null) {
            return error(TOKEN_INVALID);
        }
        boolean byPhone = form.containsKey("mobile");
        String account = form.getOrDefault(byPhone ? "mobile" : "email", "");
        if (account.isEmpty()) {
            return error(NO_ACCOUNT);
        }
        User holder = find(byPhone ? "mobile" : "email", account);
        if (holder != null && holder != user) {
            return error(ACCOUNT_TAKEN);
        }
        if (byPhone) {
            if (!useCode(account, form.getOrDefault("ver_code", ""))) {
                return error(WRONG_CODE);
            }
            user.mobile = account;
        } else {
            user.email = account;
        }
        return ok("{}");
    }

    private User find(String field, String account) {
        for (User user : users) {
            if (account.equalsIgnoreCase("mobile".equals(field) ? user.mobile : user.email)) {
                return user;
            }
        }
        return null;
    }

    static String ok(String data) {
        return "{\"error\":0,\"data\":" + data + "}";
    }

    static String error(int code) {
        return "{\"error\":" + code + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
