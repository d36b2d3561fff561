/* Part of the back-end stand-in: the signed-in users' flight records. It stores what the app uploads
 * (log_upload: started_at, time_length, height, distance, location, flight_path) under the user of the token and
 * answers the list (log_list, newest first) and the detail of one record (log_detail, by log_id) from what it holds. */
package com.evralix.standin;

import com.evralix.config.WebUrlConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlightRecords {
    static final int NO_RECORD = 100301;
    /** The fields a record keeps, as the app uploads them. */
    private static final String[] FIELDS = {WebUrlConfig.started_at, WebUrlConfig.time_length, WebUrlConfig.height,
            WebUrlConfig.distance, WebUrlConfig.location, WebUrlConfig.flight_path, WebUrlConfig.installation_id};

    /** A stored record: its id, its owner's uid and the uploaded fields. */
    public static class Record {
        public final int id;
        public final int uid;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Record(int id, int uid) {
            this.id = id;
            this.uid = uid;
        }
    }

    private final Accounts accounts;
    private final List<Record> records = new ArrayList<>();

    public FlightRecords(HttpServer server, Accounts accounts) {
        this.accounts = accounts;
        server.createContext(WebUrlConfig.UploadFlightRecord, exchange -> handle(exchange, this::upload));
        server.createContext(WebUrlConfig.GetFlightRecordList, exchange -> handle(exchange, this::list));
        server.createContext(WebUrlConfig.GetFlightRecordDetail, exchange -> handle(exchange, this::detail));
    }

    /** The records stored for the user, newest first. */
    public synchronized List<Record> of(int uid) {
        List<Record> mine = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).uid == uid) {
                mine.add(records.get(i));
            }
        }
        return mine;
    }

    private interface Endpoint {
        String answer(Accounts.User user, Map<String, String> form);
    }

    private void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        Map<String, String> form = BackEnd.form(exchange);
        Accounts.User user = accounts.userOf(form.get(WebUrlConfig.access_token));
        String json;
        synchronized (this) {
            json = user == null ? Accounts.error(Accounts.TOKEN_INVALID) : endpoint.answer(user, form);
        }
        BackEnd.answer(exchange, 200, json);
    }

    /** A record needs its start time; the other fields are kept as sent. */
    private String upload(Accounts.User user, Map<String, String> form) {
        String started = form.get(WebUrlConfig.started_at);
        if (started == null || started.isEmpty()) {
            return Accounts.error(Accounts.FIELD_MISSING);
        }
        Record record = new Record(records.size() + 1, user.uid);
        for (String field : FIELDS) {
            record.fields.put(field, form.getOrDefault(field, ""));
        }
        records.add(record);
        return Accounts.ok("{\"" + WebUrlConfig.log_id + "\":" + record.id + "}");
    }

    private String list(Accounts.User user, Map<String, String> form) {
        StringBuilder json = new StringBuilder("[");
        for (Record record : of(user.uid)) {
            json.append(json.length() > 1 ? "," : "").append(json(record));
        }
        return Accounts.ok(json.append(']').toString());
    }

    private String detail(Accounts.User user, Map<String, String> form) {
        for (Record record : of(user.uid)) {
            if (String.valueOf(record.id).equals(form.get(WebUrlConfig.log_id))) {
                return Accounts.ok(json(record));
            }
        }
        return Accounts.error(NO_RECORD);
    }

    private static String json(Record record) {
        StringBuilder json = new StringBuilder("{\"" + WebUrlConfig.log_id + "\":" + record.id);
        for (Map.Entry<String, String> field : record.fields.entrySet()) {
            json.append(',').append(Accounts.quote(field.getKey())).append(':').append(Accounts.quote(field.getValue()));
        }
        return json.append('}').toString();
    }
}
