/* Stand-in for the back end's app support part (run inside BackEnd's server): the app version check, the users'
 * feedback and the files it offers for download (the user manuals and the app's APK). */
package com.evralix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppSupport {
    /** Folder of the files on offer: the manuals and the APK of the version offered. */
    public static final String FILES = "/files/";
    /** The error the server answers to a feedback with no text. */
    public static final int EMPTY_FEEDBACK = 100020;

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final String url;
    private volatile String versionAnswer;

    AppSupport(HttpServer server, String url) {
        this.url = url;
        files.put("UserManual_en.pdf", manual("PhoneDrone user manual"));
        files.put("UserManual_cn.pdf", manual("PhoneDrone user manual (Chinese edition)"));
        server.createContext("/api/other/update_check", this::updateCheck);
        server.createContext("/api/other/feedback", this::feedback);
        server.createContext(FILES, this::file);
    }

    /** Where the file of that name is served. */
    public String fileUrl(String name) {
        return url + FILES + name;
    }

    /** From now on the version check offers this version, and its APK is served under the given file name. */
    public void offerVersion(String version, int versionCode, String log, String fileName, byte[] apk) {
        files.put(fileName, apk);
        versionAnswer = String.format(Locale.ROOT,
                "{\"version\":\"%s\",\"version_code\":\"%d\",\"download_url\":\"%s\",\"file_name\":\"%s\",\"version_log\":\"%s\"}",
                json(version), versionCode, json(fileUrl(fileName)), json(fileName), json(log));
    }

    /** The feedback received, oldest first: each the form the app sent (content, contact, access_token...). */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** The version on offer to the app (none until one is offered): error 0 and a list of it. */
    private void updateCheck(HttpExchange exchange) throws IOException {
        String offered = versionAnswer;
        BackEnd.answer(exchange, 200, "{\"error\":0,\"data\":[" + (offered == null ? "" : offered) + "]}");
    }

    /** Stores the feedback with the sender's token (empty when nobody is logged in); a feedback with no text is refused. */
    private void feedback(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = BackEnd.query(new String(body.toByteArray(), StandardCharsets.UTF_8));
        String content = form.get("content");
        if (content == null || content.trim().isEmpty()) {
            BackEnd.answer(exchange, 200, "{\"error\":" + EMPTY_FEEDBACK + "}");
            return;
        }
        feedback.add(form);
        BackEnd.answer(exchange, 200, "{\"error\":0}");
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(FILES.length());
        byte[] body = files.get(name);
        if (body == null) {
            BackEnd.answer(exchange, 404, "{\"error\":404}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".pdf") ? "application/pdf"
                : "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A one-page PDF showing the title. */
    private static byte[] manual(String title) {
        String text = "BT /F1 20 Tf 72 760 Td (" + title.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String json(String text) {
        return text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
