/* Stand-in for the back end's firmware part (run inside BackEnd's server): the firmware check the app makes for each
 * part of the aircraft (/api/other/file_update) and the firmware files it offers for download (/firmware/). */
package com.evralix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Firmware {
    public static final String FILES = "/firmware/";
    /** The error the check answers when the server holds no firmware of that project and type. */
    public static final int NO_FIRMWARE = 100030;

    private final String url;
    private final List<String[]> offered = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Firmware(HttpServer server, String url) {
        this.url = url;
        server.createContext(FILES, this::file);
    }

    /**
     * From now on the check offers this firmware: project (the aircraft model: 3 2.4G, 4 5.8G, 5 O2 Plus, 6 ByrdT),
     * type (1 flight controller, 11 gimbal, 3 battery, 7 OTA, 8 AP12), version, log; the file is served under its name
     * and its MD5 is worked out from it.
     */
    public void offer(int project, int type, String version, String log, String fileName, byte[] file) {
        files.put(fileName, file.clone());
        offered.add(new String[] {"" + project, "" + type, version, log, fileName, md5(file)});
    }

    /** Serves other bytes under a file name already offered, as when the file on the server is damaged. */
    public void serve(String fileName, byte[] file) {
        files.put(fileName, file.clone());
    }

    /**
     * The newest firmware held for the form's project and type ({"error":0,"data":{...}}); for the flight controller
     * update_array lists every version held, lowest first, so that the app can step up one version at a time.
     */
    void check(HttpExchange exchange, Map<String, String> form) throws IOException {
        List<String[]> held = new ArrayList<>();
        for (String[] one : offered) {
            if (one[0].equals(form.get("project")) && one[1].equals(form.get("type"))) {
                held.add(one);
            }
        }
        if (held.isEmpty()) {
            BackEnd.answer(exchange, 200, "{\"error\":" + NO_FIRMWARE + "}");
            return;
        }
        held.sort((a, b) -> new BigDecimal(a[2]).compareTo(new BigDecimal(b[2])));
        StringBuilder all = new StringBuilder();
        for (String[] one : held) {
            all.append(all.length() == 0 ? "" : ",").append(bean(one, ""));
        }
        String array = "1".equals(form.get("type")) ? ",\"update_array\":[" + all + "]" : "";
        BackEnd.answer(exchange, 200, "{\"error\":0,\"data\":" + bean(held.get(held.size() - 1), array) + "}");
    }

    private String bean(String[] one, String more) {
        return String.format(Locale.ROOT,
                "{\"type\":%s,\"version\":\"%s\",\"version_log\":\"%s\",\"download_file\":\"%s\",\"md5\":\"%s\",\"flag\":\"0\"%s}",
                one[1], one[2], one[3].replace("\"", "\\\""), url + FILES + one[4], one[5], more);
    }

    /** GET or HEAD /firmware/NAME: the file, with its length. */
    private void file(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
        if (body == null) {
            BackEnd.answer(exchange, 404, "{\"error\":404}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", "" + body.length);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The MD5 of the bytes, 32 lower-case hex digits as the app writes it. */
    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
