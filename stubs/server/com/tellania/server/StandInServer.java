package com.tellania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend, which can't be had here: one in-memory HTTP server on
 * port 8080 of this machine that answers every path of the app's request classes under both
 * {@code /app_server/} and {@code /mmnet_server/} from one {@link Store}, plus the image upload
 * ({@code POST …/upload/file}, multipart: token, x:image_id, optional key, file) and the images
 * ({@code GET …/img/<image_id>.jpg}, query ignored). GET, form POST and multipart are all accepted;
 * query and form parameters are merged. The app's hosts reach it through {@code stubs/hosts}.
 *
 * Contract choices (see {@link Api} for each path):
 * - Announcements are approved at once (review 2), so they show in the feed; an edit keeps them approved.
 * - Enrolment closes when the places (count) are taken or the group is dissolved; it ends at end_time.
 * - Type filters (type, label, photoSpecial) are bitmasks: every selected bit must be set.
 * - Code 6 only when user_id names a stored user and user_token is sent and differs from its token.
 * - Image URLs carry a query ({@code …/img/<image_id>.jpg?id=<image_id>}), as the app's CDN thumbnail URLs
 *   do (ImageCache cuts its cache key at the last '?').
 * - A model card's URL is its first picture's URL with {@code &card=<id>}, so every save has a new URL.
 * - An announcement's chat group holds its publisher and the models invited (action/saveAction, enum_type_id 3).
 * - user/isChat allows two existing, different users, unless the receiver refuses chats (a test's switch).
 * - Reference data (places, types, business types, banners) is read from {@link Store#REFERENCE_FILE};
 *   a banner's user_type 0 shows to every viewer, another value only to viewers of that type.
 * Robolectric may load this class once per sandbox: start() in a second class loader asks the first
 * one to let go of the port ({@code /standin/release}), so the server always runs the store of the
 * latest caller of start().
 */
public final class StandInServer {
    public static final int PORT = 8080;
    private static final String HOST = "app.example";

    private static final Store STORE = new Store();
    private static final Api API = new Api(STORE);
    private static final String RELEASE = "/standin/release";
    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Binds port 8080 on the address the app's host resolves to (stubs/hosts: this machine) and
     * serves; does nothing when this class already serves.
     */
    public static synchronized void start() {
        for (int attempt = 0; server == null; attempt++) {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 64);
                s.createContext("/", StandInServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                // started from a daemon thread, so its dispatcher thread never keeps the JVM alive
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (BindException e) {
                if (attempt == 0) {
                    askToRelease();
                } else if (attempt > 50) {
                    throw new IllegalStateException("port " + PORT + " is taken", e);
                }
                sleep(100);
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Empties the store and reloads the reference data. */
    public static void reset() {
        STORE.reset();
    }

    public static Store store() {
        return STORE;
    }

    private static void askToRelease() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + RELEASE).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) {
            // not a stand-in (or already gone): the retries will tell
        }
    }

    private static synchronized void release() {
        if (server != null) {
            HttpServer s = server;
            server = null;
            new Thread(() -> s.stop(0)).start();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- one exchange ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.equals(RELEASE)) {
                send(ex, 200, "text/plain", new byte[0]);
                release();
                return;
            }
            String rest = path.startsWith("/app_server/") ? path.substring(12)
                    : path.startsWith("/mmnet_server/") ? path.substring(14) : null;
            if (rest != null && rest.startsWith("img/")) {
                byte[] image = STORE.image(rest.substring(4).replaceFirst("\\.jpg$", ""));
                send(ex, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
                return;
            }
            if (rest == null || !(rest.equals("upload/file") || API.knows(rest))) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.startsWith("multipart/") && boundary.find()) {
                parseMultipart(body, boundary.group(1).trim(), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject answer = rest.equals("upload/file") ? upload(params, files)
                    : API.call(rest, params, ex.getRequestHeaders().getFirst("user_id"));
            send(ex, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Keeps the uploaded bytes under their image id; the client reads payload.extra.image_url. */
    private static JSONObject upload(Map<String, String> params, Map<String, byte[]> files) {
        String imageId = params.getOrDefault("x:image_id", "");
        byte[] file = files.get("file");
        JSONObject payload;
        synchronized (STORE) {
            if (!STORE.uploadTokens.contains(params.getOrDefault("token", ""))) {
                payload = Shapes.envelope(1, "The upload token is not valid.", null);
            } else if (!STORE.issuedImages.contains(imageId)) {
                payload = Shapes.envelope(1, "The image id was not handed out.", null);
            } else if (file == null || file.length == 0) {
                payload = Shapes.envelope(1, "No file was sent.", null);
            } else {
                STORE.images.put(imageId, file);
                String key = params.getOrDefault("key", "");
                payload = Shapes.envelope(0, "", Shapes.obj("image_url", Shapes.imageUrl(imageId), "image_id", imageId,
                        "image_key", key.isEmpty() ? "img_" + imageId : key));
            }
        }
        return Shapes.obj("payload", payload);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Form encoding (space as '+'); later values of a key win. */
    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) {
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * multipart/form-data: text parts into params, file parts into files. The app's client adds an
     * extra CRLF before the closing boundary, which is not part of the last file's data.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            if (endsWithCrlf(body, start + 2)) {
                start += 2;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int end = endsWithCrlf(body, next) ? next - 2 : next;
                boolean last = next + delimiter.length + 1 < body.length
                        && body[next + delimiter.length] == '-' && body[next + delimiter.length + 1] == '-';
                Matcher name = PART_NAME.matcher(headers);
                if (!name.find()) {
                    pos = next;
                    continue;
                }
                if (FILE_NAME.matcher(headers).find()) {
                    if (last && end - 2 >= headerEnd + 4 && endsWithCrlf(body, end)) {
                        end -= 2;
                    }
                    files.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end)));
                } else {
                    params.put(name.group(1), new String(body, headerEnd + 4, Math.max(0, end - headerEnd - 4),
                            StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    /** True when the two bytes before index are CR LF. */
    private static boolean endsWithCrlf(byte[] b, int index) {
        return index >= 2 && index <= b.length && b[index - 2] == '\r' && b[index - 1] == '\n';
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
