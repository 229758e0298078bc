// Stands in for the app's server (module API, statistics, feedback upload, update download), which
// is not available here. Plain Java on com.sun.net.httpserver, started in-process by the tests and
// by the start command.
package com.talrobex.superboost.server.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrobex.framework.util.CodecUtils;
import com.talrobex.framework.util.CryptoUtils;
import com.talrobex.superboost.net.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A small working replacement of the app's server on a free loopback port. {@link #start} sets the
 * system property {@value #PROPERTY} to its base URL; the app's HttpClient.serverUrl then sends
 * every server request here instead of to the hosts named in the code.
 * <ul>
 * <li>POST /api?token=T, form field data: checks the token (the app's signing rule), decrypts the
 * body with CryptoUtils and answers each module from data/modules.properties;
 * sendPasswdEmail writes the mail it would send to outbox.txt, uploadUserFeedback stores the
 * text under feedback/ and answers a feedback id.</li>
 * <li>GET /stat?...: records the statistics hit (stats.log).</li>
 * <li>POST /api/update, multipart: stores the uploaded log file under uploads/.</li>
 * <li>GET /download/NAME: serves data/NAME with Range support.</li>
 * </ul>
 */
public class ServerStandIn {
    public static final String PROPERTY = HttpClient.SERVER_PROPERTY;

    private static ServerStandIn shared;

    private final File dataDir;
    private final File workDir;
    private final Properties modules = new Properties();
    private HttpServer server;
    private String baseUrl;

    private final List<List<String>> moduleRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> statHits = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> refusedStats = Collections.synchronizedList(new ArrayList<>());
    private final List<String> rangeHeaders = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger failStats = new AtomicInteger();
    private final AtomicLong cutDownloadAfter = new AtomicLong(-1);

    public ServerStandIn(File dataDir, File workDir) {
        this.dataDir = dataDir;
        this.workDir = workDir;
    }

    /**
     * Starts on a free loopback port with the data files under stubs/server/data and its records
     * under target/server-stand-in, and points the app at it.
     */
    public static ServerStandIn start() throws IOException {
        File work = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "server-stand-in").toFile();
        ServerStandIn standIn = new ServerStandIn(new File("stubs/server/data").getAbsoluteFile(), work);
        standIn.listen();
        return standIn;
    }

    /**
     * One stand-in for the whole JVM, started on first use, so that test classes share it and the
     * Application of every test already talks to it.
     */
    public static synchronized ServerStandIn shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        System.setProperty(PROPERTY, shared.baseUrl); // a test's own stand-in may have cleared it on stop
        return shared;
    }

    public void listen() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "modules.properties").toPath(), StandardCharsets.UTF_8)) {
            modules.load(reader);
        }
        workDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", this::handleApi);
        server.createContext("/api/update", this::handleUpload);
        server.createContext("/stat", this::handleStat);
        server.createContext("/download/", this::handleDownload);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(PROPERTY, baseUrl);
    }

    public void stop() {
        synchronized (ServerStandIn.class) {
            if (shared == this) {
                shared = null;
            }
        }
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The module names of each API request, in arrival order. */
    public List<List<String>> moduleRequests() {
        return new ArrayList<>(moduleRequests);
    }

    /** The query of each statistics hit answered with 200, in arrival order. */
    public List<Map<String, String>> statHits() {
        return new ArrayList<>(statHits);
    }

    /** The query of each statistics hit answered with 503 (see failNextStats). */
    public List<Map<String, String>> refusedStats() {
        return new ArrayList<>(refusedStats);
    }

    /** The Range header of each download request ("" when none). */
    public List<String> rangeHeaders() {
        return new ArrayList<>(rangeHeaders);
    }

    /** The next n statistics hits are answered 503, as by a server that is down. */
    public void failNextStats(int n) {
        failStats.set(n);
    }

    /** The next download drops the connection after this many body bytes. */
    public void cutNextDownloadAfter(long bytes) {
        cutDownloadAfter.set(bytes);
    }

    /** The mails sent by sendPasswdEmail. */
    public File outbox() {
        return new File(workDir, "outbox.txt");
    }

    /** The feedback texts (uploadUserFeedback), one JSON file per feedback id. */
    public File feedbackDir() {
        return new File(workDir, "feedback");
    }

    /** The uploaded log files (type-id-filename). */
    public File uploadDir() {
        return new File(workDir, "uploads");
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8));
        String data = form.get("data");
        String token = query.get("token");
        if (data == null || token == null
                || !token.equals(CryptoUtils.md5("SIGN_SALT_PREFIX_" + CryptoUtils.md5(data) + "_SIGN_SALT_SUFFIX"))) {
            respond(exchange, 403, "{\"errno\":403,\"msg\":\"bad token\"}");
            return;
        }
        byte[] cipherText = CryptoUtils.decode(data);
        String json = cipherText == null ? null : CryptoUtils.decrypt(cipherText);
        if (json == null) {
            respond(exchange, 400, "{\"errno\":400,\"msg\":\"bad data\"}");
            return;
        }
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        JsonObject asked = request.getAsJsonObject("modules");
        JsonObject answers = new JsonObject();
        List<String> names = new ArrayList<>(asked.keySet());
        moduleRequests.add(names);
        for (String name : names) {
            answers.add(name, answer(name, asked.get(name).getAsJsonObject(), request));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("errno", 0);
        reply.add("modules", answers);
        respond(exchange, 200, reply.toString());
    }

    private JsonElement answer(String name, JsonObject post, JsonObject request) throws IOException {
        JsonObject reply = new JsonObject();
        switch (name) {
            case "sendPasswdEmail": {
                String email = post.has("email") ? post.get("email").getAsString() : "";
                if (!email.contains("@")) {
                    reply.addProperty("errno", 1);
                    reply.addProperty("msg", "invalid email");
                    return reply;
                }
                try (Writer out = new FileWriter(outbox(), StandardCharsets.UTF_8, true)) {
                    out.write("To: " + email + "\n");
                    out.write("Subject: Your password reset code\n");
                    out.write("Code: " + post.get("passwd").getAsString() + "\n\n");
                }
                reply.addProperty("errno", 0);
                return reply;
            }
            case "uploadUserFeedback": {
                String jid = "fb" + System.nanoTime();
                File dir = feedbackDir();
                dir.mkdirs();
                Files.write(new File(dir, jid + ".json").toPath(), post.toString().getBytes(StandardCharsets.UTF_8));
                reply.addProperty("errno", 0);
                reply.addProperty("data", jid);
                return reply;
            }
            default:
                String text = modules.getProperty(name);
                if (text == null) {
                    reply.addProperty("errno", 404);
                    reply.addProperty("msg", "unknown module " + name);
                    return reply;
                }
                reply = JsonParser.parseString(text.replace("${server}", baseUrl)).getAsJsonObject();
                // Packed data (getSimulatorConfig) goes out as the app's transport encoding.
                JsonElement packed = reply.remove("data_packed");
                if (packed != null) {
                    reply.addProperty("data", CodecUtils.encode(
                            CodecUtils.compress(packed.toString().getBytes(StandardCharsets.UTF_8))));
                }
                return reply;
        }
    }

    private void handleStat(HttpExchange exchange) throws IOException {
        readBody(exchange);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (failStats.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            refusedStats.add(query);
            respond(exchange, 503, "down");
            return;
        }
        statHits.add(query);
        try (Writer out = new FileWriter(new File(workDir, "stats.log"), StandardCharsets.UTF_8, true)) {
            out.write(query + "\n");
        }
        respond(exchange, 200, "ok");
    }

    private void handleUpload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readBody(exchange);
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            respond(exchange, 400, "{\"errno\":400}");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileName = null;
        byte[] delimiter = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = param(headers, "name");
            String partFile = param(headers, "filename");
            byte[] value = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            if (partFile != null) {
                file = value;
                fileName = partFile;
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (file == null) {
            respond(exchange, 400, "{\"errno\":400}");
            return;
        }
        File dir = uploadDir();
        dir.mkdirs();
        Files.write(new File(dir, fields.get("type") + "-" + fields.get("id") + "-" + fileName).toPath(), file);
        respond(exchange, 200, "{\"errno\":0}");
    }

    private void handleDownload(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/download/".length());
        File file = new File(dataDir, name);
        String range = exchange.getRequestHeaders().getFirst("Range");
        rangeHeaders.add(range == null ? "" : range);
        if (name.contains("/") || !file.isFile()) {
            respond(exchange, 404, "not found");
            return;
        }
        long size = file.length();
        long from = 0;
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                respond(exchange, 416, "");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long cut = cutDownloadAfter.getAndSet(-1);
        exchange.sendResponseHeaders(status, size - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = exchange.getResponseBody();
            byte[] buffer = new byte[8192];
            long left = cut >= 0 ? Math.min(cut, size - from) : size - from;
            while (left > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
            }
            out.flush();
        }
        // After a cut the body is short of Content-Length: closing drops the connection, and the
        // client sees the stream end early.
        exchange.close();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String param(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
