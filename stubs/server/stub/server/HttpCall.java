// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP request: method, path, query, form, JSON and multipart body, the user of its bearer
 * token, and the answer.
 */
final class HttpCall {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Ends a request with an HTTP status and a JSON error body. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A multipart file part. */
    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    final HttpExchange exchange;
    final String method;
    final String path;
    final Map<String, String> query;
    private byte[] body;
    private Matcher matcher;

    HttpCall(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.query = parsePairs(exchange.getRequestURI().getRawQuery());
    }

    /** True when the method and the whole path match; the path's groups are then read with arg. */
    boolean is(String method, String pathRegex) {
        if (!this.method.equals(method)) return false;
        Matcher m = Pattern.compile(pathRegex).matcher(path);
        if (!m.matches()) return false;
        matcher = m;
        return true;
    }

    String arg(int group) {
        return matcher.group(group);
    }

    int argInt(int group) {
        return Integer.parseInt(arg(group));
    }

    String q(String name) {
        return query.get(name);
    }

    int qInt(String name, int byDefault) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? byDefault : Integer.parseInt(v);
    }

    /** The bearer token of the Authorization header, or null. */
    String bearer() {
        String h = exchange.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7).trim() : null;
    }

    byte[] body() throws IOException {
        if (body == null) body = exchange.getRequestBody().readAllBytes();
        return body;
    }

    /** Fields of a form-urlencoded body. */
    Map<String, String> form() throws IOException {
        return parsePairs(new String(body(), StandardCharsets.UTF_8));
    }

    JsonObject json() throws IOException {
        JsonElement e = JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
        if (!e.isJsonObject()) throw new Fail(400, "JSON object expected");
        return e.getAsJsonObject();
    }

    /** The multipart part named "file". */
    Upload file() throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new Fail(400, "multipart expected");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so indexes map back to the bytes.
        String raw = new String(body(), StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            if (!head.contains("name=\"file\"")) continue;
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return new Upload(fn.find() ? fn.group(1) : "upload", content.getBytes(StandardCharsets.ISO_8859_1));
        }
        throw new Fail(400, "part \"file\" missing");
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers 200 with the object as JSON (a JsonElement, a Boolean or any Gson-able value). */
    void json(Object value) throws IOException {
        json(200, value);
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
