/* Stand-in for the drone real-name registry (WebUrlConfig.UAV_URL), part of the back-end stand-in: it keeps which
 * drone serial numbers are registered and answers the app's "useruav/exist" query from that list. */
package com.evralix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UavRegistry {
    public static final String PATH = "/uav/";

    private final Set<String> registered = ConcurrentHashMap.newKeySet();

    public UavRegistry(HttpServer server) {
        server.createContext(PATH + "useruav/exist", this::exist);
    }

    public void register(String serial) {
        registered.add(serial);
    }

    /** Form fields factoryid and uav_ident: {"error":0,"data":{"exist":...}}; no serial: error 1. */
    private void exist(HttpExchange exchange) throws IOException {
        String serial = null;
        String body;
        try (Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8")) {
            body = in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
        for (String pair : body.split("&")) {
            if (pair.startsWith("uav_ident=")) {
                serial = URLDecoder.decode(pair.substring("uav_ident=".length()), "UTF-8");
            }
        }
        String json = serial == null || serial.isEmpty() ? "{\"error\":1,\"msg\":\"no uav_ident\"}"
                : "{\"error\":0,\"data\":{\"exist\":" + registered.contains(serial) + "}}";
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
