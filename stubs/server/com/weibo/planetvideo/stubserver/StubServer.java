package com.weibo.planetvideo.stubserver;

// Stands in for the app's API host, the account, upload and SDK hosts: one local HTTP server over
// stubs/server/seed.json whose answers are computed from the seed and its own state.

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.security.UtilitySo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StubServer {
    static final int PAGE = 10;
    final Gson gson = new Gson();
    final JsonObject seed;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>(), videos = new LinkedHashMap<>(), channels = new LinkedHashMap<>(),
            playlists = new LinkedHashMap<>(), comments = new LinkedHashMap<>(), danmaku = new LinkedHashMap<>();
    /** Relations as "kind:from:to" (follow, black, chase, like, fav, later, sub, cmtlike, dmlike, flblock). */
    final Set<String> edges = Collections.synchronizedSet(new LinkedHashSet<>());
    final Map<String, JsonObject> history = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** Safety checks asked for (-1007): retcode -> the account that an SMS code for it signs in. */
    final Map<String, Long> retcodes = new HashMap<>();
    /** Sessions the server has ended (expireSessions): a request with one answers 21327. */
    final Set<String> expired = new LinkedHashSet<>();
    final Map<String, TreeMap<Integer, byte[]>> chunks = new HashMap<>();
    final Map<Long, byte[]> uploaded = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    /** What each user has seen, as "node:uid" -> count, for the unread dots. */
    final Map<String, Integer> seen = new HashMap<>();
    final AtomicLong ids = new AtomicLong(100000);
    final Random random = new Random();
    HttpServer http;
    String base;

    public StubServer(Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) users.put(l(e, "uid"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("videos")) videos.put(l(e, "media_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("channels")) channels.put(l(e, "channel_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("playlists")) playlists.put(l(e, "playlist_id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.put(l(e, "id"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("danmaku")) danmaku.put(l(e, "dmid"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("follows")) edges.add(edge("follow", l(e, 0), l(e, 1)));
        for (JsonElement e : seed.getAsJsonArray("likes")) edges.add(edge("like", l(e, 0), l(e, 1)));
        routes();
    }

    /** Starts a server over stubs/server/seed.json (relative to the project root) on 127.0.0.1. */
    public static StubServer start() throws IOException {
        return new StubServer(Paths.get("stubs/server/seed.json")).listen();
    }

    public StubServer listen() throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, job -> {
            Thread t = new Thread(job, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return this;
    }

    /** e.g. http://127.0.0.1:40123, without a trailing slash: AppConfig's host. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---- request plumbing ----

    static class Req {
        String path;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        byte[] body;
        long uid;

        String s(String k, String def) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? def : v;
        }

        long n(String k, long def) {
            try {
                return Long.parseLong(s(k, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** An error answer; its code avoids the ones ExceptionHandler reads as a lost login (21301, 21327, 21332, 22024). */
    static class Fail extends RuntimeException {
        final int code;
        /** Further fields of the answer, e.g. a safety check's phones. */
        JsonObject more;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Bytes {
        final byte[] data;
        final String type;

        Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            else if (ct.startsWith("multipart/")) parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9), r);
            else r.body = body;
            synchronized (this) {
                for (String g : new String[]{r.s("gsid", null), ex.getRequestHeaders().getFirst("gsid")}) {
                    if (r.uid == 0 && g != null && sessions.containsKey(g)) r.uid = sessions.get(g);
                    if (g != null && expired.contains(g)) throw new Fail(21327, "登录已过期，请重新登录");
                }
            }
            Function<Req, Object> route = routes.get(r.path);
            if (route == null && r.path.startsWith("/media/")) route = this::media;
            if (route == null && r.path.startsWith("/img/")) route = this::image;
            if (route == null && r.path.startsWith("/api/") && r.path.contains("cardlist")) route = routes.get("/api/cardlist");
            if (route == null) {
                send(ex, 404, "application/json", ("{\"errno\":404,\"errmsg\":\"no such path " + r.path + "\"}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out;
            synchronized (this) {
                out = route.apply(r);
            }
            if (out instanceof Bytes) {
                Bytes b = (Bytes) out;
                String range = ex.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    String[] se = range.substring(6).split("-", -1);
                    int n = b.data.length, from = se[0].isEmpty() ? Math.max(0, n - Integer.parseInt(se[1])) : Integer.parseInt(se[0]);
                    int to = se[0].isEmpty() || se[1].isEmpty() ? n - 1 : Math.min(Integer.parseInt(se[1]), n - 1);
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + b.data.length);
                    send(ex, 206, b.type, java.util.Arrays.copyOfRange(b.data, from, to + 1));
                } else {
                    send(ex, 200, b.type, b.data);
                }
            } else {
                send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            int code = t instanceof Fail ? ((Fail) t).code : 500;
            if (!(t instanceof Fail)) t.printStackTrace();
            JsonObject err = o("errno", code, "errmsg", String.valueOf(t.getMessage()), "error_code", code, "error", String.valueOf(t.getMessage()), "code", String.valueOf(code));
            if (t instanceof Fail && ((Fail) t).more != null) ((Fail) t).more.entrySet().forEach(e -> err.add(e.getKey(), e.getValue()));
            send(ex, code == 404 ? 404 : 200, "application/json;charset=utf-8", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void parseMultipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    // ---- small JSON helpers ----

    JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
        }
        return j;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static long l(JsonElement e, String k) {
        JsonElement v = e.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? 0 : v.getAsLong();
    }

    static long l(JsonElement e, int i) {
        return e.getAsJsonArray().get(i).getAsLong();
    }

    static String str(JsonObject e, String k) {
        return e.has(k) ? e.get(k).getAsString() : "";
    }

    static String edge(String kind, long a, long b) {
        return kind + ":" + a + ":" + b;
    }

    boolean has(String kind, long a, long b) {
        return edges.contains(edge(kind, a, b));
    }

    /** Adds or removes an edge and reports whether it changed. */
    boolean set(String kind, long a, long b, boolean on) {
        return on ? edges.add(edge(kind, a, b)) : edges.remove(edge(kind, a, b));
    }

    /** The "to" ids of kind edges from a (to == -1) or the "from" ids of edges to b, newest first. */
    List<Long> ends(String kind, long from, long to) {
        List<Long> out = new ArrayList<>();
        synchronized (edges) {
            for (String e : edges) {
                String[] p = e.split(":");
                if (!p[0].equals(kind)) continue;
                if (to < 0 && Long.parseLong(p[1]) == from) out.add(Long.parseLong(p[2]));
                if (from < 0 && Long.parseLong(p[2]) == to) out.add(Long.parseLong(p[1]));
            }
        }
        Collections.reverse(out);
        return out;
    }

    static JsonObject env(Object result) {
        JsonObject j = new JsonObject();
        j.addProperty("errno", 0);
        j.addProperty("errmsg", "");
        j.add("result", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
        return j;
    }

    /** Registers an api/ path answering {errno, errmsg, result}. */
    void api(String path, Function<Req, Object> fn) {
        routes.put("/api/" + path, r -> env(fn.apply(r)));
    }

    /** Registers a path answering the whole body. */
    void raw(String path, Function<Req, Object> fn) {
        routes.put(path, fn);
    }

    long me(Req r) {
        if (r.uid == 0) throw new Fail(20003, "请先登录");
        return r.uid;
    }

    static <T> List<T> page(List<T> all, long cursor) {
        int from = (int) Math.min(Math.max(cursor, 0), all.size());
        return all.subList(from, Math.min(from + PAGE, all.size()));
    }

    static long next(List<?> all, long cursor) {
        long n = Math.max(cursor, 0) + PAGE;
        return n < all.size() ? n : 0;
    }

    // ---- entities as the app's models read them ----

    String img(String name) {
        return base + "/img/" + name + ".png";
    }

    JsonObject user(long uid, long viewer) {
        JsonObject u = users.get(uid);
        if (u == null) throw new Fail(22101, "用户不存在");
        long videoCount = videos.values().stream().filter(v -> l(v, "author") == uid).count();
        return o("uid", uid, "id", uid, "idstr", String.valueOf(uid), "screen_name", str(u, "screen_name"), "name", str(u, "screen_name"),
                "description", str(u, "description"), "gender", l(u, "gender"), "profile_image_url", img("u" + uid),
                "avatar_large", img("u" + uid), "avatar_hd", img("u" + uid), "followers_count", ends("follow", -1, uid).size(),
                "friends_count", ends("follow", uid, -1).size(), "bi_followers_count", ends("follow", uid, -1).stream().filter(f -> has("follow", f, uid)).count(),
                "following", has("follow", viewer, uid), "followed", has("follow", uid, viewer), "follow_me", has("follow", uid, viewer),
                "black_user", has("black", viewer, uid), "chasing", has("chase", viewer, uid), "user_video_count", videoCount,
                "playlist_count", playlists.values().stream().filter(p -> l(p, "uid") == uid).count(),
                "attitude_video_count", ends("like", uid, -1).size(), "user_type", u.has("guest") ? 0 : 1,
                "created_at", "Tue Nov 14 10:00:00 +0800 2023", "allow_all_comment", true, "button_shown", viewer != uid);
    }

    JsonObject track(JsonObject v, String label, int height) {
        long mid = l(v, "media_id");
        int w = (int) (l(v, "width") * height / Math.max(1, Math.min(l(v, "height"), l(v, "width"))));
        int h = height;
        if (l(v, "height") > l(v, "width")) {
            h = w;
            w = height;
        }
        int size = media(mid).length;
        return o("url", base + "/media/" + mid + "_" + height + ".mp4", "quality_label", height + "p", "quality_desc", height >= 720 ? "高清" : "标清",
                "quality_icon", "", "label", label, "width", w, "height", h, "fps", 30, "duration", v.get("duration").getAsDouble(),
                "size", size, "bitrate", (long) (size * 8 / Math.max(1, v.get("duration").getAsDouble())), "video_codecs", "h264",
                "audio_codecs", "aac", "mime", "video/mp4", "protocol", "general", "type", 0, "extension", "mp4");
    }

    JsonObject video(long mid, long viewer) {
        JsonObject v = videos.get(mid);
        if (v == null) throw new Fail(22018, "视频不存在");
        long author = l(v, "author");
        JsonObject pl = playlists.values().stream().filter(p -> p.getAsJsonArray("videos").contains(v.get("media_id"))).findFirst().orElse(null);
        JsonObject hd = track(v, "mp4_720p", 720), ld = track(v, "mp4_ld", 360);
        String cover = v.has("cover") && !v.get("cover").getAsString().isEmpty() ? v.get("cover").getAsString() : img("v" + mid);
        return o("media_id", mid, "mid", mid, "id", mid, "oid", "1034:" + mid, "object_id", "1034:" + mid, "title", str(v, "title"),
                "description", str(v, "description"), "author", user(author, viewer), "user", user(author, viewer),
                "cover", o("url", cover, "width", l(v, "width"), "height", l(v, "height")), "cover_url", cover,
                "videos", o("mp4_720p", hd, "mp4_hd", hd, "mp4_ld", ld), "duration", v.get("duration").getAsDouble(),
                "width", l(v, "width"), "height", l(v, "height"), "create_time", l(v, "created") * 1000,
                "comments_count", comments.values().stream().filter(c -> l(c, "media_id") == mid).count(),
                "attitudes_count", ends("like", -1, mid).size(), "favorite_count", ends("fav", -1, mid).size(),
                "reposts_count", 0, "play_count", l(v, "plays"), "favorite", has("fav", viewer, mid), "attitude", has("like", viewer, mid),
                "watch_later", has("later", viewer, mid), "playlist", pl == null ? null : o("playlist_id", l(pl, "playlist_id"), "title", str(pl, "title")),
                "playlist_id", pl == null ? null : l(pl, "playlist_id"), "channel_id", l(v, "channel"), "protocols", new String[]{"general"},
                "action_log", gson.toJson(o("act_code", 1, "oid", "1034:" + mid, "ext", "media_id:" + mid)), "auto_play_info", o("auto_play", 2, "video_unmute", 0),
                "status_content", o("text", str(v, "description")),
                "forbid_info", o("feed_back_ext", "media_id:" + mid, "forbid_content", arr(List.of(o("forbid_type", "1", "forbid_text", "不感兴趣"),
                        o("forbid_type", "2", "forbid_text", "不想看作者：" + str(users.get(author), "screen_name")), o("forbid_type", "3", "forbid_text", "看过了")))));
    }

    JsonObject comment(JsonObject c, long viewer, boolean withReplies) {
        long id = l(c, "id");
        JsonObject j = o("id", id, "idstr", String.valueOf(id), "id_str", String.valueOf(id), "rootid", c.has("root") ? l(c, "root") : id,
                "root_id_str", String.valueOf(c.has("root") ? l(c, "root") : id), "text", str(c, "text"),
                "created_at", new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US).format(new java.util.Date(l(c, "created") * 1000)),
                "user", user(l(c, "uid"), viewer), "liked", has("cmtlike", viewer, id), "like_counts", ends("cmtlike", -1, id).size(),
                "media_id", l(c, "media_id"), "type", c.has("root") ? 2 : 1);
        if (c.has("reply") && comments.containsKey(l(c, "reply"))) j.add("reply_comment", comment(comments.get(l(c, "reply")), viewer, false));
        if (withReplies) {
            List<JsonObject> replies = replies(id).stream().limit(2).map(x -> comment(x, viewer, false)).collect(Collectors.toList());
            j.add("comments", arr(replies));
            j.addProperty("total_number", replies(id).size());
            if (replies(id).size() > 2) j.addProperty("more_info", "共" + replies(id).size() + "条回复");
        }
        return j;
    }

    List<JsonObject> replies(long root) {
        return comments.values().stream().filter(c -> c.has("root") && l(c, "root") == root).collect(Collectors.toList());
    }

    JsonObject channel(long id) {
        if (!channels.containsKey(id)) throw new Fail(21401, "频道不存在");
        return channels.get(id);
    }

    JsonObject channel(JsonObject c, long viewer) {
        long id = l(c, "channel_id");
        List<JsonObject> vs = videos.values().stream().filter(v -> l(v, "channel") == id).map(v -> video(l(v, "media_id"), viewer)).collect(Collectors.toList());
        return o("channel_id", id, "channel_id_str", String.valueOf(id), "channel_name", str(c, "channel_name"), "name", str(c, "channel_name"),
                "channel_type", "video", "channel_cover", img("c" + id), "img_url", img("c" + id), "text", str(c, "text"),
                "cluster_id", id, "cluster_type", 1, "video_count", vs.size(), "channel_video_total_count", vs.size(),
                "author_count", vs.stream().map(v -> v.getAsJsonObject("author").get("uid")).distinct().count(),
                "subscribe_count", ends("sub", -1, id).size(), "subscribe", has("sub", viewer, id), "videoInfo", arr(vs),
                "schema", "wbplanet://channel/channel_detail?channel_id=" + id);
    }

    long plays(JsonObject channel) {
        return videos.values().stream().filter(v -> l(v, "channel") == l(channel, "channel_id")).mapToLong(v -> l(v, "plays")).sum();
    }

    /** A card whose data is a VideoInfo, read by CardItemConversion's video types. */
    JsonObject card(String type, JsonElement data) {
        return o("type", type, "card_type", 0, "data", data);
    }

    /** A numbered card (BaseCard: card_type 1 user, 7 video, 11 large video) for the card-list pages. */
    JsonObject numCard(int cardType, JsonElement data) {
        JsonObject d = data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        // a banner's style gives its height (width x ratio); a user card's sizes its text and follow button (CommonUserCardHolder binds the button with it)
        JsonObject style = cardType == 2 ? o("item_style", o("ratio", 0.5625, "radius", 4, "banner_autoScrollInterval", 3))
                : cardType == 14 ? o("business_type", 1, "item_style", o("ratio", 0.5625, "radius", 4, "item_gap", 8))
                : cardType == 11 ? o("body_style", o("margin", o("left", 0, "top", 8, "right", 0, "bottom", 0), "radius", 6, "cover_ratio", 0.5625)) : cardType != 1 ? null : o("text_style", o("desc2_show", true, "title_size", 15, "desc_size", 12, "desc2_size", 12),
                "button_style", o("width", 64, "height", 28, "text_size", 13, "follow_type", 0));
        return o("card_type", cardType, "type", "card_" + cardType, "card_id", cardType + "_" + (d.has("media_id") ? d.get("media_id") : d.get("uid")), "data", data, "card_style", style);
    }

    /** Both list shapes: CardListWrapper (data) and CardList (cards). */
    JsonObject cardList(String type, List<JsonObject> cards, long page, long nextCursor) {
        return o("type", type, "page", page, "next_cursor", nextCursor, "data", arr(cards), "cards", arr(cards),
                "cardlist_info", o("since_id", nextCursor > 0 ? String.valueOf(nextCursor) : "-1"));
    }

    JsonObject recommend(JsonObject video) {
        return o("type", "video", "video_info", video, "author", video.get("author"), "description", video.get("description"), "scheme", "");
    }

    /** The recommend stream's first cards, one of each other card_type, over the seed. */
    List<JsonObject> headCards(List<JsonObject> vs, long viewer) {
        List<JsonObject> cards = new ArrayList<>(), us = users.keySet().stream().filter(u -> u != viewer && !users.get(u).has("guest")).map(u -> user(u, viewer)).collect(Collectors.toList());
        JsonObject top = vs.isEmpty() ? null : vs.get(0);
        cards.add(numCard(12, o("placeholder", videos.isEmpty() ? "搜索" : str(videos.values().iterator().next(), "title"), "scheme", "wbplanet://search")));
        cards.add(numCard(2, arr(vs.stream().limit(3).map(v -> o("banner_id", v.get("media_id").getAsString(), "img_url", str(v.getAsJsonObject("cover"), "url"),
                "scheme", "wbplanet://video/youtube_player?media_id=" + v.get("media_id"))).collect(Collectors.toList()))));
        cards.add(numCard(8, arr(channels.values().stream().map(c -> o("title", str(c, "channel_name"), "icon", img("c" + l(c, "channel_id")),
                "scheme", "wbplanet://channel/channel_detail?channel_id=" + l(c, "channel_id"))).collect(Collectors.toList()))));
        cards.add(numCard(3, o("title", "为你推荐", "sub_title", "根据你的兴趣", "show_right_image", false)));
        // each video once: the large card, then two in the double card, then the rest by channel
        if (top != null) cards.add(numCard(11, top));
        cards.add(numCard(4, o("text", "", "color", "#EEEEEE", "height", 8)));
        cards.add(numCard(14, o("show_list", arr(vs.stream().skip(1).limit(2).collect(Collectors.toList())))));
        int n = 0;
        for (JsonObject c : channels.values()) {
            List<JsonObject> cv = vs.stream().skip(3).filter(v -> l(v, "channel_id") == l(c, "channel_id")).collect(Collectors.toList());
            if (cv.isEmpty()) continue;
            cards.add(numCard(15, o("title", str(c, "channel_name"), "title_size", 16, "button", o("show_text", true, "text", "更多", "text_size", 13, "width", 56, "height", 28,
                    "scheme", "wbplanet://channel/channel_detail?channel_id=" + l(c, "channel_id")))));
            cards.add(numCard(n++ % 2 == 0 ? 6 : 9, o("playlist_id", l(c, "channel_id"), "show_list", arr(cv))));
        }
        cards.add(numCard(10, o("text", "看看大家都在关注谁", "text_size", 14, "show_arrow", true)));
        cards.add(numCard(5, arr(us)));
        cards.add(numCard(13, arr(us)));
        us.stream().limit(1).forEach(u -> cards.add(numCard(1, u)));
        cards.add(numCard(17, o("text", "查看更多推荐", "text_size", 14, "radius", 16, "width", 160, "height", 36, "scheme", "wbplanet://mainpage/home")));
        for (int i = 0; i < cards.size(); i++) cards.get(i).addProperty("card_id", "head_" + i);
        return cards;
    }

    List<Long> allVideoIds() {
        return videos.values().stream().sorted((a, b) -> Long.compare(l(b, "created"), l(a, "created"))).map(v -> l(v, "media_id")).collect(Collectors.toList());
    }

    List<JsonObject> videosOf(List<Long> mids, long viewer) {
        return mids.stream().filter(m -> videos.containsKey(m) && !has("black", viewer, l(videos.get(m), "author"))).map(m -> video(m, viewer)).collect(Collectors.toList());
    }

    /** Videos listed from a relation (fav, later, like) in the shapes the list pages read. */
    JsonObject videoEdgeList(String kind, long uid, long viewer, long cursor) {
        List<Long> all = ends(kind, uid, -1);
        List<JsonObject> vs = videosOf(page(all, cursor), viewer);
        List<JsonObject> items = vs.stream().map(v -> o("id", v.get("media_id"), "video_info", v, "type", "video")).collect(Collectors.toList());
        // a list with a video carries the play link of its first (EditableListPresenter heads it with 共N个视频 and 播放全部)
        return o("next_cursor", next(all, cursor), "cursor", next(all, cursor), "total_count", all.size(), "show_list", arr(items),
                "data", arr(items), "list", arr(items), "type", kind, "scheme", vs.isEmpty() ? null : "wbplanet://video/youtube_player?media_id=" + vs.get(0).get("media_id"));
    }

    JsonObject userList(String key, List<Long> uids, long viewer, long cursor) {
        List<JsonObject> page = page(uids, cursor).stream().filter(users::containsKey).map(u -> user(u, viewer)).collect(Collectors.toList());
        return o("cursor", next(uids, cursor), "next_cursor", next(uids, cursor), key, arr(page), "total_number", uids.size());
    }

    // ---- media ----

    /** The video's bytes: uploaded bytes, or an ISO media header and a box holding its record. */
    byte[] media(long mid) {
        if (uploaded.containsKey(mid)) return uploaded.get(mid);
        JsonObject v = videos.get(mid);
        if (v == null) throw new Fail(404, "no media " + mid);
        byte[] info = gson.toJson(v).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "free", info);
        return out.toByteArray();
    }

    static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(new byte[]{(byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size}, 0, 4);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        out.write(payload, 0, payload.length);
    }

    Object media(Req r) {
        String name = r.path.substring("/media/".length());
        byte[] data = media(Long.parseLong(name.replaceAll("[_.].*", "")));
        String type = data.length > 2 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png" : data.length > 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 ? "image/jpeg" : "video/mp4";
        return new Bytes(data, type);
    }

    Object image(Req r) {
        String name = r.path.substring("/img/".length());
        // 64x64 unless the name ends in _<w>x<h> (a long picture: /img/long_64x320.png); .gif gives a GIF.
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(name);
        boolean sized = size.find();
        int w = sized ? Integer.parseInt(size.group(1)) : 64, h = sized ? Integer.parseInt(size.group(2)) : 64;
        String format = name.endsWith(".gif") ? "gif" : "png";
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, format, out);
        } catch (IOException e) {
            throw new Fail(500, e.getMessage());
        }
        return new Bytes(out.toByteArray(), "image/" + format);
    }

    // ---- accounts ----

    JsonObject session(long uid) {
        String gsid = "_2A" + Long.toHexString(random.nextLong()) + Long.toHexString(uid);
        sessions.put(gsid, uid);
        JsonObject u = user(uid, uid);
        JsonObject j = o("uid", String.valueOf(uid), "gsid", gsid, "name", u.get("screen_name"), "screen_name", u.get("screen_name"), "nick", u.get("screen_name"),
                "portrait_url", u.get("avatar_large"), "user", u, "errno", 0, "errmsg", "");
        j.add("result", u);
        j.add("cookie", o("cookie", o("127.0.0.1", "SUB=" + gsid + "; SUBP=" + uid), "expire", System.currentTimeMillis() / 1000 + 30 * 86400, "uid", String.valueOf(uid)));
        return j;
    }

    long guest() {
        long uid = ids.incrementAndGet();
        users.put(uid, o("uid", uid, "screen_name", "游客" + uid % 10000, "gender", 0, "description", "", "guest", true));
        return uid;
    }

    /** The seed user whose phone the given number ends with (the app may prefix an area code). */
    long byPhone(String phone) {
        return users.values().stream().filter(u -> !str(u, "phone").isEmpty() && phone.endsWith(str(u, "phone"))).map(u -> l(u, "uid")).findFirst().orElse(0L);
    }

    /**
     * SMS code (with a safety check's retcode, for the account it names), third-party token,
     * password or a live gsid. A password comes RSA-encrypted with the app's public key, which this
     * server cannot decrypt: a known account that sends one well-formed block (Base64 of 128 bytes)
     * and the s that UtilitySo makes from the name as sent and the account's own password (with the
     * request's from) signs in, unless it is marked for a safety check (verify_phones): that answers
     * -1007 with its phones.
     */
    JsonObject login(Req r) {
        String code = r.s("smscode", r.s("smsverifycode", "")), phone = r.s("phone", "");
        String token = r.s("access_token", r.s("mobile_accesstoken", "")), u = r.s("u", r.s("username", ""));
        if (!code.isEmpty()) {
            if (!code.equals(smsCodes.get(phone))) throw new Fail(50050011, "验证码错误");
            smsCodes.remove(phone);
            Long checked = retcodes.remove(r.s("retcode", ""));
            if (checked != null) return session(checked);
            long uid = byPhone(phone);
            return session(uid != 0 ? uid : register(phone, "用户" + phone.substring(Math.max(0, phone.length() - 4)), null));
        }
        if (!token.isEmpty()) {
            long uid = users.values().stream().filter(x -> token.equals(str(x, "token"))).map(x -> l(x, "uid")).findFirst().orElse(0L);
            return session(uid != 0 ? uid : register("", "新用户" + (ids.get() % 10000), token));
        }
        if (!u.isEmpty() && !r.s("p", "").isEmpty()) {
            long uid = u.matches("\\d{11,}") ? byPhone(u) : users.values().stream().filter(x -> u.equals(str(x, "screen_name"))).map(x -> l(x, "uid")).findFirst().orElse(0L);
            UtilitySo so = new UtilitySo();
            so.init(r.s("from", ""));
            if (uid == 0 || !encrypted(r.s("p", "")) || !so.newCalculateS(null, u + str(users.get(uid), "password")).equals(r.s("s", ""))) throw new Fail(101, "用户名或密码错误");
            JsonObject user = users.get(uid);
            if (user.has("verify_phones")) {
                String retcode = "rc" + Long.toHexString(random.nextLong());
                retcodes.put(retcode, uid);
                JsonArray phones = new JsonArray();
                user.getAsJsonArray("verify_phones").forEach(p -> phones.add(o("phone", p, "code", "0086")));
                Fail check = new Fail(-1007, "为了你的帐号安全，请验证手机");
                check.more = o("phone", phones.get(0).getAsJsonObject().get("phone"), "phone_list", phones.toString(), "retcode", retcode);
                throw check;
            }
            return session(uid);
        }
        if (r.uid != 0 && (u.isEmpty() || u.equals(String.valueOf(r.uid)))) return session(r.uid);
        throw new Fail(101, "用户名或密码错误");
    }

    /** Whether a password is what RsaEncryptor makes: one 1024-bit RSA block in Base64. */
    static boolean encrypted(String p) {
        try {
            return java.util.Base64.getDecoder().decode(p).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A new account: its next login answer carries the onboarding link until it picks a gender. */
    long register(String phone, String name, String token) {
        long uid = ids.incrementAndGet();
        users.put(uid, o("uid", uid, "screen_name", name, "gender", 0, "description", "", "phone", phone, "token", token, "goto_scheme", "wbplanet://select_gender"));
        return uid;
    }

    /** Whether a relation (follow, like, later, chase, ...) from a to b now stands (for tests). */
    public boolean holds(String kind, long a, long b) {
        return has(kind, a, b);
    }

    /** Ends every session of a user, as the account host does when a login expires. */
    public synchronized void expireSessions(long uid) {
        sessions.entrySet().removeIf(e -> e.getValue() == uid && expired.add(e.getKey()));
    }

    /** The last SMS code sent to a number, as the phone would show it (for tests). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    JsonObject sendCode(Req r) {
        String phone = r.s("phone", r.s("number", ""));
        if (phone.isEmpty()) throw new Fail(50050002, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return o("sendsms", true, "phone", phone, "number", phone, "msg", "验证码已发送", "retcode", 0, "code", "0");
    }

    // ---- uploads ----

    JsonObject discovery() {
        JsonObject v = o("init_url", base + "/2/fileplatform/init.json", "upload_url", base + "/2/fileplatform/upload.json",
                "check_url", base + "/2/fileplatform/check.json", "merge_url", base + "/2/fileplatform/merge.json", "bypass", "planetvideo");
        return o("video", v, "image", v, "watermark", "");
    }

    JsonObject dispatch() {
        JsonObject v = o("init_url", base + "/2/upload/init", "upload_url", base + "/2/upload/upload", "upload_urls", List.of(base + "/2/upload/upload"),
                "check_url", base + "/2/upload/check", "merge_url", base + "/2/upload/check", "bypass", "planetvideo");
        return o("video", v, "image", v, "dispatch_log_info", "local");
    }

    JsonObject uploadInit(Req r) {
        String token = r.s("filetoken", "ft" + ids.incrementAndGet());
        chunks.putIfAbsent(token, new TreeMap<>());
        JsonArray stored = new JsonArray();
        chunks.get(token).keySet().forEach(stored::add);
        return o("fileToken", token, "urlTag", "planet", "upload_url", base + "/2/fileplatform/upload.json", "check_url", base + "/2/fileplatform/check.json",
                "bypass", "planetvideo", "length", 512 * 1024, "threads", 1, "idc", "local", "stored_offset", 0,
                "stored_id", o("ids", stored));
    }

    JsonObject uploadChunk(Req r) {
        String token = r.s("filetoken", "");
        TreeMap<Integer, byte[]> parts = chunks.computeIfAbsent(token, k -> new TreeMap<>());
        byte[] data = r.body != null && r.body.length > 0 ? r.body : r.files.values().stream().findFirst().orElse(new byte[0]);
        parts.put((int) r.n("chunkindex", parts.size()), data);
        if (parts.size() < r.n("chunkcount", 1)) return o("succ", "false", "request", "chunk " + r.n("chunkindex", 0), "uploaded_size", data.length);
        long mid = join(token);
        return o("succ", "true", "fid", String.valueOf(mid), "pic_id", String.valueOf(mid), "media_id", String.valueOf(mid), "short_url", base + "/media/" + mid);
    }

    /** Joins a file's chunks once and returns its media_id. */
    long join(String token) {
        long mid = 5000000000L + (token.hashCode() & 0x7fffffffL);
        if (!uploaded.containsKey(mid) && chunks.containsKey(token)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            chunks.get(token).values().forEach(b -> out.write(b, 0, b.length));
            uploaded.put(mid, out.toByteArray());
        }
        return mid;
    }

    /** status_commit: media is a JSON array of {fid, media_id, duration, titles, covers, playlist, contribution}. */
    JsonObject publish(Req r) {
        long uid = me(r);
        JsonElement m = JsonParser.parseString(r.s("media", "[{}]"));
        JsonObject media = (m.isJsonArray() ? m.getAsJsonArray().get(0) : m).getAsJsonObject();
        long mid = 0;
        for (String k : new String[]{"media_id", "fid"}) if (mid == 0 && media.has(k) && media.get(k).getAsString().matches("\\d+")) mid = media.get(k).getAsLong();
        if (!uploaded.containsKey(mid)) throw new Fail(21302, "视频未上传");
        JsonObject first = media.has("titles") ? media.getAsJsonArray("titles").get(0).getAsJsonObject() : new JsonObject();
        String title = first.has("title") ? first.get("title").getAsString() : r.s("content", "新视频");
        JsonObject contribution = media.has("contribution") ? media.getAsJsonObject("contribution") : new JsonObject();
        videos.put(mid, o("media_id", mid, "author", uid, "channel", l(contribution, "channel_id"), "title", title, "description", r.s("content", title),
                "duration", media.has("duration") ? media.get("duration").getAsDouble() / 1000 : 1.0, "width", 1280, "height", 720, "plays", 0, // the commit gives ms, the model seconds
                "created", System.currentTimeMillis() / 1000, "cover", media.has("covers") ? media.getAsJsonArray("covers").get(0).getAsJsonObject().get("url") : null));
        String albums = media.has("playlist") ? str(media.getAsJsonObject("playlist"), "album_ids") : "";
        for (String pid : albums.split(",")) {
            if (pid.matches("\\d+") && playlists.containsKey(Long.parseLong(pid))) playlists.get(Long.parseLong(pid)).getAsJsonArray("videos").add(mid);
        }
        return o("id", String.valueOf(mid), "idstr", String.valueOf(mid), "result", true, "errno", 0, "media_id", mid);
    }

    // ---- the handler table ----

    void routes() {
        // accounts
        raw("/api/account/tourist_login", r -> session(r.uid != 0 ? r.uid : guest()));
        raw("/api/account/login", r -> {
            if (r.uid == 0) throw new Fail(20003, "登录状态无效");
            JsonObject u = user(r.uid, r.uid);
            if (users.get(r.uid).has("goto_scheme")) u.add("goto_scheme", users.get(r.uid).get("goto_scheme"));
            return env(u);
        });
        api("account/get_user", r -> {
            long uid = r.n("uid", 0);
            if (uid == 0) uid = users.values().stream().filter(u -> r.s("screen_name", "").equals(str(u, "screen_name"))).map(u -> l(u, "uid")).findFirst().orElse(r.uid);
            return user(uid, r.uid);
        });
        raw("/2/account/login", this::login);
        raw("/2/account/login_sendcode", r -> {
            if (byPhone(r.s("phone", "")) == 0) throw new Fail(1006, "该手机号尚未注册");
            return sendCode(r);
        });
        raw("/2/register/sendcode", this::sendCode);
        raw("/2/account/login_smsverify", this::sendCode);
        raw("/2/register/by_phone", this::login);
        raw("/2/users/show.json", r -> user(r.n("uid", r.uid), r.uid));
        raw("/2/register/areacode", r -> {
            JsonObject all = new JsonObject();
            List<JsonObject> common = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("areacodes")) {
                JsonObject a = e.getAsJsonObject(), rule = o("mcc", a.get("mcc"));
                all.add(str(a, "name"), o("code", str(a, "code"), "rule", rule));
                common.add(o("area", str(a, "name"), "code", str(a, "code"), "rule", rule));
            }
            return o("all", all, "common", arr(common));
        });

        // feeds
        Function<Req, Object> recommend = r -> {
            List<Long> all = allVideoIds();
            Collections.rotate(all, (int) r.n("page", 1) - 1);
            return cardList("home_recommend", videosOf(all, r.uid).stream().map(v -> card("home_single_card_video_info", v)).collect(Collectors.toList()), r.n("page", 1), r.n("page", 1) + 1);
        };
        api("video/home_recommend", recommend);
        api("video/home_hot", r -> {
            List<Long> all = videos.values().stream().sorted((a, b) -> Long.compare(l(b, "plays"), l(a, "plays"))).map(v -> l(v, "media_id")).collect(Collectors.toList());
            long p = r.n("page", 1);
            List<Long> pg = page(all, (p - 1) * PAGE);
            List<JsonObject> cards = new ArrayList<>();
            if (p == 1) {
                cards.add(card("home_three_entrance_info", arr(channels.values().stream().limit(3).map(c -> o("cluster_id", l(c, "channel_id"), "cluster_id_str", String.valueOf(l(c, "channel_id")),
                        "title", str(c, "channel_name"), "icon", img("c" + l(c, "channel_id")), "schema_url", "wbplanet://channel/channel_detail?channel_id=" + l(c, "channel_id"))).collect(Collectors.toList()))));
                cards.add(card("home_banner", o("list", arr(videosOf(pg, r.uid).stream().limit(3).map(v -> o("banner_id", v.get("media_id").getAsString(),
                        "img_url", v.get("cover_url"), "schema", "wbplanet://video/youtube_player?media_id=" + v.get("media_id"))).collect(Collectors.toList())))));
            }
            videosOf(pg, r.uid).forEach(v -> cards.add(card("home_single_card_video_info", v)));
            return cardList("home_hot", cards, p, next(all, (p - 1) * PAGE) > 0 ? p + 1 : 0);
        });
        api("video/home_recommend_card_stream", r -> {
            List<Long> all = allVideoIds().stream().filter(m -> !has("dislike", r.uid, m) && !has("blockauthor", r.uid, l(videos.get(m), "author"))).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            List<JsonObject> vs = videosOf(page(all, cursor), r.uid), cards = new ArrayList<>();
            // the stream's first page is its head cards, each video on it once; page 1 starts the videos
            if (cursor == 0 && r.n("page", 0) == 0) return cardList("home_recommend_card_stream", headCards(vs, r.uid), 1, 0);
            vs.forEach(v -> cards.add(numCard(7, v)));
            return cardList("home_recommend_card_stream", cards, 0, next(all, cursor));
        });
        api("attention/home", r -> {
            List<Long> followed = ends("follow", r.uid, -1);
            List<Long> all = allVideoIds().stream().filter(m -> followed.contains(l(videos.get(m), "author"))).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            List<JsonObject> items = videosOf(page(all, cursor), r.uid).stream().map(this::recommend).collect(Collectors.toList());
            JsonArray entries = new JsonArray();
            entries.add(o("type", "video_timeline", "title", "关注动态", "next_cursor", next(all, cursor), "data", arr(items)));
            if (r.p.containsKey("is_user_series")) {
                List<JsonObject> us = users.keySet().stream().filter(u -> u != r.uid && !followed.contains(u) && !users.get(u).has("guest"))
                        .map(u -> o("type", "user", "author", user(u, r.uid))).collect(Collectors.toList());
                entries.add(o("type", "user_series", "title", "推荐关注", "data", arr(us)));
            }
            return entries;
        });
        api("attention/home_card_stream", r -> {
            List<Long> followed = ends("follow", r.uid, -1);
            List<Long> all = allVideoIds().stream().filter(m -> followed.contains(l(videos.get(m), "author"))).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            List<JsonObject> cards = videosOf(page(all, cursor), r.uid).stream().map(v -> numCard(7, v)).collect(Collectors.toList());
            if (cursor == 0 && followed.size() < 3) users.keySet().stream().filter(u -> u != r.uid && !followed.contains(u) && !users.get(u).has("guest"))
                    .forEach(u -> cards.add(numCard(1, user(u, r.uid))));
            return cardList("attention", cards, 0, next(all, cursor));
        });
        // friends liked: videos liked by the people the viewer follows (and has not blocked), with their avatars
        api("noone/mappingid/cardlist/231643_11_6001", r -> {
            List<Long> friends = ends("follow", r.uid, -1).stream().filter(f -> !has("flblock", r.uid, f)).collect(Collectors.toList());
            List<Long> liked = allVideoIds().stream().filter(m -> friends.stream().anyMatch(f -> has("like", f, m))).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            List<JsonObject> cards = videosOf(page(liked, cursor), r.uid).stream().map(v -> {
                List<JsonObject> who = friends.stream().filter(f -> has("like", f, l(v, "media_id")))
                        .map(f -> o("uid", String.valueOf(f), "name", str(users.get(f), "screen_name"), "url", img("u" + f))).collect(Collectors.toList());
                JsonObject c = numCard(16, o("video_info", v, "avatar_stack", o("total_count", who.size(), "tag_count", who.size() + "位好友赞过", "avatars", arr(who))));
                c.addProperty("card_id", "16_" + l(v, "media_id"));
                return c;
            }).collect(Collectors.toList());
            return cardList("friends_like", cards, 0, next(liked, cursor));
        });
        api("cardlist", r -> {
            List<Long> all = allVideoIds();
            long cursor = r.n("cursor", r.n("since_id", 0));
            List<JsonObject> vs = videosOf(page(all, cursor), r.uid);
            List<JsonObject> cards = new ArrayList<>();
            for (int i = 0; i < vs.size(); i++) cards.add(numCard(i == 0 && cursor == 0 ? 11 : 7, vs.get(i)));
            return cardList("cardlist", cards, r.n("page", 1), next(all, cursor));
        });
        api("video/show_detail", r -> video(r.n("media_id", r.n("id", 0)), r.uid));
        api("video/show_playback_url", r -> video(r.n("media_id", r.n("id", 0)), r.uid).get("videos"));
        api("video/show_detail_ext", r -> {
            long mid = r.n("media_id", 0);
            JsonObject v = videos.get(mid);
            if (v == null) throw new Fail(22018, "视频不存在");
            JsonArray out = new JsonArray();
            List<Long> same = allVideoIds().stream().filter(m -> m != mid && l(videos.get(m), "author") == l(v, "author")).collect(Collectors.toList());
            // the page plays next what the first group names: the author's videos if any
            if (!same.isEmpty()) out.add(o("type", "user_video", "title", "作者的更多视频", "data", arr(videosOf(same, r.uid).stream().map(this::recommend).collect(Collectors.toList()))));
            List<Long> rest = allVideoIds().stream().filter(m -> m != mid && !same.contains(m)).collect(Collectors.toList());
            out.add(o("type", "recommend", "title", "相关推荐", "data", arr(videosOf(rest, r.uid).stream().map(this::recommend).collect(Collectors.toList()))));
            // the first group's recom_req names the videos it sent; recommend/play_next gets it back as recom_ext
            out.get(0).getAsJsonObject().add("recom_trans_data", o("recom_req", (same.isEmpty() ? rest : same).stream().map(String::valueOf).collect(Collectors.joining(",")), "cacheid", 0));
            return out;
        });
        api("recommend/play_next", r -> {
            long mid = r.n("media_id", 0);
            // recom_ext names the videos sent so far: the others go once, then none, so the list ends
            List<String> sent = new ArrayList<>(List.of(r.s("recom_ext", "").split(",")));
            List<Long> rest = allVideoIds().stream().filter(m -> m != mid && !sent.contains(String.valueOf(m))).collect(Collectors.toList());
            rest.forEach(m -> sent.add(String.valueOf(m)));
            return o("recom_trans_data", o("recom_req", String.join(",", sent), "cacheid", 0),
                    "data", arr(videosOf(rest, r.uid).stream().map(this::recommend).collect(Collectors.toList())));
        });
        Function<Req, Object> rank = r -> {
            long cluster = r.n("cluster_id", 0);
            List<Long> all = videos.values().stream().filter(v -> cluster == 0 || l(v, "channel") == cluster)
                    .sorted((a, b) -> Long.compare(l(b, "plays"), l(a, "plays"))).map(v -> l(v, "media_id")).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            List<JsonObject> cards = new ArrayList<>();
            if (cursor == 0) cards.add(card("video_rank_title", o("title", cluster == 0 ? "排行榜" : str(channel(cluster), "channel_name") + "排行榜")));
            int[] rankNo = {(int) r.n("last_ranking", 0)};
            videosOf(page(all, cursor), r.uid).forEach(v -> {
                v.addProperty("ranking", ++rankNo[0]);
                cards.add(card("hot_rank_videos_object", v));
            });
            JsonObject list = cardList("rank", cards, 1, next(all, cursor));
            // video/rank sends no with_head and reads the list itself; hot/rank reads it under data.videos_object
            if (r.s("with_head", "").isEmpty()) return list;
            if (!"true".equals(r.s("with_head", ""))) return o("data", o("videos_object", list));
            List<JsonObject> tabs = new ArrayList<>(List.of(o("cid", "0", "title", "全部")));
            channels.values().forEach(c -> tabs.add(o("cid", String.valueOf(l(c, "channel_id")), "title", str(c, "channel_name"))));
            int selected = 0;
            for (int i = 0; i < tabs.size(); i++) if (str(tabs.get(i), "cid").equals(String.valueOf(cluster))) selected = i;
            return o("data", o("head_tabs_object", o("data", arr(tabs), "select_label_index", selected), "videos_object", list));
        };
        api("video/rank", rank);
        api("hot/rank", rank);
        api("discovery/category", r -> {
            long cluster = r.n("cluster_id", 0);
            List<JsonObject> cards = new ArrayList<>();
            if (cluster == 0) {
                cards.add(card("category", arr(channels.values().stream().map(c -> channel(c, r.uid)).collect(Collectors.toList()))));
            } else {
                cards.add(card("title_info", arr(List.of(o("name", str(channel(cluster), "text"), "schema", "wbplanet://channel/channel_detail?channel_id=" + cluster)))));
            }
            videosOf(allVideoIds().stream().filter(m -> cluster == 0 || l(videos.get(m), "channel") == cluster).collect(Collectors.toList()), r.uid)
                    .forEach(v -> cards.add(card("single_card_video_info", v)));
            // one page holds the cluster; page -1 tells CategoryListPresenter there is no next one
            JsonObject out = cardList("category", r.n("page", 1) > 1 ? List.of() : cards, -1, 0);
            out.addProperty("category_name", cluster == 0 ? "发现" : str(channel(cluster), "channel_name"));
            return out;
        });

        // fresh user guide
        api("fresh_user_guide/interests", r -> o("cursor", 0, "minimum_selection_count", 1, "header", o("title", "选择你感兴趣的内容", "desc", "为你推荐更合适的视频"),
                "category", arr(channels.values().stream().map(c -> o("id", l(c, "channel_id"), "id_str", String.valueOf(l(c, "channel_id")), "text", str(c, "channel_name"),
                        "bgImg", img("c" + l(c, "channel_id")), "checkedBgImg", img("c" + l(c, "channel_id") + "on"), "isChecked", has("sub", r.uid, l(c, "channel_id")))).collect(Collectors.toList()))));
        api("fresh_user_guide/select_gender", r -> {
            users.get(me(r)).addProperty("gender", r.n("gender", 0));
            users.get(me(r)).remove("goto_scheme");
            return true;
        });
        api("fresh_user_guide/recommend_users", r -> {
            List<Long> picked = new ArrayList<>();
            for (String s : r.s("selected_ids", "").split(",")) if (s.matches("\\d+")) picked.add(Long.parseLong(s));
            // the authors of the picked channels first, then the other members
            List<Long> uids = java.util.stream.Stream.concat(videos.values().stream().filter(v -> picked.isEmpty() || picked.contains(l(v, "channel"))).map(v -> l(v, "author")),
                    users.keySet().stream().filter(u -> !users.get(u).has("guest"))).distinct().filter(u -> u != r.uid).collect(Collectors.toList());
            JsonObject out = userList("friends", uids, r.uid, r.n("cursor", 0));
            out.add("header", o("title", "推荐关注", "desc", "关注他们，看更多好视频", "showChbAll", true));
            return out;
        });

        // social graph
        api("friendships/friends", r -> userList("friends", ends("follow", r.n("uid", r.uid), -1), r.uid, r.n("cursor", 0)));
        api("friendships/followers", r -> userList("followers", ends("follow", -1, r.n("uid", r.uid)), r.uid, r.n("cursor", 0)));
        api("blacklist/my_list", r -> userList("black_list", ends("black", me(r), -1), r.uid, r.n("cursor", 0)));
        for (boolean on : new boolean[]{true, false}) {
            api(on ? "friendships/create" : "friendships/destroy", r -> {
                long uid = me(r);
                List<JsonObject> changed = new ArrayList<>();
                for (String id : r.s("ids", r.s("uid", "")).split(",")) {
                    if (!id.matches("\\d+") || !users.containsKey(Long.parseLong(id))) continue;
                    set("follow", uid, Long.parseLong(id), on);
                    if (on) set("black", uid, Long.parseLong(id), false);
                    changed.add(user(Long.parseLong(id), uid));
                }
                // a follow from a recommending button (recommend_followers) answers the members the viewer may follow next; an unfollow, no one
                List<JsonObject> data = !on ? new ArrayList<>() : !r.p.containsKey("recommend_followers") ? changed : users.keySet().stream()
                        .filter(u -> u != uid && !has("follow", uid, u) && !users.get(u).has("guest")).map(u -> user(u, uid)).collect(Collectors.toList());
                return o("success", !changed.isEmpty(), "data", arr(data));
            });
            api(on ? "chase/create" : "chase/destroy", r -> {
                long uid = me(r);
                int n = 0;
                for (String id : r.s("uids", "").split(",")) if (id.matches("\\d+") && users.containsKey(Long.parseLong(id))) n += set("chase", uid, Long.parseLong(id), on) ? 1 : 0;
                return o("success", n > 0 ? 1 : 0, "errorMsg", n > 0 ? "" : "没有变化");
            });
            api(on ? "blacklist/add" : "blacklist/delete", r -> {
                long uid = me(r);
                for (String id : r.s("black_uids", "").split(",")) {
                    if (!id.matches("\\d+")) continue;
                    set("black", uid, Long.parseLong(id), on);
                    if (on) set("follow", uid, Long.parseLong(id), false);
                }
                return o("success", true);
            });
            api(on ? "friend_likes/block" : "friend_likes/unblock", r -> {
                set("flblock", me(r), r.n("uid", 0), on);
                return o("success", true);
            });
            api(on ? "channel/subscribe" : "channel/un_subscribe", r -> {
                if (!channels.containsKey(r.n("channel_id", 0))) throw new Fail(21401, "频道不存在");
                set("sub", me(r), r.n("channel_id", 0), on);
                return true;
            });
            api(on ? "media/attitudes/update" : "media/attitudes/destroy", r -> {
                long uid = me(r);
                long id = r.n("id", r.n("media_id", 0));
                boolean isComment = r.n("type", 1) == 2;
                set(isComment ? "cmtlike" : "like", uid, id, on);
                return o("success", true, "attitude", on, "liked", on, "attitudes_count", ends(isComment ? "cmtlike" : "like", -1, id).size());
            });
            api(on ? "favorite/create_info" : "favorite/del_info", r -> toggleVideos(r, "fav", on));
            api(on ? "watch_later/create_info" : "watch_later/del_info", r -> toggleVideos(r, "later", on));
        }
        api("friend_likes/friend_list", r -> {
            long uid = me(r);
            List<JsonObject> items = ends("follow", uid, -1).stream().map(f -> o("user", user(f, uid), "block", has("flblock", uid, f))).collect(Collectors.toList());
            return o("list", arr(page(items, r.n("cursor", 0))), "next_cursor", next(items, r.n("cursor", 0)));
        });
        api("friend_likes/block_list", r -> o("block_list", arr(ends("flblock", me(r), -1).stream().map(u -> user(u, r.uid)).collect(Collectors.toList())), "next_cursor", 0));

        // lists of the signed-in user
        api("favorite/query_list", r -> videoEdgeList("fav", me(r), r.uid, r.n("cursor", 0)));
        api("watch_later/query_list", r -> videoEdgeList("later", me(r), r.uid, r.n("cursor", 0)));
        api("play_history/query_list", r -> {
            long uid = me(r);
            List<JsonObject> all = history.values().stream().filter(h -> l(h, "uid") == uid).collect(Collectors.toList());
            Collections.reverse(all);
            long cursor = r.n("cursor", 0);
            List<JsonObject> items = page(all, cursor).stream().map(h -> {
                JsonObject v = video(l(h, "media_id"), uid);
                v.addProperty("play_history_id", str(h, "play_history_id"));
                return o("id", l(h, "media_id"), "play_history_id", str(h, "play_history_id"), "played_time", l(h, "played_time"),
                        "play_finish", l(h, "play_finish"), "date", l(h, "date"), "video_info", v, "type", "video");
            }).collect(Collectors.toList());
            return o("next_cursor", next(all, cursor), "cursor", next(all, cursor), "total_count", all.size(), "show_list", arr(items), "data", arr(items), "list", arr(items));
        });
        api("play_history/report", r -> {
            long uid = me(r);
            JsonElement log = JsonParser.parseString(r.s("play_history_log", "[]"));
            int n = 0;
            for (JsonElement e : log.isJsonArray() ? log.getAsJsonArray() : arr(List.of(log.getAsJsonObject()))) {
                long mid = l(e, "id");
                if (!videos.containsKey(mid)) continue;
                history.remove(uid + ":" + mid);
                long seconds = l(e, "seconds");
                history.put(uid + ":" + mid, o("uid", uid, "media_id", mid, "play_history_id", uid + "_" + mid, "played_time", seconds,
                        "play_finish", seconds >= videos.get(mid).get("duration").getAsDouble() ? 1 : 0, "date", System.currentTimeMillis()));
                videos.get(mid).addProperty("plays", l(videos.get(mid), "plays") + 1);
                n++;
            }
            return o("success", n > 0, "count", n);
        });
        api("play_history/del_info", r -> {
            long uid = me(r);
            int n = 0;
            for (String id : r.s("play_history_id", r.s("media_id", "")).split(",")) n += history.remove(uid + ":" + id.replaceAll(".*_", "")) != null ? 1 : 0;
            return o("success", n > 0);
        });
        api("play_history/clear", r -> {
            long uid = me(r);
            Set<String> keep = new java.util.HashSet<>(java.util.Arrays.asList(r.s("reserve_ids", "").split(",")));
            history.values().removeIf(h -> l(h, "uid") == uid && !keep.contains(str(h, "play_history_id")));
            return o("success", true);
        });
        api("profile/page_inner_count", r -> o("watch_later_count", ends("later", me(r), -1).size(), "my_favorites_count", ends("fav", r.uid, -1).size(),
                "play_history_count", history.values().stream().filter(h -> l(h, "uid") == r.uid).count()));

        // profile
        Function<Req, Object> portfolio = r -> {
            long uid = r.n("uid", r.uid);
            List<Long> all = allVideoIds().stream().filter(m -> l(videos.get(m), "author") == uid).collect(Collectors.toList());
            if (r.path.endsWith("/hot")) all.sort((a, b) -> Long.compare(l(videos.get(b), "plays"), l(videos.get(a), "plays")));
            long cursor = r.path.endsWith("/hot") ? (r.n("page", 1) - 1) * PAGE : r.n("cursor", 0);
            List<JsonObject> items = videosOf(page(all, cursor), r.uid).stream().map(this::recommend).collect(Collectors.toList());
            return o("type", "video_timeline", "title", "作品", "next_cursor", next(all, cursor), "data", arr(items),
                    "recom_trans_data", o("recom_req", "", "cacheid", next(all, cursor)));
        };
        api("profile/portfolio/timeline", portfolio);
        api("profile/portfolio/hot", portfolio);
        api("profile/portfolio/attitude", r -> {
            List<Long> all = ends("like", r.n("uid", r.uid), -1);
            long cursor = r.n("cursor", 0);
            return o("type", "attitude", "next_cursor", next(all, cursor), "data", arr(videosOf(page(all, cursor), r.uid).stream().map(this::recommend).collect(Collectors.toList())));
        });
        api("profile/portfolio/timeline_card_list", r -> {
            long uid = r.n("uid", r.uid);
            List<Long> all = allVideoIds().stream().filter(m -> l(videos.get(m), "author") == uid).collect(Collectors.toList());
            long cursor = r.n("cursor", 0);
            return cardList("timeline", videosOf(page(all, cursor), r.uid).stream().map(v -> numCard(7, v)).collect(Collectors.toList()), 0, next(all, cursor));
        });
        api("profile/playlist", r -> {
            long uid = r.n("uid", r.uid);
            List<JsonObject> items = playlists.values().stream().filter(p -> l(p, "uid") == uid).map(p -> playlistEntry(p, r.uid)).collect(Collectors.toList());
            return o("type", "playlist", "next_cursor", 0, "data", arr(items));
        });
        api("profile/list", r -> {
            JsonObject p = playlists.get(r.n("playlist_id", 0));
            if (p == null) throw new Fail(21501, "合辑不存在");
            List<Long> all = new ArrayList<>();
            p.getAsJsonArray("videos").forEach(e -> all.add(e.getAsLong()));
            long cursor = r.n("cursor", 0);
            return o("playlist_id", String.valueOf(l(p, "playlist_id")), "playlist_name", str(p, "title"), "next_cursor", next(all, cursor),
                    "data", arr(videosOf(page(all, cursor), r.uid).stream().map(this::recommend).collect(Collectors.toList())));
        });
        api("playlist/play_serial_video", r -> {
            JsonObject p = playlists.get(r.n("cluster_id", r.n("playlist_id", 0)));
            if (p == null) throw new Fail(21501, "合辑不存在");
            List<Long> all = new ArrayList<>();
            p.getAsJsonArray("videos").forEach(e -> all.add(e.getAsLong()));
            if ("2".equals(r.s("order_type", "1"))) Collections.reverse(all);
            List<Long> ps = new ArrayList<>(playlists.keySet());
            long nextPl = ps.get((ps.indexOf(l(p, "playlist_id")) + 1) % ps.size());
            List<JsonObject> items = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) items.add(o("index", i, "mid", all.get(i), "mid_str", String.valueOf(all.get(i)), "video_info", video(all.get(i), r.uid)));
            return o("serial_video", o("playlist_name", str(p, "title"), "next_playlist_id", nextPl, "next_playlist_id_str", String.valueOf(nextPl),
                    "total_count", all.size(), "next_id", 0, "previous_id", 0, "videos", arr(items)));
        });
        api("playlists/create", r -> {
            long id = ids.incrementAndGet();
            JsonObject p = o("playlist_id", id, "uid", me(r), "title", r.s("name", "新合辑"), "videos", new JsonArray());
            playlists.put(id, p);
            return o("playlist_id", id, "id", id, "title", str(p, "title"), "name", str(p, "title"));
        });

        // comments
        api("comments/root/list", r -> {
            long mid = r.n("media_id", 0);
            List<JsonObject> roots = comments.values().stream().filter(c -> l(c, "media_id") == mid && !c.has("root")).collect(Collectors.toList());
            if ("heat_sort".equals(r.s("find_type", ""))) roots.sort((a, b) -> ends("cmtlike", -1, l(b, "id")).size() - ends("cmtlike", -1, l(a, "id")).size());
            else Collections.reverse(roots);
            long cursor = r.n("cursor", 0);
            JsonObject v = videos.containsKey(mid) ? video(mid, r.uid) : null;
            return o("root_comments", arr(page(roots, cursor).stream().map(c -> comment(c, r.uid, true)).collect(Collectors.toList())),
                    "total_number", comments.values().stream().filter(c -> l(c, "media_id") == mid).count(), "next_cursor", next(roots, cursor), "video_info", v);
        });
        api("comments/level/two/list", r -> {
            long root = r.n("root_cid", 0);
            if (!comments.containsKey(root)) throw new Fail(21601, "评论不存在");
            List<JsonObject> all = replies(root);
            long cursor = r.n("cursor", 0);
            return o("root_comment", comment(comments.get(root), r.uid, false), "comments", arr(page(all, cursor).stream().map(c -> comment(c, r.uid, false)).collect(Collectors.toList())),
                    "total_number", all.size(), "next_cursor", next(all, cursor));
        });
        api("comments/create", r -> addComment(r, 0));
        api("comments/reply", r -> addComment(r, r.n("cid", r.n("reply_cid", 0))));

        // danmaku: list is read whole (service.request with a class), the rest through MTarget
        raw("/api/barrage/danmaku/list", r -> {
            long mid = r.n("id", 0), from = r.n("start_offset", 0), seg = 60000;
            List<JsonObject> list = danmaku.values().stream().filter(d -> l(d, "media_id") == mid && l(d, "offset") >= from && l(d, "offset") < from + seg)
                    .sorted((a, b) -> Long.compare(l(a, "offset"), l(b, "offset")))
                    .map(d -> o("dmid", l(d, "dmid"), "content", str(d, "content"), "offset", l(d, "offset"), "like_count", ends("dmlike", -1, l(d, "dmid")).size(),
                            "display_icon", has("dmlike", r.uid, l(d, "dmid")) ? 1 : 0, "uid", l(d, "uid"))).collect(Collectors.toList());
            return o("error_code", 0, "response", o("segment_size", seg, "cache_time", 60, "list", arr(list)));
        });
        api("barrage/danmaku/exist_like", r -> o("error_code", 0, "response", arr(List.of(o("liked", has("dmlike", r.uid, r.n("dmid", 0)))))));
        api("barrage/danmaku/report_like", r -> set("dmlike", me(r), r.n("dmid", 0), true) || true);
        // report_spam and create are read whole (error_code; a top-level id)
        raw("/api/barrage/danmaku/report_spam", r -> {
            if (!danmaku.containsKey(r.n("dmid", 0))) return o("error_code", 21702, "error_msg", "弹幕不存在");
            feedbacks.add(o("uid", r.uid, "dmid", r.n("dmid", 0), "class_id", r.s("class_id", ""), "tag_id", r.s("tag_id", ""), "content", r.s("content", "")));
            return o("error_code", 0, "errno", 0);
        });
        raw("/api/barrage/danmaku/create", r -> {
            long mid = r.n("mid", 0);
            if (!videos.containsKey(mid)) throw new Fail(22018, "视频不存在");
            String text = r.s("comment", "");
            if (text.isEmpty()) throw new Fail(21701, "弹幕不能为空");
            long offset = 0;
            for (String part : r.s("ext", "").split("\\|")) if (part.startsWith("danmaku_time:")) offset = Long.parseLong(part.substring(13));
            long id = ids.incrementAndGet();
            danmaku.put(id, o("dmid", id, "media_id", mid, "uid", me(r), "content", text, "offset", offset));
            return o("errno", 0, "errmsg", "", "id", id, "dmid", id, "content", text, "offset", offset);
        });

        // search
        api("search/search_suggestions", r -> {
            String q = r.s("q", "");
            List<JsonObject> cards = new ArrayList<>();
            users.values().stream().filter(u -> !u.has("guest") && str(u, "screen_name").contains(q)).forEach(u -> cards.add(card("search_suggestion_user_card_info", user(l(u, "uid"), r.uid))));
            videos.values().stream().filter(v -> str(v, "title").contains(q)).forEach(v -> cards.add(card("search_suggestion_text_card_info", o("text", str(v, "title")))));
            return cardList("suggestions", cards, 1, 0);
        });
        api("search/do_search", r -> search(r, r.n("type", 0)));
        api("search/do_search_all", r -> {
            String q = r.s("content", r.s("q", ""));
            // type: 0 all, 1 videos, 2 users (the result header's tabs); duration and sort are the filter menu's codes
            long type = r.n("type", 0), dur = r.n("duration", 0), sort = r.n("sort", 0);
            List<JsonObject> cards = new ArrayList<>();
            if (type != 1) users.values().stream().filter(u -> !u.has("guest") && str(u, "screen_name").contains(q)).forEach(u -> cards.add(numCard(1, user(l(u, "uid"), r.uid))));
            List<Long> hits = allVideoIds().stream().filter(m -> str(videos.get(m), "title").contains(q) || str(videos.get(m), "description").contains(q))
                    .filter(m -> dur == 0 || (l(videos.get(m), "duration") < 60) == (dur == 1)).collect(Collectors.toList());
            if (sort == 1) hits.sort((a, b) -> Long.compare(l(videos.get(b), "plays"), l(videos.get(a), "plays")));
            if (type != 2) videosOf(hits, r.uid).forEach(v -> cards.add(numCard(7, v)));
            long cursor = r.n("cursor", 0);
            JsonObject out = cardList("search", page(cards, cursor), 0, next(cards, cursor));
            // header_type 1: the columns SearchVideoPage shows in its DropDownMenu
            if (type != 2) out.getAsJsonObject("cardlist_info").add("header_data", o("filter_columns", arr(List.of(
                    o("field_name", "sort", "default_selection", "0", "filter_item", arr(List.of(o("code", "0", "desc", "综合排序"), o("code", "1", "desc", "最多播放")))),
                    o("field_name", "duration", "default_selection", "0", "filter_item", arr(List.of(o("code", "0", "desc", "全部时长"), o("code", "1", "desc", "1分钟以内"), o("code", "2", "desc", "1分钟以上"))))))));
            if (type != 2) out.getAsJsonObject("cardlist_info").addProperty("header_type", 1);
            return out;
        });
        api("search/do_search_header", r -> {
            String q = r.s("content", "");
            long nv = videos.values().stream().filter(v -> str(v, "title").contains(q) || str(v, "description").contains(q)).count();
            long nu = users.values().stream().filter(u -> !u.has("guest") && str(u, "screen_name").contains(q)).count();
            return cardList("search_header", List.of(card("search_result_header_card_info", arr(List.of(o("type", 0, "count", nv + nu, "text", "综合", "key", "all"),
                    o("type", 1, "count", nv, "text", "视频", "key", "video"), o("type", 2, "count", nu, "text", "用户", "key", "user"))))), 1, 0);
        });
        api("search/search_bar", r -> {
            List<JsonObject> words = videos.values().stream().sorted((a, b) -> Long.compare(l(b, "plays"), l(a, "plays"))).limit(5)
                    .map(v -> o("word", str(v, "title"), "tip", "热")).collect(Collectors.toList());
            return o("data", o("placeholder", words.isEmpty() ? "搜索" : str(words.get(0), "word"), "hot_words", arr(words), "refresh_interval", 300));
        });

        // messages
        api("message/comment", r -> {
            long uid = me(r);
            List<JsonObject> items = comments.values().stream().filter(c -> l(c, "uid") != uid && (l(videos.getOrDefault(l(c, "media_id"), new JsonObject()), "author") == uid
                    || c.has("reply") && comments.containsKey(l(c, "reply")) && l(comments.get(l(c, "reply")), "uid") == uid))
                    .map(c -> message(c.has("reply") ? 4 : 3, l(c, "uid"), l(c, "media_id"), comment(c, uid, false), l(c, "created"))).collect(Collectors.toList());
            Collections.reverse(items);
            return o("uid", uid, "cursor", 0, "data", arr(items));
        });
        api("message/attitude", r -> {
            long uid = me(r);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject v : videos.values()) if (l(v, "author") == uid) for (long who : ends("like", -1, l(v, "media_id"))) if (who != uid) items.add(message(1, who, l(v, "media_id"), null, l(v, "created")));
            for (JsonObject c : comments.values()) if (l(c, "uid") == uid) for (long who : ends("cmtlike", -1, l(c, "id"))) if (who != uid) items.add(message(2, who, l(c, "media_id"), comment(c, uid, false), l(c, "created")));
            return o("uid", uid, "cursor", 0, "data", arr(items));
        });

        // channels
        api("channel/detail_head", r -> {
            JsonObject c = channels.get(r.n("channel_id", 0));
            if (c == null) throw new Fail(21401, "频道不存在");
            JsonObject ch = channel(c, r.uid);
            long plays = videos.values().stream().filter(v -> l(v, "channel") == l(c, "channel_id")).mapToLong(v -> l(v, "plays")).sum();
            // ChannelHeaderInfo reads the first card's data as a list of headers
            JsonObject head = o("channel_bg", img("c" + l(c, "channel_id")), "channel_id", l(c, "channel_id"), "channel_name", str(c, "channel_name"),
                    "channel_type", "video", "channel_play_count", plays, "channel_video_play_count_text", plays + "次播放", "channel_video_count", ch.get("video_count"),
                    "subscribe_count", ch.get("subscribe_count"), "subscribe", ch.get("subscribe"), "channel_label_select", r.n("label_id", 0),
                    "channel_label", arr(List.of(o("label_id", 0, "label_name", "最新"), o("label_id", 1, "label_name", "最热"))));
            return cardList("channel_head", List.of(card("channel_header", arr(List.of(head)))), 1, 0);
        });
        api("channel/detail_card_list", r -> {
            long id = r.n("channel_id", 0);
            List<Long> all = allVideoIds().stream().filter(m -> l(videos.get(m), "channel") == id).collect(Collectors.toList());
            if (r.n("type", r.n("label_id", 0)) == 1) all.sort((a, b) -> Long.compare(l(videos.get(b), "plays"), l(videos.get(a), "plays")));
            long cursor = r.n("cursor", 0);
            return cardList("channel", videosOf(page(all, cursor), r.uid).stream().map(v -> numCard(7, v)).collect(Collectors.toList()), 0, next(all, cursor));
        });
        // all channels' tabs: 1 picks (most played first), 2 all (in seed order)
        api("channel/channel_list", r -> {
            boolean picks = r.n("type", 2) == 1;
            return cardList("channel_list", channels.values().stream().map(c -> channel(c, r.uid))
                    .sorted((a, b) -> picks ? Long.compare(plays(b), plays(a)) : 0)
                    .map(c -> card(picks ? "channel_edit_one_card_info" : "channel_all_one_card_info", c)).collect(Collectors.toList()), 0, 0);
        });
        api("channel/my_subscribe_list", r -> {
            long uid = me(r);
            return cardList("subscribe", ends("sub", uid, -1).stream().filter(channels::containsKey)
                    .map(c -> card("channel_all_one_card_info", channel(channels.get(c), uid))).collect(Collectors.toList()), 1, 0);
        });

        // publishing
        // ContributeLoader reads the whole body (no envelope)
        raw("/api/publish/channels", r -> o("contribution", o("selected_channel_id", channels.keySet().iterator().next(), "details", arr(channels.values().stream().map(c -> o(
                "channel_id", l(c, "channel_id"), "desc", str(c, "channel_name"), "sub_channels", arr(List.of(o("sub_channel_id", l(c, "channel_id"), "name", str(c, "text"), "desc", str(c, "text")))))).collect(Collectors.toList())))));
        // extension is the form as JSON (title, cluster_id, ...): the chosen channel's tags come first
        api("publish/channel_tags", r -> {
            String ext = r.s("extension", "{}");
            long cid = ext.startsWith("{") ? l(JsonParser.parseString(ext), "cluster_id") : 0;
            return o("data", arr(channels.values().stream().sorted((a, b) -> Boolean.compare(l(b, "channel_id") == cid, l(a, "channel_id") == cid))
                    .limit(r.n("count", 25)).map(c -> o("id", l(c, "channel_id"), "name", str(c, "channel_name"), "tag", str(c, "channel_name"))).collect(Collectors.toList())));
        });
        api("publish/playlist", r -> {
            long uid = r.n("uids", me(r));
            List<JsonObject> mine = playlists.values().stream().filter(p -> l(p, "uid") == uid).map(p -> o("playlist_id", l(p, "playlist_id"), "id", l(p, "playlist_id"),
                    "title", str(p, "title"), "name", str(p, "title"), "video_count", p.getAsJsonArray("videos").size())).collect(Collectors.toList());
            return arr(List.of(o("type", "playlist", "playlist_count", mine.size(), "data", arr(mine))));
        });
        api("publish/management", r -> {
            long uid = me(r);
            List<JsonObject> pub = allVideoIds().stream().filter(m -> l(videos.get(m), "author") == uid).map(m -> {
                JsonObject v = video(m, uid);
                v.addProperty("publish_status", 1);
                v.addProperty("create_time", l(videos.get(m), "created")); // ManageItemHolder reads seconds
                return v;
            }).collect(Collectors.toList());
            long cursor = r.n("published_list_cursor", 0);
            return arr(List.of(o("type", "uploaded_video", "next_cursor", 0, "data", new JsonArray()), o("type", "published_video", "next_cursor", next(pub, cursor), "data", arr(page(pub, cursor)))));
        });
        api("publish/delete", r -> {
            long mid = r.n("media_id", 0);
            if (!videos.containsKey(mid) || l(videos.get(mid), "author") != me(r)) throw new Fail(21303, "无权删除");
            videos.remove(mid);
            comments.values().removeIf(c -> l(c, "media_id") == mid);
            return o("success", true);
        });
        raw("/api/publish/status_commit", this::publish);
        api("share/video/weibo", r -> {
            long mid = r.n("id", 0);
            if (!videos.containsKey(mid)) throw new Fail(22018, "视频不存在");
            if (r.n("is_comment", 0) == 1) {
                long id = ids.incrementAndGet();
                comments.put(id, o("id", id, "media_id", mid, "uid", me(r), "text", r.s("status", "转发"), "created", System.currentTimeMillis() / 1000));
            }
            return o("success", true, "id", ids.incrementAndGet(), "text", r.s("status", ""));
        });
        api("share/video/link", r -> {
            if (!videos.containsKey(r.n("media_id", 0))) throw new Fail(22018, "视频不存在");
            return base + "/media/" + r.n("media_id", 0) + ".mp4";
        });
        routes.put("/share/video/link", routes.get("/api/share/video/link"));

        // config, feedback, tasks
        api("config/update_info", r -> {
            JsonObject app = seed.getAsJsonObject("app");
            // the client's version name comes as l_v; a client that names none is not told to update
            String current = r.s("l_v", "");
            boolean newer = current.matches("\\d+(\\.\\d+)*") && compareVersions(str(app, "version"), current) > 0;
            return o("need_update", newer ? 1 : 0, "strategy", l(app, "strategy"), "new_version", str(app, "version"), "title", str(app, "title"),
                    "content", str(app, "content"), "update_url", base + "/download/planetvideo-" + str(app, "version") + ".apk", "cancel_title", "以后再说", "confirm_title", "立即更新");
        });
        api("config/ab_test_config", r -> seed.getAsJsonObject("ab_test"));
        // the user's own feedback (from 0), each followed by the service's receipt (from 1)
        api("feedback/get", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : feedbacks) {
                if (l(f, "uid") != me(r) || !f.has("time")) continue;
                out.add(o("from", 0, "content", str(f, "content"), "time", l(f, "time")));
                out.add(o("from", 1, "content", "已收到你的反馈，谢谢", "time", l(f, "time")));
            }
            seen.put("ServiceCenter:" + me(r), out.size() / 2);
            return arr(out);
        });
        // unread dots: the service's replies the user has not fetched yet
        api("message/unread_dot", r -> {
            long replies = feedbacks.stream().filter(f -> r.uid != 0 && l(f, "uid") == r.uid && f.has("time")).count();
            long unread = replies - seen.getOrDefault("ServiceCenter:" + r.uid, 0);
            return o("dots", arr(List.of(o("id", "ServiceCenter", "type", 2, "value", String.valueOf(unread), "valid", unread > 0 ? 1 : 0))));
        });
        api("feedback/post", r -> {
            if (r.s("content", "").isEmpty()) throw new Fail(21801, "反馈内容不能为空");
            feedbacks.add(o("uid", me(r), "content", r.s("content", ""), "time", System.currentTimeMillis()));
            return o("success", true, "count", feedbacks.size());
        });
        // a dislike: type 2 leaves out the author's videos, any other type the video, from the viewer's recommend stream
        api("feedback/recom", r -> {
            String ext = r.s("feed_back_ext", r.s("feedback_ext", ""));
            feedbacks.add(o("uid", r.uid, "feedback_ext", ext, "type", r.s("forbid_type", r.s("type", ""))));
            long mid = ext.startsWith("media_id:") && ext.substring(9).matches("\\d+") ? Long.parseLong(ext.substring(9)) : 0;
            if (!videos.containsKey(mid)) throw new Fail(22018, "视频不存在");
            if ("2".equals(r.s("forbid_type", ""))) set("blockauthor", me(r), l(videos.get(mid), "author"), true);
            else set("dislike", me(r), mid, true);
            return o("success", true);
        });
        raw("/task/wxbind", r -> {
            boolean bound = r.uid != 0 && !r.s("code", "").isEmpty();
            if (bound) users.get(r.uid).addProperty("wx_code", r.s("code", ""));
            return o("code", bound ? 1 : 0, "message", bound ? "绑定成功" : "请先登录");
        });
        routes.put("/api/task/wxbind", routes.get("/task/wxbind"));

        // player SDK: the app-host forms and the full-URL forms; the play strategy (this server is the only CDN)
        // with the switch thresholds the player reads comes with each manifest reply and strategy switch
        java.util.function.Supplier<JsonObject> playStrategy = () -> o("strategy", o("name", "local", "quality_label", "720p"),
                "video_buffering_max_count", 3, "video_buffering_duration", 5000, "video_firstframe_buffering_duration", 3000, "video_valid_play_duration", 10000);
        Function<Req, Object> batch = r -> {
            JsonArray list = new JsonArray();
            for (String id : r.s("media_ids", r.s("media_id", "")).split(",")) {
                long mid = id.replaceAll(".*:", "").matches("\\d+") ? Long.parseLong(id.replaceAll(".*:", "")) : 0;
                if (!videos.containsKey(mid)) continue;
                JsonObject v = videos.get(mid);
                list.add(o("media_id", id, "expire_time", 3600, "duration", (long) (v.get("duration").getAsDouble() * 1000),
                        "details", arr(List.of(track(v, "mp4_720p", 720), track(v, "mp4_ld", 360)).stream().peek(t -> t.addProperty("duration", (long) (v.get("duration").getAsDouble() * 1000))).collect(Collectors.toList()))));
            }
            return o("list", list, "extension", playStrategy.get());
        };
        raw("/api/playback/batch_get", batch);
        raw("/2/!/multimedia/playback/batch_get", batch);
        // the same urls back
        Function<Req, Object> strategy = r -> o("urls", JsonParser.parseString(r.s("urls", "[]")), "extension", playStrategy.get());
        raw("/api/apply_play_strategy", strategy);
        raw("/2/!/multimedia/apply_play_strategy", strategy);
        Function<Req, Object> machine = r -> o("register_id", "m" + Integer.toHexString(String.valueOf(r.p.getOrDefault("client_info", r.s("capacity", ""))).hashCode()),
                "client_confs", o("client_http_timeout", 15000, "batch_get_error_cache_time", 30000, "client_cache_type_mapping", new JsonArray()));
        raw("/api/machine/register", machine);
        raw("/2/video/machine", machine);
        // media urls of this server are signed for an hour (Expires in seconds, ssig); others are refused
        raw("/2/!/statuses/get_ssig_url", r -> {
            String url = r.s("url", "").replaceAll("[?&](Expires|ssig)=[^&]*", "");
            return o("result", url.startsWith(base) ? 0 : 1, "result_data", o("ssig_url", url + (url.contains("?") ? "&" : "?")
                    + "Expires=" + (System.currentTimeMillis() / 1000 + 3600) + "&ssig=" + Integer.toHexString(url.hashCode())));
        });
        raw("/2/debug/video_log", r -> o("code", 0, "received", r.p.size()));

        // upload hosts
        raw("/2/multimedia/multidiscovery.json", r -> discovery());
        raw("/2/fileplatform/dispatch.json", r -> dispatch());
        raw("/2/!/multimedia/dispatch", r -> dispatch());
        raw("/2/upload/init", r -> {
            me(r);
            long mid = ids.incrementAndGet();
            chunks.put("up" + mid, new TreeMap<>());
            return o("upload_id", "up" + mid, "media_id", String.valueOf(mid), "auth", r.s("session_id", ""), "idc", "local",
                    "strategy", o("upload_protocol", "binary", "chunk_size", 512 * 1024, "chunk_retry", 1, "chunk_delay", 0, "threads", 1));
        });
        raw("/2/upload/upload", r -> {
            TreeMap<Integer, byte[]> parts = chunks.get(r.s("upload_id", ""));
            if (parts == null) throw new Fail(21304, "upload_id 无效");
            parts.put((int) r.n("index", parts.size()), r.body);
            return o("result", true);
        });
        raw("/2/upload/check", r -> {
            TreeMap<Integer, byte[]> parts = chunks.get(r.s("upload_id", ""));
            if (parts == null) throw new Fail(21304, "upload_id 无效");
            boolean done = "finish".equals(r.s("action", "")) && parts.size() >= r.n("count", parts.size());
            if (done) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                parts.values().forEach(b -> out.write(b, 0, b.length));
                uploaded.put(r.n("media_id", 0), out.toByteArray());
            }
            return o("result", done || !"finish".equals(r.s("action", "")), "received", arr(parts.keySet().stream().map(i -> gson.toJsonTree(i)).collect(Collectors.toList())),
                    "upload_id", r.s("upload_id", ""), "media_id", r.s("media_id", ""), "auth", r.s("session_id", ""));
        });
        raw("/2/fileplatform/init.json", this::uploadInit);
        raw("/2/fileplatform/check.json", this::uploadInit);
        raw("/2/fileplatform/upload.json", this::uploadChunk);
        raw("/2/fileplatform/merge.json", r -> o("succ", "true", "fid", String.valueOf(join(r.s("filetoken", ""))), "media_id", String.valueOf(join(r.s("filetoken", "")))));

        // core SDK
        raw("/2/sdk/union_config", r -> o("patch_info", "[]", "apkInfo", o("aid", r.s("aid", ""), "platform", r.s("platform", ""), "version", str(seed.getAsJsonObject("app"), "version"))));
        raw("/2/logservice/proxy/miniprogram/versionsub", r -> o("code", 0, "result", true, "received", r.p.size()));
    }

    JsonObject toggleVideos(Req r, String kind, boolean on) {
        long uid = me(r);
        int n = 0;
        for (String id : r.s("media_ids", r.s("media_id", r.s("ids", r.s("id", "")))).split(",")) {
            if (id.matches("\\d+") && videos.containsKey(Long.parseLong(id))) n += set(kind, uid, Long.parseLong(id), on) ? 1 : 0;
        }
        return o("success", true, "changed", n, "favorite", on, "count", ends(kind, uid, -1).size());
    }

    JsonObject addComment(Req r, long replyTo) {
        long uid = me(r);
        long mid = r.n("media_id", r.n("id", 0));
        String text = r.s("comment", r.s("text", r.s("content", "")));
        if (text.isEmpty()) throw new Fail(21602, "评论不能为空");
        long id = ids.incrementAndGet();
        JsonObject c = o("id", id, "uid", uid, "text", text, "created", System.currentTimeMillis() / 1000);
        if (replyTo != 0) {
            JsonObject to = comments.get(replyTo);
            if (to == null) throw new Fail(21601, "评论不存在");
            mid = l(to, "media_id");
            c.addProperty("root", to.has("root") ? l(to, "root") : replyTo);
            c.addProperty("reply", replyTo);
        }
        if (!videos.containsKey(mid)) throw new Fail(22018, "视频不存在");
        c.addProperty("media_id", mid);
        comments.put(id, c);
        return comment(c, uid, false);
    }

    JsonObject playlistEntry(JsonObject p, long viewer) {
        List<Long> mids = new ArrayList<>();
        p.getAsJsonArray("videos").forEach(e -> mids.add(e.getAsLong()));
        List<JsonObject> vs = videosOf(mids, viewer);
        return o("type", "playlist", "playlist_name", str(p, "title"), "topic_id", String.valueOf(l(p, "playlist_id")), "topic_name", str(p, "title"),
                "total_count", vs.size(), "video_list", arr(vs), "video_info", vs.isEmpty() ? null : vs.get(0), "author", user(l(p, "uid"), viewer),
                "playlist_id", l(p, "playlist_id"), "title", str(p, "title"),
                "scheme", "wbplanet://playlist_detail?playlist_id=" + l(p, "playlist_id") + "&title=" + java.net.URLEncoder.encode(str(p, "title"), java.nio.charset.StandardCharsets.UTF_8));
    }

    JsonObject message(int type, long who, long mid, JsonObject comment, long time) {
        JsonObject v = videos.get(mid);
        return o("type", "message_content", "data", o("message_type", type, "who", user(who, 0), "media_id", mid, "cover_url", img("v" + mid),
                "video_title", v == null ? "" : str(v, "title"), "video_duration", v == null ? 0 : v.get("duration").getAsDouble(),
                "src_comment", comment, "unread", 1, "addtime", time * 1000)); // the seed's seconds, the model's ms
    }

    JsonObject search(Req r, long type) {
        String q = r.s("content", r.s("q", ""));
        Predicate<JsonObject> hit = v -> str(v, "title").contains(q) || str(v, "description").contains(q);
        List<JsonObject> cards = new ArrayList<>();
        if (type != 1) {
            users.values().stream().filter(u -> !u.has("guest") && str(u, "screen_name").contains(q)).forEach(u -> cards.add(card("search_suggestion_user_card_info", user(l(u, "uid"), r.uid))));
        }
        if (type != 2) {
            List<Long> all = allVideoIds().stream().filter(m -> hit.test(videos.get(m))).collect(Collectors.toList());
            if (!all.isEmpty()) cards.add(card("search_result_title_card_info", o("top_left_text", "视频", "top_right_text", all.size() + "个结果", "type", 1)));
            videosOf(all, r.uid).forEach(v -> cards.add(card("search_result_video_card_info", v)));
        }
        long cursor = r.n("cursor", 0);
        return cardList("search", page(cards, cursor), 0, next(cards, cursor));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
