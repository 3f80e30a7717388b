/*
 * Stand-in for the app's backend: the forum/user API and the video catalogue API that ServerApi
 * calls, the image storage KS3Utility uploads to (instead of Kingsoft KS3) and the media host of
 * thumbnails and videos. JDK only, one file, bound to 127.0.0.1.
 * Alone: java stubs/server/java/com/dalvator/standin/StandInServer.java
 *        (-Dstandin.port=8765 -Dstandin.data=stubs/server/data); tests call start(port, dataDir).
 * Forums, playlists, videos and seed users/posts come from <data>/data.tsv, files from <data>/media;
 * users, posts, replies and uploaded images are kept in memory only.
 */
package com.dalvator.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StandInServer {
    /** Same placeholder salt as ServerApi.buildUpRequest. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Only one range is accepted, as bytes=a-b or bytes=a-. A suffix range such as bytes=-500, or
     * a list of ranges, is allowed by HTTP but does not match here and is answered 416.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,15})-(\\d{0,15})");
    private static final Pattern FILE_NAME = Pattern.compile("\\w[\\w.-]*");
    private static final Pattern EXTENSION = Pattern.compile("\\.[A-Za-z0-9]{1,5}$");
    /**
     * The endpoints and the params their ServerApi method always puts into the signed map. A null
     * value is signed as "null" but not sent, so an absent one of these is signed as "null" here.
     * editUserInfo leaves null fields out before signing, so it has only the shared ones.
     */
    private static final Map<String, String[]> ENDPOINTS = new HashMap<>();

    static {
        String[] list = {"/getAllForum", "", "/getPostByFid", "fid offset limit", "/getPostById", "pid",
                "/createPost", "token fid title content images", "/createReply", "token pid content images",
                "/deletePost", "pid token", "/deleteReply", "pid token",
                "/socialIdLoginSetBaseUserInfo", "socialId socialType name avatar", "/editUserInfo", "",
                "/getplaylist", "type appId offset limit", "/getsonglistbyplaylistid", "playListId offset limit"};
        for (int i = 0; i < list.length; i += 2) {
            ENDPOINTS.put(list[i], ("os version uuid channel " + list[i + 1]).trim().split(" "));
        }
    }

    /** Newest first; ids break ties. */
    private static final Comparator<Map<String, Object>> NEWEST = Comparator
            .<Map<String, Object>>comparingLong(m -> (Long) m.get("createdat"))
            .thenComparingLong(m -> (Long) m.get("id")).reversed();

    private final HttpServer server;
    private final ExecutorService pool;
    private final String base;
    private final Path media;
    private final List<Map<String, Object>> forums = new ArrayList<>();
    private final List<Map<String, Object>> playlists = new ArrayList<>();
    private final Map<Object, List<Map<String, Object>>> videos = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final List<Map<String, Object>> replies = new ArrayList<>();
    /** uid -> userinfo as the app parses it (no token in it). */
    private final Map<Object, Map<String, Object>> users = new HashMap<>();
    private final Map<String, Object> uidBySocial = new HashMap<>();
    private final Map<String, Object> uidByToken = new HashMap<>();
    private final Map<Object, String> tokenByUid = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicLong nextImage = new AtomicLong(1);
    private long nextUser = 1, nextPost = 1, nextReply = 1;

    /** Binds 127.0.0.1:port (0 picks a free port), loads dataDir/data.tsv and starts serving. */
    public static StandInServer start(int port, Path dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(Integer.parseInt(System.getProperty("standin.port", "8765")),
                Paths.get(System.getProperty("standin.data", "stubs/server/data")));
        System.out.println("stand-in server on " + s.base);
    }

    private StandInServer(int port, Path dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + port();
        media = dataDir.resolve("media");
        try {
            load(dataDir.resolve("data.tsv"));
        } catch (IOException | RuntimeException e) {
            server.start(); // only a started server releases its socket on stop
            server.stop(0);
            throw e;
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** data.tsv: tab-separated records, columns as its header comment lists. */
    private void load(Path file) throws IOException {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\t", -1);
            Long id = Long.valueOf(c[1]);
            switch (c[0]) {
                case "forum":
                    forums.add(obj("id", id, "name", c[2]));
                    break;
                case "playlist":
                    playlists.add(obj("id", id, "song_list_name", c[5], "app_id", 1L, "song_count", 0L,
                            "song_list_type", Long.valueOf(c[2]), "song_list_image", mediaUrl(c[4]),
                            "song_list_fm_image", "", "song_list_dian_image", "", "song_list_image_suffix", "",
                            "song_list_status", Long.valueOf(c[3]), "weight", 0L));
                    videos.put(id, new ArrayList<>());
                    break;
                case "video":
                    Map<String, Object> list = find(playlists, Long.valueOf(c[2]));
                    List<Map<String, Object>> songs = videos.get(list.get("id"));
                    songs.add(obj("id", id, "song_name", c[5], "song_type", 1L, "song_status", 1L,
                            "song_play_count", 0L, "song_age_type", 0L, "song_copy_right_type", 0L,
                            "song_image", mediaUrl(c[4]), "song_image_suffix", "", "song_url", mediaUrl(c[3]),
                            "song_lyrics_url", "", "copyright_name", "", "singer", ""));
                    list.put("song_count", (long) songs.size());
                    break;
                case "user":
                    Map<String, Object> user = newUser(id, c[2] + ":" + c[3], c[8], mediaUrl(c[4]));
                    user.putAll(obj("location", c[9], "intro", c[10], "skitype", Long.valueOf(c[5]),
                            "skilevel", Long.valueOf(c[6]), "skipreference", Long.valueOf(c[7])));
                    break;
                case "post":
                    posts.add(obj("id", id, "fid", Long.valueOf(c[2]), "uid", Long.valueOf(c[3]), "title", c[6],
                            "content", c[7], "images", "", "top", Long.valueOf(c[5]), "commentnum", 0L,
                            "createdat", now - Long.parseLong(c[4]) * 60000));
                    nextPost = Math.max(nextPost, id + 1);
                    break;
                default:
                    throw new IOException("bad line in " + file + ": " + line);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/") && FILE_NAME.matcher(path.substring(7)).matches()
                    && Files.isRegularFile(media.resolve(path.substring(7)))) {
                sendRange(ex, Files.readAllBytes(media.resolve(path.substring(7))), path);
            } else if (path.startsWith("/images/") && ex.getRequestMethod().equals("POST")) {
                byte[] data = ex.getRequestBody().readAllBytes();
                Matcher ext = EXTENSION.matcher(path);
                // Each upload is stored under a counter value plus the path's extension in lower
                // case, or .jpg if the path has none. So a POST to /images/Photo.PNG is stored and
                // served back as, for example, 1.png, and the name in the request path is not
                // kept.
                String name = nextImage.getAndIncrement() + (ext.find() ? ext.group().toLowerCase() : ".jpg");
                images.put(name, data);
                send(ex, 200, "text/plain; charset=utf-8", (base + "/images/" + name).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                sendRange(ex, images.get(path.substring(8)), path);
            } else if (ENDPOINTS.containsKey(path)) {
                Map<String, String> params = form(ex.getRequestURI().getRawQuery());
                params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(ex, 200, JSON, api(path, params));
            } else {
                throw new Fail(404, "not found: " + path);
            }
        } catch (RuntimeException e) {
            int code = e instanceof Fail ? ((Fail) e).code : e instanceof NumberFormatException ? 400 : 500;
            if (code == 500) {
                e.printStackTrace();
            }
            send(ex, code, JSON, json(obj("code", (long) code, "msg", String.valueOf(e.getMessage()))));
        } catch (IOException e) {
            // the client hung up (e.g. HttpDownloadTool reads only the length of a GET)
        } finally {
            ex.close();
        }
    }

    /**
     * Every API call runs under this object's lock, so the in-memory lists, maps and id counters
     * change one request at a time. Media and image transfers in handle run outside the lock.
     */
    private synchronized byte[] api(String path, Map<String, String> p) {
        checkSign(path, p);
        Object record;
        switch (path) {
            case "/getAllForum":
                record = obj("forums", forums);
                break;
            case "/getPostByFid": {
                Object fid = find(forums, num(p, "fid")).get("id");
                record = obj("postdata", page(posts.stream().filter(x -> x.get("fid").equals(fid)).sorted(NEWEST), p)
                        .stream().map(x -> obj("post", x, "userinfo", users.get(x.get("uid")))).collect(Collectors.toList()));
                break;
            }
            case "/getPostById": {
                Map<String, Object> post = find(posts, num(p, "pid"));
                record = obj("post", post, "postuserinfo", users.get(post.get("uid")), "replydata", replies.stream()
                        .filter(r -> r.get("pid").equals(post.get("id")))
                        .map(r -> obj("reply", r, "replyuserinfo", users.get(r.get("uid")))).collect(Collectors.toList()));
                break;
            }
            case "/createPost": {
                Map<String, Object> user = user(p);
                Object fid = find(forums, num(p, "fid")).get("id");
                Map<String, Object> post = obj("id", nextPost++, "fid", fid, "uid", user.get("uid"),
                        "title", p.getOrDefault("title", ""), "content", p.get("content"), "images", p.getOrDefault("images", ""),
                        "top", 0L, "commentnum", 0L, "createdat", System.currentTimeMillis());
                posts.add(post);
                record = obj("post", post);
                break;
            }
            case "/createReply": {
                Map<String, Object> user = user(p);
                Map<String, Object> post = find(posts, num(p, "pid"));
                Map<String, Object> reply = obj("id", nextReply++, "pid", post.get("id"), "uid", user.get("uid"),
                        "content", p.get("content"), "images", p.getOrDefault("images", ""), "createdat", System.currentTimeMillis());
                replies.add(reply);
                post.put("commentnum", (Long) post.get("commentnum") + 1);
                record = obj("reply", reply);
                break;
            }
            case "/deletePost": {
                Map<String, Object> post = find(posts, num(p, "pid"));
                checkOwner(p, post);
                posts.remove(post);
                replies.removeIf(r -> r.get("pid").equals(post.get("id")));
                record = obj();
                break;
            }
            case "/deleteReply": {
                // pid is the reply's id here
                Map<String, Object> reply = find(replies, num(p, "pid"));
                checkOwner(p, reply);
                replies.remove(reply);
                Map<String, Object> post = find(posts, (Long) reply.get("pid"));
                post.put("commentnum", (Long) post.get("commentnum") - 1);
                record = obj();
                break;
            }
            case "/socialIdLoginSetBaseUserInfo": {
                String socialId = p.get("socialId");
                if (socialId == null || socialId.isEmpty()) {
                    throw new Fail(400, "no socialId");
                }
                String social = num(p, "socialType") + ":" + socialId;
                String action = "login";
                if (!uidBySocial.containsKey(social)) {
                    newUser(nextUser, social, p.getOrDefault("name", ""), p.getOrDefault("avatar", ""));
                    action = "register";
                }
                Object uid = uidBySocial.get(social);
                record = obj("action", action, "user", obj("uid", uid, "token", tokenByUid.get(uid)),
                        "userinfo", users.get(uid));
                break;
            }
            case "/editUserInfo": {
                Map<String, Object> user = user(p);
                Map<String, Object> change = new HashMap<>();
                for (String k : new String[]{"skitype", "skilevel", "skipreference"}) {
                    if (p.containsKey(k)) {
                        change.put(k, num(p, k));
                    }
                }
                for (String k : new String[]{"name", "avatar", "background", "intro", "location"}) {
                    if (p.containsKey(k)) {
                        change.put(k, p.get(k));
                    }
                }
                user.putAll(change);
                record = obj("userinfo", user);
                break;
            }
            case "/getplaylist":
                // every list is sent; the app keeps type 1 / status 1 itself
                record = obj("songlist", page(playlists.stream(), p));
                break;
            default: // "/getsonglistbyplaylistid"
                record = obj("songs", page(videos.get(find(playlists, num(p, "playListId")).get("id")).stream(), p));
        }
        return json(obj("code", 0L, "msg", "ok", "record", record));
    }

    private void checkSign(String path, Map<String, String> p) {
        TreeMap<String, String> signed = new TreeMap<>(p);
        String sign = signed.remove("sign");
        for (String k : ENDPOINTS.get(path)) {
            signed.putIfAbsent(k, "null");
        }
        StringBuilder sb = new StringBuilder();
        for (String v : signed.values()) {
            sb.append(v);
        }
        if (sign == null || !sign.equals(md5(sb.append(SIGN_SALT).toString()))) {
            throw new Fail(400, "bad sign");
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> newUser(long uid, String social, String name, String avatar) {
        Map<String, Object> user = obj("uid", uid, "name", name, "avatar", avatar, "background", "", "intro", "",
                "location", "", "skitype", 0L, "skilevel", 0L, "skipreference", 0L);
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(uid, user);
        uidBySocial.put(social, uid);
        uidByToken.put(token, uid);
        tokenByUid.put(uid, token);
        nextUser = Math.max(nextUser, uid + 1);
        return user;
    }

    private Map<String, Object> user(Map<String, String> p) {
        // String.valueOf turns an absent token into the text "null", which no issued token equals,
        // so a request without a token is answered 401.
        Object uid = uidByToken.get(String.valueOf(p.get("token")));
        if (uid == null) {
            throw new Fail(401, "unknown token");
        }
        return users.get(uid);
    }

    private void checkOwner(Map<String, String> p, Map<String, Object> item) {
        if (!user(p).get("uid").equals(item.get("uid"))) {
            throw new Fail(403, "not the author");
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, long id) {
        for (Map<String, Object> m : list) {
            if (m.get("id").equals(id)) {
                return m;
            }
        }
        throw new Fail(404, "unknown id " + id);
    }

    private static List<Map<String, Object>> page(java.util.stream.Stream<Map<String, Object>> s, Map<String, String> p) {
        return s.skip(Math.max(0, num(p, "offset"))).limit(Math.max(0, num(p, "limit"))).collect(Collectors.toList());
    }

    private static long num(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) {
            throw new Fail(400, "missing " + key);
        }
        return Long.parseLong(v);
    }

    private String mediaUrl(String file) {
        return file.isEmpty() ? "" : base + "/media/" + file;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** Whole body, or the one range "bytes=a-b" or "bytes=a-" as 206 (HttpDownloadTool, the video cache). */
    private static void sendRange(HttpExchange ex, byte[] b, String name) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String type = URLConnection.guessContentTypeFromName(name);
        type = type == null ? "application/octet-stream" : type;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, type, b, 0, b.length);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        long from = m.matches() ? Long.parseLong(m.group(1)) : -1, to = b.length - 1;
        if (from >= 0 && !m.group(2).isEmpty()) {
            to = Math.min(to, Long.parseLong(m.group(2)));
        }
        if (from < 0 || from > to) {
            h.set("Content-Range", "bytes */" + b.length);
            throw new Fail(416, "bad range " + range);
        }
        h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        send(ex, 206, type, b, (int) from, (int) (to - from + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        send(ex, code, type, b, 0, b.length);
    }

    /** Always with a Content-Length: never chunked, never compressed. */
    private static void send(HttpExchange ex, int code, String type, byte[] b, int from, int n) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A zero-length body is announced as -1, which HttpExchange takes as no response body at
        // all, so an empty file or image is sent without a body.
        ex.sendResponseHeaders(code, n == 0 ? -1 : n);
        ex.getResponseBody().write(b, from, n);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static byte[] json(Object o) {
        return toJson(o, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static StringBuilder toJson(Object o, StringBuilder sb) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                toJson(e.getValue(), toJson(e.getKey(), sb.append(sep)).append(':'));
                sep = ",";
            }
            return sb.append(sep.equals("{") ? "{}" : "}");
        }
        if (o instanceof List) {
            String sep = "[";
            for (Object e : (List<?>) o) {
                toJson(e, sb.append(sep));
                sep = ",";
            }
            return sb.append(sep.equals("[") ? "[]" : "]");
        }
        if (o instanceof String) {
            sb.append('"');
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            return sb.append('"');
        }
        return sb.append(o);
    }

    /** A failed request: answered with this HTTP status. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
