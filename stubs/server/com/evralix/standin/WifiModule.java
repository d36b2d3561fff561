/* Stand-in for a Wi-Fi module's HTTP actions, a device (a plain stand-in): the drone's module or the remote
 * controller's, as the app's com.evralix.gduclient actions reach them (GET /<action>?<params>, answered
 * {"result":...}). It keeps its country and channel (a channel not allowed in its country is refused: "fail"), its
 * pairing, and answers a scan with the networks the host says it sees (seeNetwork). It listens on 127.0.0.1 at the
 * port it is given: 8001 (the drone's module) or 8002 (the remote controller's), the ports the app names; the app
 * reaches it on the USB path (127.0.0.1) or, on Wi-Fi, at WifiConnConfig.ipAddr_droneWifiModule / ipAddr_rcWifiModule
 * (pointAppAtThis). Allowed channels come from the same table the app ships (src/main/assets/city/channels.json). */
package com.evralix.standin;

import com.evralix.beans.ChannelBean;
import com.evralix.server.WifiConnConfig;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WifiModule {
    public static final int DRONE_PORT = 8001;
    public static final int RC_PORT = 8002;

    private final HttpServer server;
    private final Map<String, List<String>> channelsOf = new HashMap<>();
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    private volatile String country = "CN";
    private volatile int channel = 149;
    private volatile String paired;
    private volatile int restarts;

    public WifiModule(int port) throws IOException {
        String table = new String(Files.readAllBytes(Paths.get("src/main/assets/city/channels.json")), StandardCharsets.UTF_8);
        for (ChannelBean.ValueBean value : new Gson().fromJson(table, ChannelBean.class).getValue()) {
            channelsOf.put(value.getCountry(), value.getChannel());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::action);
        server.start();
    }

    /** Points the app's Wi-Fi path to the modules (both names) at this machine. */
    public static void pointAppAtThis() {
        WifiConnConfig.ipAddr_droneWifiModule = "127.0.0.1";
        WifiConnConfig.ipAddr_rcWifiModule = "127.0.0.1";
    }

    /** The host's part: a network the module hears, at this signal (dBm). */
    public void seeNetwork(String ssid, int rssi) {
        networks.put(ssid, rssi);
    }

    public String country() {
        return country;
    }

    public int channel() {
        return channel;
    }

    public String paired() {
        return paired;
    }

    public int restarts() {
        return restarts;
    }

    public void stop() {
        server.stop(0);
    }

    private void action(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        Object result;
        switch (exchange.getRequestURI().getPath().substring(1)) {
            case "getWifiChannel":
                result = String.valueOf(channel);
                break;
            case "setWifiChannel":
                result = setChannel(query.get("channel"));
                break;
            case "getWifiCountry":
                result = country;
                break;
            case "setWifiCountry":
                String code = query.get("country");
                result = channelsOf.containsKey(code) ? "success" : "fail";
                if (channelsOf.containsKey(code)) {
                    country = code;
                }
                break;
            case "restartWifi":
                restarts++;
                result = "success";
                break;
            case "getNearWifi":
                Map<String, List<String>> scan = new LinkedHashMap<>();
                scan.put("wifi", new ArrayList<>(networks.keySet()));
                List<String> signals = new ArrayList<>();
                for (Integer rssi : networks.values()) {
                    signals.add(String.valueOf(rssi));
                }
                scan.put("signal", signals);
                result = new Gson().toJson(scan);
                break;
            case "matchRC":
                result = networks.containsKey(query.get("ssid")) ? "success" : "fail";
                if (networks.containsKey(query.get("ssid"))) {
                    paired = query.get("ssid");
                }
                break;
            case "disMatchRC":
                paired = null;
                result = "success";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("result", result);
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** 0 asks for the automatic channel: the first one of the country. */
    private String setChannel(String value) {
        List<String> allowed = channelsOf.get(country);
        int wanted = value == null ? -1 : Integer.parseInt(value);
        if (wanted == 0) {
            wanted = Integer.parseInt(allowed.get(0));
        }
        if (!allowed.contains(String.valueOf(wanted))) {
            return "fail";
        }
        channel = wanted;
        return "success";
    }
}
