/* Stand-in for the live platforms' service (a platform's server: a plain stand-in, JDK only): it keeps the accounts
 * it signed up with their tokens, makes a room for a valid token at /live/create and answers a push address on
 * 127.0.0.1, where its ingest port takes the pushed stream and counts its bytes (nothing is decoded or played). */
package com.evralix.standin;

import com.evralix.gdulive.LiveUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class LiveService {

    private final HttpServer server;
    private final ServerSocket ingest;
    /** token -> {user id, user name} */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);
    private final AtomicLong received = new AtomicLong();

    public LiveService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/live/create", this::create);
        server.start();
        ingest = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptPushes, "live-ingest");
        accept.setDaemon(true);
        accept.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's live service setting (LiveUtil.LIVE_URL) at this server. */
    public void pointAppAtThis() {
        LiveUtil.LIVE_URL = url();
    }

    /** A new account on the platform: {user id, user name, access token}, as its sign-in page gives them. */
    public String[] signUp(String userName) {
        String[] account = {String.valueOf(nextId.incrementAndGet()), userName, UUID.randomUUID().toString()};
        accounts.put(account[2], new String[]{account[0], account[1]});
        return account;
    }

    /** Bytes taken at the ingest port so far. */
    public long received() {
        return received.get();
    }

    public void stop() {
        server.stop(0);
        try {
            ingest.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }

    /**
     * Form fields platform, uid, access_token, summary, is_published: a new room of the token's account,
     * {"room_id","room_name","push_url"}; a token it did not issue, or of another user: 401.
     */
    private void create(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            String body = in.useDelimiter("\\A").hasNext() ? in.next() : "";
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String[] account = accounts.get(String.valueOf(form.get("access_token")));
        if (account == null || !account[0].equals(form.get("uid"))) {
            answer(exchange, 401, "{\"error\":\"invalid access token\"}");
            return;
        }
        long room = nextId.incrementAndGet();
        String stream = form.get("platform") + "_" + room;
        String summary = form.get("summary");
        String name = summary == null || summary.isEmpty() ? account[1] : summary;
        answer(exchange, 200, "{\"room_id\":\"" + room + "\",\"room_name\":\"" + name.replace("\"", "'")
                + "\",\"push_url\":\"rtmp://127.0.0.1:" + ingest.getLocalPort() + "/live/" + stream + "\"}");
    }

    private void acceptPushes() {
        while (!ingest.isClosed()) {
            try {
                final Socket push = ingest.accept();
                Thread reader = new Thread(() -> {
                    byte[] buffer = new byte[8192];
                    try (InputStream in = push.getInputStream()) {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            received.addAndGet(n);
                        }
                    } catch (IOException ignored) {
                        // The pusher went away.
                    }
                }, "live-push");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
