// Stand-in for the app's music server (the real one is not part of this project). It answers the
// app's POST requests at /api from its own data file (stubs/server/data/data.json) and serves the
// pictures and sound files of that data at /media/<name>. JDK only, so it runs as
// `java stubs/server/MusicServer.java <port>` from the project folder, or in-process from tests
// with MusicServer.start(0).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MusicServer {
    private static final int PAGE_SIZE = 10;
    // Keys that only link the data together; the app's models don't have them.
    private static final List<String> LINK_KEYS = Arrays.asList("artist_id", "album_id", "category_id",
            "country_id", "trending", "added", "genre_ids", "song_ids");

    private final HttpServer http;
    private final File mediaDir;
    private final Map<String, Object> data;

    private MusicServer(int port, File dataDir) throws IOException {
        mediaDir = new File(dataDir, "media");
        data = asMap(new JsonReader(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()),
                StandardCharsets.UTF_8)).readValue());
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/api", this::handleApi);
        http.createContext("/media/", this::handleMedia);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with the data in stubs/server/data. */
    public static MusicServer start(int port) throws IOException {
        return new MusicServer(port, new File(System.getProperty("music.data", "stubs/server/data")));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MusicServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Music server stand-in: http://localhost:" + server.getPort() + "/api");
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            Map<String, Object> answer;
            if ("POST".equals(exchange.getRequestMethod())) {
                answer = respond(readForm(exchange));
            } else {
                answer = reply("0", "0", "Send the request as a POST form.");
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort());
            byte[] body = JsonWriter.write(withMediaBase(answer, base)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            File file = new File(mediaDir, name);
            if (!name.matches("[A-Za-z0-9_.-]+") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                    : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } finally {
            exchange.close();
        }
    }

    /** Reads an x-www-form-urlencoded body (the only kind the app sends: no request carries a file). */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private Map<String, Object> respond(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        int page = 0;
        try {
            page = Integer.parseInt(form.getOrDefault("page", "0").trim());
        } catch (NumberFormatException ignored) {
        }
        Map<String, Object> user = find(list("users"), form.get("user_id"));
        if (user != null && Boolean.TRUE.equals(user.get("blocked"))) {
            return reply("1", "-1", text(user, "blocked_message"));
        }
        switch (form.getOrDefault("action", "")) {
            case "app_details":
                return appDetails();
            case "user_login":
                return login(form);
            case "home":
                return home();
            case "artist_list":
            case "search_artist":
                return page(search(list("artists"), "name", form.get("search")), page);
            case "artist_album_list":
                return page(where(list("albums"), "artist_id", id), page);
            case "artist_by_genre":
                return page(where(list("artists"), "genre_ids", id), page);
            case "albums":
                return page(list("albums"), page);
            case "genres_list":
                return page(list("genres"), page);
            case "cat_list":
                return page(list("categories"), page);
            case "country_list":
                return page(list("countries"), page);
            case "playlist":
                return page(list("playlists"), page);
            case "more_app_list":
                return page(list("apps"), page);
            case "all_songs":
                return page(list("songs"), page);
            case "latest":
                List<Map<String, Object>> latest = new ArrayList<>(list("songs"));
                latest.sort((a, b) -> text(b, "added").compareTo(text(a, "added")));
                return page(latest, page);
            case "trending":
                return page(where(list("songs"), "trending", "true"), page);
            case "search":
                return page(search(list("songs"), "title", form.get("search")), page);
            case "get_favourite_post":
                return page(user == null ? new ArrayList<>() : songs(user.get("favourites")), page);
            case "song_by_cat":
                return page(songsBy(form.getOrDefault("type", ""), id), page);
            case "suggestion":
                if (form.getOrDefault("message", "").trim().isEmpty()) {
                    return reply("1", "0", "Please write your suggestion.");
                }
                return reply("1", "1", "Thank you for your suggestion.");
            default:
                return reply("0", "0", "Unknown action.");
        }
    }

    /** Version and ad settings; an app-level "blocked" flag refuses access, a "status_message" is shown as is. */
    private Map<String, Object> appDetails() {
        Map<String, Object> app = asMap(data.get("app"));
        if (Boolean.TRUE.equals(app.get("blocked"))) {
            return reply("1", "-1", text(app, "blocked_message"));
        }
        if (!text(app, "status_message").isEmpty()) {
            return reply("1", "-2", text(app, "status_message"));
        }
        Map<String, Object> answer = reply("1", "1", "");
        for (Map.Entry<String, Object> entry : app.entrySet()) {
            if (!Arrays.asList("blocked", "blocked_message", "status_message").contains(entry.getKey())) {
                answer.put(entry.getKey(), entry.getValue());
            }
        }
        return answer;
    }

    /** "normal" logins are checked by email and password, facebook/google logins by auth_id and type. */
    private Map<String, Object> login(Map<String, String> form) {
        String type = form.getOrDefault("type", "").trim();
        boolean normal = type.isEmpty() || type.equals("normal");
        for (Map<String, Object> user : list("users")) {
            boolean match = normal
                    ? !text(user, "password").isEmpty() && text(user, "email").equalsIgnoreCase(form.getOrDefault("email", "").trim())
                            && text(user, "password").equals(form.get("password"))
                    : text(user, "type").equals(type) && !text(user, "auth_id").isEmpty()
                            && text(user, "auth_id").equals(form.get("auth_id"));
            if (match) {
                if (Boolean.TRUE.equals(user.get("blocked"))) {
                    return reply("1", "-1", text(user, "blocked_message"));
                }
                Map<String, Object> answer = reply("1", "1", "Login successful.");
                answer.put("user_id", user.get("id"));
                answer.put("user_name", user.get("name"));
                answer.put("email", user.get("email"));
                return answer;
            }
        }
        return reply("1", "0", normal ? "Email or password is wrong." : "No account found for this sign-in.");
    }

    private Map<String, Object> home() {
        Map<String, Object> answer = reply("1", "1", "");
        List<Object> banners = items(list("banners"));
        for (int i = 0; i < banners.size(); i++) {
            asMap(banners.get(i)).put("songs", items(songs(list("banners").get(i).get("song_ids"))));
        }
        answer.put("banners", banners);
        answer.put("albums", items(first(list("albums"))));
        answer.put("artists", items(first(list("artists"))));
        answer.put("playlists", items(first(list("playlists"))));
        answer.put("songs", items(first(where(list("songs"), "trending", "true"))));
        answer.put("countries", items(first(list("countries"))));
        answer.put("categories", items(first(list("genres"))));
        answer.put("apps", items(first(list("apps"))));
        return answer;
    }

    /** Songs of a category, artist, album, country or playlist; the type may be a plural or a title. */
    private List<Map<String, Object>> songsBy(String type, String id) {
        String kind = type.trim().toLowerCase(Locale.ROOT);
        if (kind.startsWith("cat")) {
            return where(list("songs"), "category_id", id);
        } else if (kind.startsWith("artist")) {
            return where(list("songs"), "artist_id", id);
        } else if (kind.startsWith("album")) {
            return where(list("songs"), "album_id", id);
        } else if (kind.startsWith("countr")) {
            return where(list("songs"), "country_id", id);
        } else if (kind.startsWith("playlist")) {
            Map<String, Object> playlist = find(list("playlists"), id);
            return playlist == null ? new ArrayList<>() : songs(playlist.get("song_ids"));
        }
        return new ArrayList<>();
    }

    /** Page numbers start at 1 and hold PAGE_SIZE items; page 0 means not paged (all items). */
    private Map<String, Object> page(List<Map<String, Object>> all, int page) {
        int from = page <= 0 ? 0 : Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = page <= 0 ? all.size() : Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> answer = reply("1", "1", "");
        answer.put("total", all.size());
        answer.put("items", items(all.subList(from, to)));
        return answer;
    }

    private static Map<String, Object> reply(String status, String code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("code", code);
        answer.put("message", message);
        return answer;
    }

    /** The items as the app sees them: without the link keys. */
    private List<Object> items(List<Map<String, Object>> list) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> item : list) {
            Map<String, Object> view = new LinkedHashMap<>(item);
            view.keySet().removeAll(LINK_KEYS);
            items.add(view);
        }
        return items;
    }

    private List<Map<String, Object>> songs(Object ids) {
        List<Map<String, Object>> songs = new ArrayList<>();
        for (Object songId : (List<?>) ids) {
            Map<String, Object> song = find(list("songs"), String.valueOf(songId));
            if (song != null) {
                songs.add(song);
            }
        }
        return songs;
    }

    /** Items whose key holds the value, or (for a list such as genre_ids) contains it. */
    private static List<Map<String, Object>> where(List<Map<String, Object>> list, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : list) {
            Object v = item.get(key);
            if (v instanceof List ? ((List<?>) v).contains(value) : String.valueOf(v).equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    /** Case-insensitive match of the words in the query ("%20" stands for a space) within the key. */
    private static List<Map<String, Object>> search(List<Map<String, Object>> list, String key, String query) {
        String q = query == null ? "" : query.replace("%20", " ").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : list) {
            if (text(item, key).toLowerCase(Locale.ROOT).contains(q)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> item : list) {
            if (text(item, "id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> first(List<Map<String, Object>> list) {
        return list.subList(0, Math.min(PAGE_SIZE, list.size()));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        Object list = data.get(name);
        return list == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) list;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The data names its files "/media/..."; the app needs them as absolute addresses on this server. */
    private static Object withMediaBase(Object value, String base) {
        if (value instanceof String && ((String) value).startsWith("/media/")) {
            return base + value;
        } else if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : asMap(value).entrySet()) {
                copy.put(entry.getKey(), withMediaBase(entry.getValue(), base));
            }
            return copy;
        } else if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(withMediaBase(item, base));
            }
            return copy;
        }
        return value;
    }

    /** Just enough of a JSON reader for the data file: objects, arrays, strings, numbers, booleans, null. */
    private static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object readValue() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    String key = readString();
                    expect(':');
                    map.put(key, readValue());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    list.add(readValue());
                    if (next() == ',') {
                        i++;
                    }
                }
                i++;
                return list;
            } else if (c == '"') {
                return readString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
            }
        }

        private String readString() {
            skipSpace();
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: out.append(c);
                    }
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private char next() {
            skipSpace();
            return s.charAt(i);
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("data.json: expected '" + c + "' at " + i);
            }
            i++;
        }

        private void skipSpace() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }

    private static class JsonWriter {
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value instanceof Map) {
                out.append('{');
                String comma = "";
                for (Map.Entry<String, Object> entry : asMap(value).entrySet()) {
                    out.append(comma);
                    write(entry.getKey(), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    comma = ",";
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                String comma = "";
                for (Object item : (List<?>) value) {
                    out.append(comma);
                    write(item, out);
                    comma = ",";
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c == '\n') {
                        out.append("\\n");
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }
}
