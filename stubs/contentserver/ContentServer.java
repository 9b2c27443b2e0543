// Stand-in for the app's content server (its backend can't be had here): a small HTTP server on
// 127.0.0.1 that answers every path the loaders call from its own data file (content.json beside
// this file), computing each answer from the data: albums by id, tag or language, faces by
// album, page and language, the more-apps list, and the files the data links to (solid PNG
// thumbnails and previews, .bin files); an unknown album or language gives 404. It can write
// the remote config settings file that points the app at it.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ContentServer implements AutoCloseable {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "contentserver", "content.json");
    private static final String API = "/apianime/com.ralrenia.miband5/";

    private final HttpServer http;
    private final JsonObject data;
    private final String base;

    public ContentServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "content-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String baseUrl() {
        return base;
    }

    /** The remote config values that point the app at this server, then the data's own. */
    public Map<String, String> remoteConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("api_server_com_ralrenia_miband5", base);
        config.put("key_pri_com_ralrenia_miband5", data.get("key").getAsString());
        config.put("json_data_app_v1", base);
        config.put("api_server_tag_com_ralrenia_miband5", base + "tag/");
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("config").entrySet()) {
            config.put(entry.getKey(), entry.getValue().getAsString());
        }
        return config;
    }

    public Path writeRemoteConfig(Path file) throws IOException {
        Properties settings = new Properties();
        settings.putAll(remoteConfig());
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            settings.store(writer, "remote config of the content server at " + base);
        }
        return file;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] parts = path.substring(1).split("/");
            if (path.startsWith(API) && parts.length >= 4
                    && parts[2].equals(data.get("key").getAsString())) {
                answerApi(exchange, parts, query);
            } else if (path.equals("/json_data_app.json")) {
                sendJson(exchange, apps());
            } else if (parts.length == 2 && parts[0].equals("files")) {
                answerFile(exchange, parts[1], null);
            } else if (parts.length >= 5 && parts[0].equals("tag") && parts[parts.length - 2].equals("All")) {
                answerFile(exchange, parts[parts.length - 1], parts[parts.length - 3]);
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answerApi(HttpExchange exchange, String[] parts, Map<String, String> query)
            throws IOException {
        String call = parts[3];
        String id = parts.length > 4 ? parts[4] : "";
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int pageSize = data.get("page_size").getAsInt();
        switch (call) {
            case "home_v4": {
                JsonObject result = new JsonObject();
                result.add("items", faces(null, "index_id", true));
                sendJson(exchange, result);
                return;
            }
            case "trending":
                sendJson(exchange, page(faces(null, "count_view", true), page, pageSize, -1));
                return;
            case "all_album":
                sendJson(exchange, albums(null));
                return;
            case "album_of_language": {
                JsonArray albums = albums(id);
                if (albums.size() == 0) {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendJson(exchange, albums);
                }
                return;
            }
            case "album":
            case "tag_album": {
                JsonObject album = find("albums", "id_album", id);
                if (album == null) {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                boolean languageAlbum = album.get("tag").getAsString().startsWith("_");
                JsonObject result = new JsonObject();
                result.add("photos", languageAlbum != call.equals("tag_album")
                        ? new JsonArray() : page(faces(id, "index_id", false), page, pageSize, page));
                result.addProperty("page_size", pageSize);
                sendJson(exchange, result);
                return;
            }
            case "album_image_of_album": {
                JsonArray variants = new JsonArray();
                JsonObject face = find("images", "id_image", id);
                if (face != null) {
                    for (JsonElement language : face.getAsJsonArray("languages")) {
                        JsonObject variant = new JsonObject();
                        variant.addProperty("id_album", id + language.getAsString());
                        variant.addProperty("title", language.getAsString());
                        variant.addProperty("description", language.getAsString());
                        variant.addProperty("tag", language.getAsString());
                        variants.add(variant);
                    }
                }
                sendJson(exchange, variants);
                return;
            }
            default:
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The more-apps list, each app with its icon's link. */
    private JsonArray apps() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject().deepCopy();
            app.remove("color");
            app.addProperty("link_image", base + "files/" + app.get("package_android").getAsString() + ".png");
            result.add(app);
        }
        return result;
    }

    /** Visible albums; with a language key, only that language's albums, else the plain ones. */
    private JsonArray albums(String language) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("albums")) {
            JsonObject album = element.getAsJsonObject().deepCopy();
            String tag = album.get("tag").getAsString();
            if (album.get("is_hide").getAsInt() != 0
                    || (language == null ? tag.startsWith("_") : !tag.equals(language))) {
                continue;
            }
            album.addProperty("total_img", faces(album.get("id_album").getAsString(), "index_id", false).size());
            album.addProperty("link_thumb", base + "files/" + album.get("id_album").getAsString() + ".png");
            result.add(album);
        }
        return result;
    }

    /** The faces of one album (or all), with their links, sorted by a number field. */
    private JsonArray faces(String albumId, String sortField, boolean descending) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("images")) {
            JsonObject face = element.getAsJsonObject();
            if (albumId == null || face.get("id_album").getAsString().equals(albumId)) {
                JsonObject copy = face.deepCopy();
                copy.remove("languages");
                copy.remove("color");
                copy.addProperty("link_thumb", base + "files/" + face.get("id_image").getAsString() + ".png");
                copy.addProperty("link_bin", base + "files/" + face.get("id_image").getAsString() + ".bin");
                list.add(copy);
            }
        }
        Comparator<JsonObject> order = Comparator.comparingInt(face -> face.get(sortField).getAsInt());
        list.sort(descending ? order.reversed() : order);
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    private static JsonArray page(JsonArray all, int page, int pageSize, int pageIndex) {
        JsonArray result = new JsonArray();
        for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++) {
            JsonObject face = all.get(i).getAsJsonObject();
            if (pageIndex >= 0) {
                face.addProperty("index_page", pageIndex);
            }
            result.add(face);
        }
        return result;
    }

    /** A thumbnail or preview (a solid PNG in the item's colour) or a face's .bin file. */
    private void answerFile(HttpExchange exchange, String name, String language) throws IOException {
        int dot = name.lastIndexOf('.');
        String id = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        JsonObject item = find("images", "id_image", id);
        if (item == null && language == null) {
            item = find("albums", "id_album", id);
        }
        if (item == null && language == null && extension.equals("png")) {
            item = find("apps", "package_android", id);
        }
        boolean known = item != null && (language == null || (item.has("languages")
                && item.getAsJsonArray("languages").contains(new com.google.gson.JsonPrimitive(language))));
        if (!known) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else if (extension.equals("bin")) {
            String body = "MIBAND5 WATCHFACE " + id + " " + item.get("title").getAsString()
                    + (language == null ? "" : " " + language) + "\n";
            send(exchange, 200, "application/octet-stream", body.getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", solidPng(Color.decode(item.get("color").getAsString())));
        }
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private void sendJson(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a body, or the part a Range header asks for; a HEAD request gets the headers only. */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (code == 200 && range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            body = java.util.Arrays.copyOfRange(body, from, to + 1);
            code = 206;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the server on a free port (or args[0]) and writes the settings file (args[1]). */
    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, DEFAULT_DATA);
        Path settings = Paths.get(args.length > 1 ? args[1] : "target/remote-config.properties");
        server.writeRemoteConfig(settings);
        System.out.println("Content server at " + server.baseUrl() + " ; remote config settings in " + settings);
        Thread.currentThread().join();
    }
}
