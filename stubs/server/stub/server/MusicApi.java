// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** The music API, /api/v2. */
final class MusicApi {
    private final Store store;
    private final MediaFiles media;

    MusicApi(Store store, MediaFiles media) {
        this.store = store;
        this.media = media;
    }

    static JsonObject need(JsonObject user) {
        if (user == null) throw new HttpCall.Fail(401, "user token required");
        return user;
    }

    /** Answers the call when it is a music API route; false otherwise. */
    boolean handle(HttpCall c, JsonObject user) throws IOException {
        String p = "/api/v2";
        int limit = c.qInt("limit", 0), offset = c.qInt("offset", 0);
        if (c.is("GET", p + "/configs")) {
            c.json(store.config);
        } else if (c.is("GET", p + "/dashboard")) {
            JsonObject d = new JsonObject();
            List<JsonObject> banners = new ArrayList<>();
            for (int id : store.banners) banners.add(store.playlist(id));
            d.add("banners", store.playlistsView(banners));
            d.add("playlists", store.playlistsView(serverPlaylists(false)));
            c.json(d);
        } else if (c.is("GET", p + "/songs/chart")) {
            List<JsonObject> chart = new ArrayList<>(store.songs);
            chart.sort(Comparator.comparingLong((JsonObject s) -> s.get("play_count").getAsLong()).reversed());
            c.json(songList(Store.page(chart, limit, offset)));
        } else if (c.is("GET", p + "/radios")) {
            c.json(store.radios);
        } else if (c.is("GET", p + "/songs/search")) {
            String k = c.q("keyword");
            c.json(Store.page(Store.filter(store.songs, s -> Store.matches(s, k, "title", "description")), limit, offset));
        } else if (c.is("POST", p + "/songs/request")) {
            JsonObject r = new JsonObject();
            r.addProperty("keyword", c.form().get("keyword"));
            store.songRequests.add(r);
            c.json(new JsonObject());
        } else if (c.is("PUT", p + "/songs/([^/]+)/(play|favorites)")) {
            JsonObject s = song(c.arg(1));
            String key = c.arg(2).equals("play") ? "play_count" : "favorite_count";
            s.addProperty(key, s.get(key).getAsInt() + 1);
            c.json(new JsonObject());
        } else if (c.is("GET", p + "/songs/([^/]+)/do-presigned-url")) {
            JsonObject r = new JsonObject();
            r.addProperty("url", store.base + "media/" + media.fileFor(song(c.arg(1)).get("id").getAsString()));
            c.json(r);
        } else if (c.is("GET", p + "/playlists")) {
            c.json(playlistList(Store.page(serverPlaylists(false), limit, offset)));
        } else if (c.is("GET", p + "/playlists/featured")) {
            c.json(playlistList(Store.page(serverPlaylists(true), limit, offset)));
        } else if (c.is("GET", p + "/playlists/(\\d+)")) {
            c.json(store.playlistView(playlist(c.argInt(1)), true, limit, offset));
        } else if (c.is("GET", p + "/playlists/(\\d+)/songs")) {
            c.json(songList(Store.page(store.playlistSongs(playlist(c.argInt(1))), limit, offset)));
        } else if (c.is("POST", p + "/login/(google|facebook)")) {
            Map<String, String> f = c.form();
            if (f.get("token") == null || f.get("token").isEmpty()) throw new HttpCall.Fail(422, "token required");
            JsonObject u = store.login(c.arg(1), f.get("token"));
            if (f.get("country_code") != null) u.addProperty("country_code", f.get("country_code"));
            c.json(store.userView(u, true));
        } else if (c.is("PUT", p + "/users")) {
            need(user);
            for (Map.Entry<String, String> e : c.form().entrySet()) {
                if (List.of("name", "bio", "gender", "country_code", "avatar").contains(e.getKey())) {
                    user.addProperty(e.getKey(), e.getValue());
                }
            }
            c.json(store.userView(user, true));
        } else if (c.is("GET", p + "/users/(\\d+)")) {
            c.json(profile(user(c.argInt(1)), user));
        } else if (c.is("GET", p + "/users/(\\d+)/follow")) {
            c.json(followInfo(user(c.argInt(1)), user));
        } else if (c.is("POST", p + "/users/(\\d+)/follow")) {
            int me = Store.id(need(user)), other = Store.id(user(c.argInt(1)));
            if (me == other) throw new HttpCall.Fail(422, "cannot follow yourself");
            String key = me + ">" + other;
            boolean now = !store.follows.remove(key);
            if (now) store.follows.add(key);
            c.json(now);
        } else if (c.is("POST", p + "/users/device")) {
            need(user).add("device", c.json());
            c.json(true);
        } else if (c.is("POST", p + "/users/premium")) {
            JsonObject r = new JsonObject();
            c.form().forEach(r::addProperty);
            store.premiums.add(r);
            if (user != null) user.addProperty("premium", true);
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/users/guess")) {
            JsonObject r = new JsonObject();
            c.form().forEach(r::addProperty);
            store.guests.removeIf(g -> Store.str(g, "app_id") != null && Store.str(g, "app_id").equals(Store.str(r, "app_id")));
            store.guests.add(r);
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/users/(\\d+)/avatar")) {
            JsonObject u = user(c.argInt(1));
            if (Store.id(u) != Store.id(need(user))) throw new HttpCall.Fail(403, "not your avatar");
            String url = media.store(c.file());
            u.addProperty("avatar", url);
            JsonObject r = new JsonObject();
            r.addProperty("url", url);
            c.json(r);
        } else if (c.is("POST", p + "/sync/(songs|songs/remove|playlists|playlists/remove)")) {
            sync(c.arg(1), c.form(), need(user));
            c.json(new JsonObject());
        } else {
            return false;
        }
        return true;
    }

    private JsonObject song(String id) {
        JsonObject s = store.song(id);
        if (s == null) throw new HttpCall.Fail(404, "no song " + id);
        return s;
    }

    private JsonObject playlist(int id) {
        JsonObject pl = store.playlist(id);
        if (pl == null) throw new HttpCall.Fail(404, "no playlist " + id);
        return pl;
    }

    private JsonObject user(int id) {
        JsonObject u = store.user(id);
        if (u == null) throw new HttpCall.Fail(404, "no user " + id);
        return u;
    }

    private List<JsonObject> serverPlaylists(boolean featuredOnly) {
        return Store.filter(store.playlists, pl -> !pl.has("owner_id")
                && (!featuredOnly || (pl.has("featured") && pl.get("featured").getAsBoolean())));
    }

    private static JsonObject songList(List<JsonObject> songs) {
        JsonObject r = new JsonObject();
        r.add("songs", HttpCall.GSON.toJsonTree(songs));
        return r;
    }

    private JsonObject playlistList(List<JsonObject> playlists) {
        JsonObject r = new JsonObject();
        r.add("playlists", store.playlistsView(playlists));
        return r;
    }

    private JsonObject profile(JsonObject u, JsonObject viewer) {
        JsonObject r = new JsonObject();
        int id = Store.id(u);
        r.add("user", store.userView(u, false));
        r.add("my_playlists", store.playlistsView(Store.filter(store.playlists,
                pl -> pl.has("owner_id") && pl.get("owner_id").getAsInt() == id)));
        r.add("favorite_songs", HttpCall.GSON.toJsonTree(store.songsOf(u.getAsJsonArray("favorites"))));
        r.addProperty("followers_count", store.followersCount(id));
        r.addProperty("is_followed", viewer != null && store.isFollowing(Store.id(viewer), id));
        return r;
    }

    private JsonObject followInfo(JsonObject u, JsonObject viewer) {
        int id = Store.id(u);
        JsonArray followers = new JsonArray(), followings = new JsonArray();
        for (JsonObject other : store.users) {
            int o = Store.id(other);
            if (store.isFollowing(o, id)) followers.add(followUser(other, viewer));
            if (store.isFollowing(id, o)) followings.add(followUser(other, viewer));
        }
        JsonObject r = new JsonObject();
        r.add("followers", followers);
        r.add("followings", followings);
        return r;
    }

    private JsonObject followUser(JsonObject u, JsonObject viewer) {
        JsonObject v = store.userView(u, false);
        v.addProperty("is_followed", viewer != null && store.isFollowing(Store.id(viewer), Store.id(u)));
        return v;
    }

    /**
     * Keeps a user's local playlists: source_id is the app's local playlist id; local playlist 1
     * (favorites) is the user's favorite songs.
     */
    private void sync(String what, Map<String, String> f, JsonObject user) {
        int sourceId = Integer.parseInt(f.get("source_id"));
        String install = f.get("time_install");
        int owner = Store.id(user);
        if (sourceId == 1 && what.startsWith("songs")) {
            JsonArray favorites = user.getAsJsonArray("favorites");
            JsonPrimitive songId = new JsonPrimitive(f.get("song_id"));
            favorites.remove(songId);
            if (what.equals("songs")) favorites.add(songId);
            return;
        }
        List<JsonObject> mine = Store.filter(store.playlists, pl -> pl.has("owner_id")
                && pl.get("owner_id").getAsInt() == owner && pl.get("source_id").getAsInt() == sourceId
                && (install == null || pl.get("time_install").getAsString().equals(install)));
        if (mine.isEmpty() && (what.equals("playlists") || what.equals("songs"))) {
            // Songs may arrive before their playlist; the playlist's name comes with sync/playlists.
            JsonObject pl = new JsonObject();
            pl.addProperty("id", store.nextPlaylistId());
            pl.addProperty("name", "Playlist");
            pl.addProperty("thumbnail_url", store.base + "media/art-playlist.png");
            pl.addProperty("owner_id", owner);
            pl.addProperty("source_id", sourceId);
            pl.addProperty("time_install", install == null ? 0 : Long.parseLong(install));
            pl.add("song_ids", new JsonArray());
            store.playlists.add(pl);
            mine.add(pl);
        }
        JsonPrimitive songId = new JsonPrimitive(String.valueOf(f.get("song_id")));
        switch (what) {
            case "playlists":
                mine.get(0).addProperty("name", f.get("name"));
                break;
            case "playlists/remove":
                store.playlists.removeAll(mine);
                break;
            case "songs":
                JsonArray ids = mine.get(0).getAsJsonArray("song_ids");
                if (!ids.contains(songId)) ids.add(songId);
                break;
            default: // songs/remove: no time_install is sent, so every install's playlist loses it
                for (JsonObject pl : mine) pl.getAsJsonArray("song_ids").remove(songId);
        }
    }
}
