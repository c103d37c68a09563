/*
 * STAND-IN for the app's own backend server (the one BackendApi talks to), which cannot be had here.
 * Written only from the app's calls (data/remote/BackendApi.kt, answers shaped as data/remote/Dto.kt decodes them).
 * It is not the real server: the "Feishu drive folder" is a local folder of text files, one document per file.
 *
 * Run (JDK 17+, no libraries):   java stubs/backend/BackendStub.java <port> <dataDir>
 *   port 0 picks a free port; the chosen one is printed as "listening on http://127.0.0.1:<port>/".
 *   It binds 127.0.0.1 only. State (Feishu app config, synced documents, revision) is kept in <dataDir>/state.json.
 * Point the app at it through its backendBaseURL setting (FeishuSyncConfigStore), e.g. http://127.0.0.1:<port>/.
 *
 * Drive folder URL -> local folder:
 *   "file:/abs/path" (a file: URL)         -> that folder
 *   anything else (name, path or http URL) -> <dataDir>/<last path segment>, e.g. https://x.feishu.cn/drive/folder/abc -> <dataDir>/abc
 *   Every regular, non-hidden *.txt / *.md / *.text file in it is one document: title = file name without extension,
 *   content = file text (UTF-8), origin "feishu", id "feishu-<token>" stable per file path, times ISO-8601 (UTC, "Z").
 *
 * Endpoints:
 *   GET    /api/health               {ok, configured, status, driveFolderConfigured}
 *   GET    /api/app/feishu-config     {configured, appId, appSecretConfigured, appSecretMasked, driveFolderUrl, updatedAt}
 *   PUT    /api/app/feishu-config     body {appId, appSecret, driveFolderUrl}; answers as GET
 *   POST   /api/sync                  reads the folder into the document set; answers a ScriptState (status "error" + error
 *                                     when the config is missing/empty or the folder cannot be read)
 *   GET    /api/documents             {documents:[Document...]}, newest update first
 *   DELETE /api/documents/{id}        204 empty body; 404 {error} for an unknown id
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class BackendStub {
    private final Path dataDir;
    private final Path stateFile;
    private Map<String, Object> config = new LinkedHashMap<>();
    private List<Map<String, Object>> documents = new ArrayList<>();
    private long revision = 0;

    BackendStub(Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.stateFile = this.dataDir.resolve("state.json");
        Files.createDirectories(this.dataDir);
        load();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/backend/BackendStub.java <port> <dataDir>");
            System.exit(2);
        }
        BackendStub stub = new BackendStub(Paths.get(args[1]));
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("BackendStub listening on http://127.0.0.1:" + server.getAddress().getPort()
                + "/ data " + stub.dataDir);
        System.out.flush();
    }

    // ---------------------------------------------------------------- routing

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status;
        try {
            status = route(ex, method, path);
        } catch (BadRequest e) {
            status = send(ex, 400, error(e.getMessage()));
        } catch (Exception e) {
            status = send(ex, 500, error(e.toString()));
        }
        System.out.println(method + " " + path + " -> " + status);
        System.out.flush();
    }

    private int route(HttpExchange ex, String method, String path) throws Exception {
        switch (path) {
            case "/api/health":
                if (!method.equals("GET")) return notAllowed(ex);
                return send(ex, 200, health());
            case "/api/app/feishu-config":
                if (method.equals("GET")) return send(ex, 200, appConfigResponse());
                if (method.equals("PUT")) return send(ex, 200, updateAppConfig(readBody(ex)));
                return notAllowed(ex);
            case "/api/sync":
                if (!method.equals("POST")) return notAllowed(ex);
                return send(ex, 200, sync());
            case "/api/documents":
                if (!method.equals("GET")) return notAllowed(ex);
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("documents", sortedDocuments());
                return send(ex, 200, list);
            default:
                if (path.startsWith("/api/documents/")) {
                    String id = URLDecoder.decode(path.substring("/api/documents/".length()), StandardCharsets.UTF_8);
                    if (!method.equals("DELETE")) return notAllowed(ex);
                    if (!documents.removeIf(d -> id.equals(d.get("id")))) {
                        return send(ex, 404, error("no document " + id));
                    }
                    save();
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                    return 204;
                }
                return send(ex, 404, error("no route " + method + " " + path));
        }
    }

    // ---------------------------------------------------------------- endpoints

    private Map<String, Object> health() {
        boolean configured = isConfigured();
        boolean folder = !str(config.get("driveFolderUrl")).isBlank();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ok", true);
        out.put("configured", configured);
        out.put("status", configured
                ? (folder ? "feishu configured, " + documents.size() + " documents, revision " + revision
                          : "feishu configured, no drive folder")
                : "feishu app not configured");
        out.put("driveFolderConfigured", folder);
        return out;
    }

    private Map<String, Object> appConfigResponse() {
        String secret = str(config.get("appSecret"));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("configured", isConfigured());
        out.put("appId", str(config.get("appId")));
        out.put("appSecretConfigured", !secret.isBlank());
        out.put("appSecretMasked", mask(secret));
        out.put("driveFolderUrl", str(config.get("driveFolderUrl")));
        out.put("updatedAt", config.get("updatedAt"));
        return out;
    }

    private Map<String, Object> updateAppConfig(Object body) throws IOException {
        if (!(body instanceof Map)) throw new BadRequest("body must be a JSON object");
        Map<?, ?> in = (Map<?, ?>) body;
        String[] keys = {"appId", "appSecret", "driveFolderUrl"};
        for (String key : keys) {
            Object value = in.get(key);
            if (value != null && !(value instanceof String)) throw new BadRequest(key + " must be a string");
        }
        for (String key : keys) {
            Object value = in.get(key);
            config.put(key, value == null ? "" : ((String) value).trim());
        }
        config.put("updatedAt", Instant.now().toString());
        save();
        return appConfigResponse();
    }

    private Map<String, Object> sync() throws IOException {
        String now = Instant.now().toString();
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("checkedAt", now);
        state.put("source", "feishu_drive");
        String folderUrl = str(config.get("driveFolderUrl"));
        if (!isConfigured() || folderUrl.isBlank()) {
            return errorState(state, "feishu config incomplete: appId, appSecret and driveFolderUrl are required");
        }
        Path folder = resolveFolder(folderUrl);
        if (folder == null || !Files.isDirectory(folder)) {
            return errorState(state, "drive folder not found: " + folderUrl);
        }
        List<Map<String, Object>> next = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(folder)) {
            files = s.filter(Files::isRegularFile)
                    .filter(p -> !p.getFileName().toString().startsWith("."))
                    .filter(p -> p.getFileName().toString().matches("(?i).+\\.(txt|md|text)"))
                    .sorted()
                    .toList();
        }
        Instant latest = null;
        StringBuilder titles = new StringBuilder();
        for (Path file : files) {
            BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
            String name = file.getFileName().toString();
            String title = name.substring(0, name.lastIndexOf('.'));
            String token = token(file.toAbsolutePath().normalize().toString());
            Instant modified = attrs.lastModifiedTime().toInstant();
            Map<String, Object> doc = new LinkedHashMap<>();
            doc.put("id", "feishu-" + token);
            doc.put("title", title);
            doc.put("content", Files.readString(file, StandardCharsets.UTF_8));
            doc.put("origin", "feishu");
            doc.put("externalId", token);
            doc.put("ownerName", Files.getOwner(file).getName());
            doc.put("syncedAt", now);
            doc.put("updatedAt", modified.toString());
            doc.put("createdAt", attrs.creationTime().toInstant().toString());
            next.add(doc);
            if (latest == null || modified.isAfter(latest)) latest = modified;
            if (titles.length() > 0) titles.append('\n');
            titles.append(title);
        }
        documents = next;
        revision++;
        save();
        state.put("title", folder.getFileName().toString());
        state.put("content", titles.toString());
        state.put("updatedAt", latest == null ? null : latest.toString());
        state.put("revision", revision);
        state.put("status", "synced");
        return state;
    }

    private Map<String, Object> errorState(Map<String, Object> state, String message) {
        state.put("revision", revision);
        state.put("status", "error");
        state.put("error", message);
        return state;
    }

    // ---------------------------------------------------------------- helpers

    private boolean isConfigured() {
        return !str(config.get("appId")).isBlank() && !str(config.get("appSecret")).isBlank();
    }

    private Path resolveFolder(String folderUrl) {
        if (folderUrl.startsWith("file:")) {
            try {
                return Paths.get(URI.create(folderUrl));
            } catch (RuntimeException e) {
                return null;
            }
        }
        String trimmed = folderUrl.replaceAll("[?#].*$", "").replaceAll("/+$", "");
        String segment = trimmed.substring(trimmed.lastIndexOf('/') + 1);
        Path folder = dataDir.resolve(segment).normalize();
        return segment.isEmpty() || !folder.startsWith(dataDir) || folder.equals(dataDir) ? null : folder;
    }

    private List<Map<String, Object>> sortedDocuments() {
        List<Map<String, Object>> out = new ArrayList<>(documents);
        out.sort(Comparator.comparing((Map<String, Object> d) -> Instant.parse(str(d.get("updatedAt")))).reversed());
        return out;
    }

    private static String mask(String secret) {
        if (secret.isEmpty()) return "";
        if (secret.length() <= 4) return "*".repeat(secret.length());
        return secret.substring(0, 2) + "*".repeat(secret.length() - 4) + secret.substring(secret.length() - 2);
    }

    private static String token(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 12);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String str(Object value) {
        return value instanceof String ? (String) value : "";
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", message);
        return out;
    }

    private static Object readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            try {
                return Json.parse(text);
            } catch (IllegalArgumentException e) {
                throw new BadRequest("invalid JSON: " + e.getMessage());
            }
        }
    }

    private static int notAllowed(HttpExchange ex) throws IOException {
        return send(ex, 405, error("method not allowed"));
    }

    private static int send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    @SuppressWarnings("unchecked")
    private void load() throws IOException {
        if (!Files.exists(stateFile)) return;
        Map<String, Object> state = (Map<String, Object>) Json.parse(Files.readString(stateFile, StandardCharsets.UTF_8));
        config = (Map<String, Object>) state.getOrDefault("config", new LinkedHashMap<>());
        documents = (List<Map<String, Object>>) state.getOrDefault("documents", new ArrayList<>());
        revision = ((Number) state.getOrDefault("revision", 0L)).longValue();
    }

    private void save() throws IOException {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("config", config);
        state.put("revision", revision);
        state.put("documents", documents);
        Path tmp = stateFile.resolveSibling("state.json.tmp");
        Files.writeString(tmp, Json.write(state), StandardCharsets.UTF_8);
        Files.move(tmp, stateFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    static class BadRequest extends IOException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** Minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> Long/Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object value = p.value();
            p.ws();
            if (p.i != text.length()) throw p.fail("trailing characters");
            return value;
        }

        private Object value() {
            if (i >= s.length()) throw fail("unexpected end");
            char c = s.charAt(i);
            switch (c) {
                case '{': {
                    i++;
                    Map<String, Object> map = new LinkedHashMap<>();
                    ws();
                    if (peek('}')) return map;
                    do {
                        ws();
                        String key = string();
                        ws();
                        expect(':');
                        ws();
                        map.put(key, value());
                        ws();
                    } while (peek(','));
                    expect('}');
                    return map;
                }
                case '[': {
                    i++;
                    List<Object> list = new ArrayList<>();
                    ws();
                    if (peek(']')) return list;
                    do {
                        ws();
                        list.add(value());
                        ws();
                    } while (peek(','));
                    expect(']');
                    return list;
                }
                case '"':
                    return string();
                default:
                    if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
                    if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
                    if (s.startsWith("null", i)) { i += 4; return null; }
                    // Any run of these characters is taken as a number. So +1 becomes a Double, 01
                    // becomes Long 1, and 1. and .5 parse, where standard JSON rejects all four.
                    int start = i;
                    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
                    String num = s.substring(start, i);
                    if (num.isEmpty()) throw fail("unexpected '" + c + "'");
                    try {
                        return num.matches("-?\\d+") ? (Object) Long.parseLong(num) : (Object) Double.parseDouble(num);
                    } catch (NumberFormatException e) {
                        throw fail("bad number " + num);
                    }
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw fail("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                // Raw control characters inside a string, such as a literal newline, are kept as
                // they are, where standard JSON requires them to be escaped.
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw fail("unterminated escape");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw fail("bad \\u escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    // An unknown escape such as \q gives the bare letter instead of failing as
                    // standard JSON does; \/ and \" give / and " as the standard expects.
                    default: b.append(e);
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw fail("expected '" + c + "'");
        }

        private IllegalArgumentException fail(String message) {
            return new IllegalArgumentException(message + " at " + i);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object value) {
            if (value == null) {
                b.append("null");
            } else if (value instanceof String) {
                b.append('"');
                for (char c : ((String) value).toCharArray()) {
                    switch (c) {
                        case '"': b.append("\\\""); break;
                        case '\\': b.append("\\\\"); break;
                        case '\n': b.append("\\n"); break;
                        case '\r': b.append("\\r"); break;
                        case '\t': b.append("\\t"); break;
                        default:
                            if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                            else b.append(c);
                    }
                }
                b.append('"');
            } else if (value instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (value instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object item : (List<?>) value) {
                    if (!first) b.append(',');
                    first = false;
                    write(b, item);
                }
                b.append(']');
            } else {
                b.append(value); // Boolean, Long, Integer, Double
            }
        }
    }
}
