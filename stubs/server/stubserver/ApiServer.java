/*
 * Replacement for the app's outside servers, which can't be reached here: the API server (category
 * index, a category's stations, search), the image hosts and the station streams. Everything is
 * computed from data.json beside this file: station counts and search results are counted, not
 * stored; images are solid squares; streams are MP3 frames of silence made in code, sent live with
 * ICY metadata (the station's "title" as StreamTitle) when asked for it, and as .m3u, .pls and HLS
 * playlists pointing at them. Serves HTTPS on 127.0.0.1:443 with the key store that
 * build/Prepare.java makes; the test JVM reaches it through the hosts file and trust store set in
 * pom.xml.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {

    static final int META_INTERVAL = 8192;
    static final int FRAME_SIZE = 417; // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, no padding
    static final int FRAMES = 380; // about ten seconds
    private static HttpsServer server;
    private static JsonObject data;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try (FileReader reader = new FileReader(System.getProperty("stub.data"))) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServing) {
            return; // another test sandbox of this JVM started it
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.endsWith("/services/api.php")) {
                api(exchange, query == null ? "" : query);
            } else if (path.endsWith(".png")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("/stream/")) {
                stream(exchange, station(path));
            } else if ((path.endsWith(".m3u") || path.endsWith(".pls")) && station(path) == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (path.endsWith(".m3u")) {
                send(exchange, 200, "audio/x-mpegurl", ("#EXTM3U\n#EXTINF:-1," + name(path) + "\n" + streamUrl(path) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".pls")) {
                send(exchange, 200, "audio/x-scpls", ("[playlist]\nNumberOfEntries=1\nFile1=" + streamUrl(path) + "\nTitle1=" + name(path) + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".m3u8")) {
                StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (int i = 0; i < 2; i++) {
                    playlist.append("#EXTINF:5.0,\nsegment").append(i).append(".mp3\n");
                }
                send(exchange, 200, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".mp3")) {
                send(exchange, 200, "audio/mpeg", silence(FRAMES / 2));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private static void api(HttpExchange exchange, String query) throws IOException {
        String categoryId = param(query, "category_id");
        String search = param(query, "search");
        JsonElement answer;
        if (query.startsWith("get_category_index")) {
            JsonArray categories = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("categories")) {
                JsonObject category = c.getAsJsonObject().deepCopy();
                int count = 0;
                for (JsonElement s : data.getAsJsonArray("stations")) {
                    count += s.getAsJsonObject().get("cid").equals(category.get("cid")) ? 1 : 0;
                }
                category.addProperty("radio_count", String.valueOf(count));
                categories.add(category);
            }
            answer = categories;
        } else if (categoryId != null || search != null) {
            JsonArray stations = new JsonArray();
            for (JsonElement s : data.getAsJsonArray("stations")) {
                JsonObject station = s.getAsJsonObject();
                boolean match = categoryId != null ? station.get("cid").getAsString().equals(categoryId)
                        : station.get("radio_name").getAsString().toLowerCase().contains(search.toLowerCase());
                if (match) {
                    JsonObject item = station.deepCopy();
                    item.addProperty("category_name", categoryName(station.get("cid")));
                    stations.add(item);
                }
            }
            answer = new JsonObject();
            ((JsonObject) answer).add("YourRadioApp", stations);
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A live-style (chunked) MP3 stream; with "Icy-MetaData: 1" a metadata block every META_INTERVAL bytes. */
    private static void stream(HttpExchange exchange, JsonObject station) throws IOException {
        if (station == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().add("icy-name", station.get("radio_name").getAsString());
        if (icy) {
            exchange.getResponseHeaders().add("icy-metaint", String.valueOf(META_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        byte[] audio = silence(FRAMES);
        OutputStream out = exchange.getResponseBody();
        boolean titleSent = false;
        for (int pos = 0; pos < audio.length; pos += META_INTERVAL) {
            int length = Math.min(META_INTERVAL, audio.length - pos);
            out.write(audio, pos, length);
            if (icy && length == META_INTERVAL) {
                byte[] text = titleSent ? new byte[0]
                        : ("StreamTitle='" + station.get("title").getAsString() + "';").getBytes(StandardCharsets.UTF_8);
                byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                block[0] = (byte) ((text.length + 15) / 16);
                System.arraycopy(text, 0, block, 1, text.length);
                out.write(block);
                titleSent = true;
            }
        }
        out.close();
    }

    static byte[] silence(int frames) {
        byte[] audio = new byte[frames * FRAME_SIZE];
        for (int i = 0; i < audio.length; i += FRAME_SIZE) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xFB;
            audio[i + 2] = (byte) 0x90;
            audio[i + 3] = (byte) 0x64;
        }
        return audio;
    }

    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The station whose radio_id is the file name of path, without its extension. */
    private static JsonObject station(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1).split("\\.")[0];
        for (JsonElement s : data.getAsJsonArray("stations")) {
            if (s.getAsJsonObject().get("radio_id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static String streamUrl(String path) {
        return "https://media.example/stream/" + station(path).get("radio_id").getAsString();
    }

    private static String name(String path) {
        return station(path).get("radio_name").getAsString();
    }

    private static String categoryName(JsonElement cid) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("cid").equals(cid)) {
                return c.getAsJsonObject().get("category_name").getAsString();
            }
        }
        return "";
    }

    private static String param(String query, String key) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return URLDecoder.decode(pair.substring(key.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
