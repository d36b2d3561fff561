/* Stand-in for the app's own back end, its community part (WebUrlConfig's /api/topic/*, /api/index/banner and the
 * /api/other/ upload and file endpoints), and for the upload and image hosts the app uses (WebUrlConfig.UpLoad7niu_URL,
 * China_imgURL, NoChina_imgURL, qiNiuBaseUrl): it issues upload tokens, takes the files the Qiniu library uploads (its
 * form upload) and the app's own multipart uploads, serves them back, and keeps the topics with their likes and
 * collections. Run by BackEnd; the users are those of Accounts. */
package com.evralix.standin;

import com.evralix.config.WebUrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Topics {
    /** Error codes of the answers (string Error_<code>), beside those of Accounts. */
    static final int NO_TOPIC = 100009;
    static final int NOT_YOURS = 100010;
    static final int NO_FILE = 100011;

    /** Path of the upload host (form upload) and of the files it serves, under BackEnd's address. */
    public static final String UPLOAD_PATH = "/up", FILE_PATH = "/file/";
    /** Topics in one page of a list. */
    public static final int PAGE_SIZE = 10;
    private static final long UPLOAD_TOKEN_LIFETIME = 60 * 60;

    private static class Topic {
        final int id;
        final Accounts.User author;
        final String title, mediaUrl, cover;
        final int type;
        final long createdAt = System.currentTimeMillis() / 1000;
        final Set<Integer> likers = new LinkedHashSet<>();
        final Set<Accounts.User> collectors = new LinkedHashSet<>();

        Topic(int id, Accounts.User author, String title, int type, String mediaUrl, String cover) {
            this.id = id;
            this.author = author;
            this.title = title;
            this.type = type;
            this.mediaUrl = mediaUrl;
            this.cover = cover;
        }
    }

    private static class StoredFile {
        final byte[] bytes;
        final long putTime = System.currentTimeMillis();

        StoredFile(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    private final Accounts accounts;
    /** Newest last. */
    private final List<Topic> topics = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    /** Upload tokens issued, with the key each one may write and the time (seconds) it ends. */
    private final Map<String, String> tokenKeys = new HashMap<>();
    private final Map<String, Long> tokenDeadlines = new HashMap<>();
    private int lastTopicId;
    private int lastFile;

    Topics(HttpServer server, Accounts accounts) {
        this.accounts = accounts;
        server.createContext(WebUrlConfig.GetTopicList, exchange -> handle(exchange, this::list));
        server.createContext(WebUrlConfig.UserSendTopics, exchange -> handle(exchange, form -> userList(form, false)));
        server.createContext(WebUrlConfig.UserCollectToics, exchange -> handle(exchange, form -> userList(form, true)));
        server.createContext(WebUrlConfig.SendTopic, exchange -> handle(exchange, this::publish));
        server.createContext(WebUrlConfig.DeleteTopic, exchange -> handle(exchange, this::delete));
        server.createContext(WebUrlConfig.LikeTopic, exchange -> handle(exchange, form -> act(form, true, true)));
        server.createContext(WebUrlConfig.CancelLikeTopic, exchange -> handle(exchange, form -> act(form, true, false)));
        server.createContext(WebUrlConfig.CollectTopic, exchange -> handle(exchange, form -> act(form, false, true)));
        server.createContext(WebUrlConfig.CancelCollectTopic, exchange -> handle(exchange, form -> act(form, false, false)));
        server.createContext(WebUrlConfig.ADBanner, exchange -> handle(exchange, form -> banners()));
        server.createContext(WebUrlConfig.Get7NiuTokent, exchange -> handle(exchange, this::uploadToken));
        server.createContext(WebUrlConfig.GetQiNiuFileInfo, exchange -> handle(exchange, this::fileInfo));
        server.createContext(WebUrlConfig.UploadFile, this::fileUpload);
        server.createContext(UPLOAD_PATH, this::formUpload);
        server.createContext(FILE_PATH, this::serveFile);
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

    /** The Explore lists: "recommend" (most liked first) or "latest" (newest first), a page at a time. */
    private String list(Map<String, String> form) {
        List<Topic> sorted = newestFirst();
        if ("recommend".equals(form.get("type"))) {
            sorted.sort((a, b) -> b.likers.size() - a.likers.size());
        }
        return page(sorted, form);
    }

    /** The topics a user (uid) published, or collected. */
    private String userList(Map<String, String> form, boolean collected) {
        int uid = number(form.get("uid"));
        List<Topic> chosen = new ArrayList<>();
        for (Topic topic : newestFirst()) {
            if (collected ? uidIn(topic.collectors, uid) : topic.author.uid == uid) {
                chosen.add(topic);
            }
        }
        return page(chosen, form);
    }

    private String page(List<Topic> topics, Map<String, String> form) {
        Accounts.User reader = accounts.userOf(form.get("access_token"));
        int from = (Math.max(number(form.get("page")), 1) - 1) * PAGE_SIZE;
        StringBuilder data = new StringBuilder("[");
        for (int i = from; i < Math.min(from + PAGE_SIZE, topics.size()); i++) {
            Topic topic = topics.get(i);
            data.append(data.length() > 1 ? "," : "").append("{\"topicId\":").append(topic.id)
                    .append(",\"uid\":").append(topic.author.uid)
                    .append(",\"nickname\":").append(Accounts.quote(topic.author.nickname))
                    .append(",\"avatar\":").append(Accounts.quote(topic.author.avatar))
                    .append(",\"country\":").append(Accounts.quote(topic.author.country))
                    .append(",\"title\":").append(Accounts.quote(topic.title)).append(",\"type\":").append(topic.type)
                    .append(",\"cover\":").append(Accounts.quote(topic.cover))
                    .append(",\"media_url\":").append(Accounts.quote(topic.mediaUrl))
                    .append(",\"created_at\":").append(topic.createdAt)
                    .append(",\"like_num\":").append(topic.likers.size())
                    .append(",\"collect_num\":").append(topic.collectors.size())
                    .append(",\"is_liked\":").append(reader != null && topic.likers.contains(reader.uid) ? 1 : 0)
                    .append(",\"is_collected\":").append(reader != null && topic.collectors.contains(reader) ? 1 : 0)
                    .append('}');
        }
        return Accounts.ok(data.append(']').toString());
    }

    /** A topic of a file the user uploaded: the media must be stored here (a video's cover may be missing). */
    private String publish(Map<String, String> form) {
        Accounts.User user = accounts.userOf(form.get("access_token"));
        if (user == null) {
            return Accounts.error(Accounts.TOKEN_INVALID);
        }
        String media = form.getOrDefault("media_url", "");
        String cover = form.getOrDefault("cover", media);
        if (form.getOrDefault("title", "").isEmpty()) {
            return Accounts.error(Accounts.FIELD_MISSING);
        }
        if (!files.containsKey(media)) {
            return Accounts.error(NO_FILE);
        }
        Topic topic = new Topic(++lastTopicId, user, form.get("title"), number(form.get("type")), media, cover);
        topics.add(topic);
        user.published++;
        return Accounts.ok("{\"id\":" + topic.id + "}");
    }

    /** Only the author deletes a topic; it leaves the collections it was in. */
    private String delete(Map<String, String> form) {
        Accounts.User user = accounts.userOf(form.get("access_token"));
        if (user == null) {
            return Accounts.error(Accounts.TOKEN_INVALID);
        }
        Topic topic = find(form.get("topic_id"));
        if (topic == null) {
            return Accounts.error(NO_TOPIC);
        }
        if (topic.author != user) {
            return Accounts.error(NOT_YOURS);
        }
        topics.remove(topic);
        user.published--;
        for (Accounts.User collector : topic.collectors) {
            collector.collected--;
        }
        return Accounts.ok("{}");
    }

    /** Like or unlike, collect or uncollect, for the user of the token. */
    private String act(Map<String, String> form, boolean like, boolean on) {
        Accounts.User user = accounts.userOf(form.get("access_token"));
        if (user == null) {
            return Accounts.error(Accounts.TOKEN_INVALID);
        }
        Topic topic = find(form.get("topic_id"));
        if (topic == null) {
            return Accounts.error(NO_TOPIC);
        }
        if (like) {
            if (on) {
                topic.likers.add(user.uid);
            } else {
                topic.likers.remove(user.uid);
            }
        } else if (on ? topic.collectors.add(user) : topic.collectors.remove(user)) {
            user.collected += on ? 1 : -1;
        }
        return Accounts.ok("{}");
    }

    /** The banners: the pictures of the (up to three) most liked topics, each linking to its topic's page. */
    private String banners() {
        List<Topic> sorted = newestFirst();
        sorted.sort((a, b) -> b.likers.size() - a.likers.size());
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < Math.min(3, sorted.size()) && !sorted.get(i).likers.isEmpty(); i++) {
            Topic topic = sorted.get(i);
            data.append(i > 0 ? "," : "").append("{\"id\":").append(topic.id).append(",\"title\":")
                    .append(Accounts.quote(topic.title)).append(",\"imgUrl\":").append(Accounts.quote(topic.cover))
                    .append(",\"linkUrl\":").append(Accounts.quote(WebUrlConfig.Html5Topic + topic.id)).append('}');
        }
        return Accounts.ok(data.append(']').toString());
    }

    /**
     * A token for one upload to the upload host and the key it may write: "<uid>/<n>_<name>". The token has the
     * upload host's form, "access key:signature:policy", the policy (URL-safe Base64 JSON) naming the scope and the
     * deadline.
     */
    private String uploadToken(Map<String, String> form) {
        Accounts.User user = accounts.userOf(form.get("access_token"));
        if (user == null) {
            return Accounts.error(Accounts.TOKEN_INVALID);
        }
        String name = form.getOrDefault("name", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String key = "topic/" + user.uid + "/" + (++lastFile) + "_" + name;
        long deadline = System.currentTimeMillis() / 1000 + UPLOAD_TOKEN_LIFETIME;
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"" + WebUrlConfig.bucket + ":" + key
                + "\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        String token = "standin:" + UUID.randomUUID().toString().replace("-", "") + ":" + policy;
        tokenKeys.put(token, key);
        tokenDeadlines.put(token, deadline);
        return Accounts.ok("{\"token\":" + Accounts.quote(token) + ",\"key\":" + Accounts.quote(key) + "}");
    }

    /** Size, hash, type and time of a stored file. */
    private String fileInfo(Map<String, String> form) {
        StoredFile file = files.get(form.getOrDefault("key", ""));
        if (file == null) {
            return Accounts.error(NO_FILE);
        }
        return Accounts.ok("{\"fsize\":" + file.bytes.length + ",\"hash\":\"" + hash(file.bytes)
                + "\",\"mimeType\":\"" + mimeType(form.get("key")) + "\",\"putTime\":" + file.putTime + "}");
    }

    /**
     * The upload host's form upload (multipart: token, key, file): the file is stored under the key when the token
     * was issued here for that key (its own key, or one ending ".jpg" for a video's cover) and has not expired.
     * Answers {"key","hash"} with a request id, as the library expects; a refused upload gets 401.
     */
    private void formUpload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        synchronized (this) {
            String allowed = tokenKeys.get(token);
            boolean valid = allowed != null && System.currentTimeMillis() / 1000 < tokenDeadlines.get(token)
                    && (key.equals(allowed) || key.equals(allowed.replace(".mp4", ".jpg")));
            if (!valid || file == null) {
                BackEnd.answer(exchange, 401, "{\"error\":\"bad token\"}");
                return;
            }
            files.put(key, new StoredFile(file));
        }
        BackEnd.answer(exchange, 200, "{\"key\":" + Accounts.quote(key) + ",\"hash\":\"" + hash(file) + "\"}");
    }

    /** The app's own upload (multipart: access_token, type, uploadfile), stored as "<type>/<uid>/<n>_<name>". */
    private void fileUpload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = multipart(exchange);
        byte[] file = parts.get(WebUrlConfig.uploadfile);
        String json;
        synchronized (this) {
            Accounts.User user = accounts.userOf(text(parts.get("access_token")));
            if (user == null) {
                json = Accounts.error(Accounts.TOKEN_INVALID);
            } else if (file == null) {
                json = Accounts.error(Accounts.FIELD_MISSING);
            } else {
                String key = text(parts.get("type")).replaceAll("[^A-Za-z0-9_-]", "") + "/" + user.uid + "/"
                        + (++lastFile) + "_" + text(parts.get("filename")).replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(key, new StoredFile(file));
                json = Accounts.ok("{\"key\":" + Accounts.quote(key) + "}");
            }
        }
        BackEnd.answer(exchange, 200, json);
    }

    /** The image hosts: a stored file by its key; 404 for none. */
    private void serveFile(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(FILE_PATH.length());
        StoredFile file;
        synchronized (this) {
            file = files.get(key);
        }
        if (file == null) {
            BackEnd.answer(exchange, 404, "{\"error\":\"no such file\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", mimeType(key));
        exchange.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file.bytes);
        }
    }

    /**
     * The parts of a multipart/form-data body by name; a file part's file name is also given as "filename". Bytes
     * are kept as they came (read through ISO-8859-1, which maps each byte to one char).
     */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String name = attribute(headers, "name");
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            if (name != null) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                String filename = attribute(headers, "filename");
                if (filename != null) {
                    parts.put("filename", filename.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private List<Topic> newestFirst() {
        List<Topic> sorted = new ArrayList<>(topics);
        java.util.Collections.reverse(sorted);
        return sorted;
    }

    private Topic find(String id) {
        for (Topic topic : topics) {
            if (topic.id == number(id)) {
                return topic;
            }
        }
        return null;
    }

    private static boolean uidIn(Set<Accounts.User> users, int uid) {
        for (Accounts.User user : users) {
            if (user.uid == uid) {
                return true;
            }
        }
        return false;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mimeType(String key) {
        String lower = key.toLowerCase(java.util.Locale.ROOT);
        return lower.endsWith(".mp4") ? "video/mp4" : lower.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
