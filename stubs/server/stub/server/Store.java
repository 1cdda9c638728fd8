// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The in-memory data of the stand-in, seeded from data.json, and the JSON shapes the app reads
 * (snake_case keys). Callers hold the store's lock.
 */
final class Store {
    private static final String[] COLORS = {"#E91E63", "#3F51B5", "#009688", "#FF9800", "#9C27B0", "#795548"};

    /** A conversation; members map user id to the time they joined. */
    static final class Conv {
        String code, type, title, description, thumbnailUrl;
        int creatorId;
        long createdAt;
        final Map<Integer, Long> members = new LinkedHashMap<>();
        final List<JsonObject> messages = new ArrayList<>();
        final List<JsonObject> songs = new ArrayList<>();
        final Set<Integer> muted = new HashSet<>(), blocked = new HashSet<>();
        final List<JsonObject> invites = new ArrayList<>();

        long lastActivity() {
            return messages.isEmpty() ? createdAt : messages.get(messages.size() - 1).get("send_at").getAsLong();
        }
    }

    final String base;
    final JsonObject config;
    final JsonObject bot;
    final List<JsonObject> songs = new ArrayList<>(), radios = new ArrayList<>();
    /** Server playlists, and users' synced ones (these carry owner_id). */
    final List<JsonObject> playlists = new ArrayList<>();
    final List<Integer> banners = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    /** "follower>followee" pairs. */
    final Set<String> follows = new HashSet<>();
    final List<Conv> convs = new ArrayList<>();
    /** What was posted and kept: song requests, guests, premium marks. */
    final List<JsonObject> songRequests = new ArrayList<>(), guests = new ArrayList<>(), premiums = new ArrayList<>();

    Store(File dataFile, String base) throws IOException {
        this.base = base;
        long now = System.currentTimeMillis();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        JsonObject data = JsonParser.parseString(text).getAsJsonObject();
        config = data.getAsJsonObject("config");
        bot = data.getAsJsonObject("bot");
        data.getAsJsonArray("songs").forEach(e -> songs.add(e.getAsJsonObject()));
        data.getAsJsonArray("radios").forEach(e -> radios.add(e.getAsJsonObject()));
        data.getAsJsonArray("playlists").forEach(e -> playlists.add(e.getAsJsonObject()));
        data.getAsJsonArray("banners").forEach(e -> banners.add(e.getAsInt()));
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            u.addProperty("last_time_online", relative(u.get("last_time_online").getAsLong(), now));
            users.add(u);
        }
        data.getAsJsonArray("follows").forEach(e -> follows.add(e.getAsJsonArray().get(0).getAsInt() + ">" + e.getAsJsonArray().get(1).getAsInt()));
        for (JsonElement e : data.getAsJsonArray("conversations")) {
            JsonObject o = e.getAsJsonObject();
            Conv c = new Conv();
            c.code = o.get("code").getAsString();
            c.type = o.get("type").getAsString();
            c.title = o.get("title").getAsString();
            c.description = o.get("description").getAsString();
            c.thumbnailUrl = o.get("thumbnail_url").getAsString();
            c.creatorId = o.get("creator_id").getAsInt();
            c.createdAt = now - 86_400_000L;
            o.getAsJsonArray("members").forEach(m -> c.members.put(m.getAsInt(), c.createdAt));
            o.getAsJsonArray("song_ids").forEach(id -> c.songs.add(song(id.getAsString())));
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject msg = m.getAsJsonObject();
                msg.addProperty("send_at", relative(msg.get("send_at").getAsLong(), now));
                msg.addProperty("conversation_code", c.code);
                c.messages.add(msg);
            }
            convs.add(c);
        }
    }

    private static long relative(long value, long now) {
        return value <= 0 ? now + value : value;
    }

    // ------------------------------------------------------------------ look-ups

    JsonObject song(String id) {
        for (JsonObject s : songs) if (s.get("id").getAsString().equals(id)) return s;
        for (JsonObject s : radios) if (s.get("id").getAsString().equals(id)) return s;
        return null;
    }

    JsonObject user(int id) {
        for (JsonObject u : users) if (u.get("id").getAsInt() == id) return u;
        return null;
    }

    JsonObject userByToken(String token) {
        if (token == null) return null;
        for (JsonObject u : users) if (token.equals(str(u, "api_token"))) return u;
        return null;
    }

    JsonObject playlist(int id) {
        for (JsonObject p : playlists) if (p.get("id").getAsInt() == id) return p;
        return null;
    }

    Conv conv(String code) {
        for (Conv c : convs) if (c.code.equals(code)) return c;
        return null;
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    boolean isFollowing(int follower, int followee) {
        return follows.contains(follower + ">" + followee);
    }

    int followersCount(int userId) {
        int n = 0;
        for (String f : follows) if (f.endsWith(">" + userId)) n++;
        return n;
    }

    // ------------------------------------------------------------------ changes

    /** Finds the user who logged in with this provider token, or creates one. */
    JsonObject login(String provider, String token) {
        String key = provider + ":" + token;
        for (JsonObject u : users) if (key.equals(str(u, "login"))) return u;
        int id = 1;
        for (JsonObject u : users) id = Math.max(id, id(u) + 1);
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("name", "User " + id);
        u.addProperty("avatar", base + "media/avatar.png");
        u.addProperty("bio", "");
        u.addProperty("api_token", "token-user-" + id);
        JsonObject cfg = new JsonObject();
        cfg.addProperty("color", COLORS[id % COLORS.length]);
        u.add("config", cfg);
        u.addProperty("online", false);
        u.addProperty("last_time_online", System.currentTimeMillis());
        u.addProperty("login", key);
        u.add("favorites", new JsonArray());
        users.add(u);
        return u;
    }

    int nextPlaylistId() {
        int id = 1;
        for (JsonObject p : playlists) id = Math.max(id, id(p) + 1);
        return id;
    }

    Conv newConv(String type, int creatorId) {
        Conv c = new Conv();
        c.code = UUID.randomUUID().toString();
        c.type = type;
        c.creatorId = creatorId;
        c.createdAt = System.currentTimeMillis();
        c.members.put(creatorId, c.createdAt);
        convs.add(c);
        return c;
    }

    // ------------------------------------------------------------------ JSON the app reads

    static <T> List<T> page(List<T> list, int limit, int offset) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (keep.test(t)) out.add(t);
        return out;
    }

    /** Case-insensitive substring of one of the keys; a null or empty keyword matches all. */
    static boolean matches(JsonObject o, String keyword, String... keys) {
        if (keyword == null || keyword.isEmpty()) return true;
        String k = keyword.toLowerCase(Locale.ROOT);
        for (String key : keys) {
            String v = str(o, key);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    /** A user as others see it (no api_token); withToken for the user's own answers. */
    JsonObject userView(JsonObject u, boolean withToken) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "name", "avatar", "bio", "gender", "config", "online", "last_time_online"}) {
            if (u.has(k)) v.add(k, u.get(k));
        }
        v.addProperty("followers_count", followersCount(id(u)));
        if (withToken) v.add("api_token", u.get("api_token"));
        return v;
    }

    JsonArray usersView(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject u : list) a.add(userView(u, false));
        return a;
    }

    JsonObject playlistView(JsonObject p, boolean withSongs, int limit, int offset) {
        JsonObject v = new JsonObject();
        v.add("id", p.get("id"));
        v.add("name", p.get("name"));
        v.add("thumbnail_url", p.get("thumbnail_url"));
        List<JsonObject> list = playlistSongs(p);
        v.addProperty("songs_count", list.size());
        if (withSongs) v.add("songs", HttpCall.GSON.toJsonTree(page(list, limit, offset)));
        return v;
    }

    List<JsonObject> playlistSongs(JsonObject p) {
        return songsOf(p.getAsJsonArray("song_ids"));
    }

    List<JsonObject> songsOf(JsonArray ids) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject s = song(id.getAsString());
            if (s != null) list.add(s);
        }
        return list;
    }

    JsonArray playlistsView(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(playlistView(p, false, 0, 0));
        return a;
    }

    /** A stored message with its sender as it is now. */
    JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        int senderId = m.get("sender_id").getAsInt();
        JsonObject sender = senderId == id(bot) ? bot : user(senderId);
        if (sender != null) v.add("sender", userView(sender, false));
        if (!v.has("properties")) v.add("properties", new JsonArray());
        return v;
    }

    /** The conversation as the viewer (or null) sees it; messages oldest first. */
    JsonObject convView(Conv c, JsonObject viewer, boolean withMessages) {
        JsonObject v = new JsonObject();
        v.addProperty("code", c.code);
        v.addProperty("type", c.type);
        v.addProperty("title", c.title);
        v.addProperty("description", c.description);
        v.addProperty("thumbnail_url", c.thumbnailUrl);
        v.addProperty("creator_id", c.creatorId);
        JsonArray members = new JsonArray();
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (Map.Entry<Integer, Long> m : c.members.entrySet()) {
            JsonObject u = user(m.getKey());
            if (u == null) continue;
            JsonObject member = userView(u, false);
            JsonObject pivot = new JsonObject();
            pivot.addProperty("created_at", gmt.format(new Date(m.getValue())));
            member.add("user_conversation", pivot);
            members.add(member);
        }
        v.add("members", members);
        JsonArray messages = new JsonArray();
        if (withMessages) for (JsonObject m : c.messages) messages.add(messageView(m));
        v.add("messages", messages);
        v.add("songs", HttpCall.GSON.toJsonTree(c.songs));
        int viewerId = viewer == null ? -1 : id(viewer);
        v.addProperty("mute", c.muted.contains(viewerId));
        v.addProperty("block", c.blocked.contains(viewerId));
        return v;
    }
}
