/* Part of the back-end stand-in: the no-fly zones. It keeps the zones added to it, answers the app's update check
 * for the zone file (file_update with type 3: version, version_code, download_file; the version counts the zones
 * added) and serves the file in the format the app's NoFlyZoneHelper reads: the zone count (int32), then per zone
 * 0x03, latitude and longitude (int32, 1e-7 degrees), radius (int16, m), start and end (uint32, s since 1970). */
package com.evralix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoFlyZones {
    static final String UPDATE_PATH = "/api/other/file_update";
    static final String FILE_PATH = "/files/nfz";
    /** The update check's type of the no-fly zone file. */
    static final String ZONE_FILE = "3";
    private static final int NO_FILE = 100401;

    private final String baseUrl;
    private final List<double[]> zones = new ArrayList<>();
    private final List<long[]> times = new ArrayList<>();

    public NoFlyZones(HttpServer server, String baseUrl) {
        this.baseUrl = baseUrl;
        server.createContext(FILE_PATH, this::file);
    }

    /** A zone: a circle of the radius (m) about the WGS84 centre, in force from start to end (s since 1970). */
    public synchronized void add(double latitude, double longitude, int radius, long start, long end) {
        zones.add(new double[] {latitude, longitude, radius});
        times.add(new long[] {start, end});
    }

    void update(HttpExchange exchange, Map<String, String> form) throws IOException {
        int version;
        synchronized (this) {
            version = zones.size();
        }
        if (!ZONE_FILE.equals(form.get("type")) || version == 0) {
            BackEnd.answer(exchange, 200, Accounts.error(NO_FILE));
            return;
        }
        BackEnd.answer(exchange, 200, Accounts.ok("{\"version\":\"1." + version + "\",\"version_code\":\"" + version
                + "\",\"download_file\":" + Accounts.quote(baseUrl + FILE_PATH) + "}"));
    }

    private synchronized byte[] zoneFile() {
        ByteBuffer file = ByteBuffer.allocate(4 + zones.size() * 19).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(zones.size());
        for (int i = 0; i < zones.size(); i++) {
            double[] zone = zones.get(i);
            file.put((byte) 0x03).putInt((int) Math.round(zone[0] * 1e7)).putInt((int) Math.round(zone[1] * 1e7))
                    .putShort((short) zone[2]).putInt((int) times.get(i)[0]).putInt((int) times.get(i)[1]);
        }
        return file.array();
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] body = zoneFile();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
