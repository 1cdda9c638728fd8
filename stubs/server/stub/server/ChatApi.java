// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stub.server.MusicApi.need;

/** The chat API, /api/v4. */
final class ChatApi {
    private final Store store;
    private final MediaFiles media;

    ChatApi(Store store, MediaFiles media) {
        this.store = store;
        this.media = media;
    }

    /** Answers the call when it is a chat API route; false otherwise. */
    boolean handle(HttpCall c, JsonObject user) throws IOException {
        String p = "/api/v4";
        int limit = c.qInt("limit", 0), offset = c.qInt("offset", 0);
        if (c.is("GET", p + "/conversations")) {
            int me = Store.id(need(user));
            List<Store.Conv> mine = Store.filter(store.convs, cv -> !cv.type.equals("channel") && cv.members.containsKey(me));
            mine.sort(Comparator.comparingLong(Store.Conv::lastActivity).reversed());
            c.json(convs(Store.page(mine, limit, offset), user));
        } else if (c.is("GET", p + "/conversations/groups")) {
            String k = c.q("keyword");
            List<Store.Conv> groups = Store.filter(store.convs, cv -> cv.type.equals("group")
                    && (k == null || k.isEmpty() || (cv.title + "\n" + cv.description).toLowerCase().contains(k.toLowerCase())));
            c.json(convs(Store.page(groups, limit, offset), user));
        } else if (c.is("POST", p + "/conversations/groups")) {
            JsonObject body = c.json();
            Store.Conv cv = store.newConv("group", Store.id(need(user)));
            edit(cv, body);
            c.json(store.convView(cv, user, true));
        } else if (c.is("POST", p + "/conversations/groups/upload-cover")) {
            JsonObject r = new JsonObject();
            r.addProperty("url", media.store(c.file()));
            c.json(r);
        } else if (c.is("PUT", p + "/conversations/groups/([^/]+)")) {
            Store.Conv cv = creatorOnly(conv(c.arg(1)), user);
            edit(cv, c.json());
            c.json(store.convView(cv, user, true));
        } else if (c.is("GET", p + "/conversations/direct")) {
            int me = Store.id(need(user)), other = c.qInt("receiver_id", -1);
            if (store.user(other) == null) throw new HttpCall.Fail(404, "no user " + other);
            Store.Conv cv = null;
            for (Store.Conv x : store.convs) {
                if (x.type.equals("direct") && x.members.containsKey(me) && x.members.containsKey(other)
                        && x.members.size() == (me == other ? 1 : 2)) cv = x;
            }
            if (cv == null) {
                cv = store.newConv("direct", me);
                cv.title = cv.description = cv.thumbnailUrl = "";
                cv.members.put(other, cv.createdAt);
            }
            c.json(store.convView(cv, user, true));
        } else if (c.is("GET", p + "/conversations/([^/]+)")) {
            Store.Conv cv = conv(c.arg(1));
            if (cv.type.equals("direct") && (user == null || !cv.members.containsKey(Store.id(user)))) {
                throw new HttpCall.Fail(403, "not a member");
            }
            c.json(store.convView(cv, user, true));
        } else if (c.is("DELETE", p + "/conversations/([^/]+)")) {
            store.convs.remove(creatorOnly(conv(c.arg(1)), user));
            c.json(new JsonObject());
        } else if (c.is("GET", p + "/conversations/([^/]+)/members")) {
            List<JsonObject> members = new ArrayList<>();
            for (int id : conv(c.arg(1)).members.keySet()) if (store.user(id) != null) members.add(store.user(id));
            c.json(store.usersView(members));
        } else if (c.is("DELETE", p + "/conversations/([^/]+)/members/(\\d+)")) {
            Store.Conv cv = creatorOnly(conv(c.arg(1)), user);
            if (cv.members.remove(c.argInt(2)) == null) throw new HttpCall.Fail(404, "not a member");
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/conversations/([^/]+)/(mute|un-mute|block|un-block)")) {
            Store.Conv cv = conv(c.arg(1));
            int me = Store.id(need(user));
            String what = c.arg(2);
            if (what.endsWith("mute")) {
                if (what.startsWith("un")) cv.muted.remove(me); else cv.muted.add(me);
            } else {
                if (what.startsWith("un")) cv.blocked.remove(me); else cv.blocked.add(me);
            }
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/conversations/([^/]+)/add-song")) {
            // Sent without a user token by the app, so the creator cannot be checked here.
            Store.Conv cv = conv(c.arg(1));
            JsonObject song = c.json();
            if (!song.has("id")) throw new HttpCall.Fail(422, "song id required");
            cv.songs.removeIf(s -> s.get("id").getAsString().equals(song.get("id").getAsString()));
            cv.songs.add(song);
            c.json(store.convView(cv, user, true));
        } else if (c.is("POST", p + "/conversations/([^/]+)/remove-song")) {
            String songId = c.form().get("song_id");
            conv(c.arg(1)).songs.removeIf(s -> s.get("id").getAsString().equals(songId));
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/users/conversations/([^/]+)/(join|leave)")) {
            Store.Conv cv = conv(c.arg(1));
            int me = Store.id(need(user));
            if (!cv.type.equals("group")) throw new HttpCall.Fail(422, "only groups are joined or left");
            if (c.arg(2).equals("join")) cv.members.putIfAbsent(me, System.currentTimeMillis());
            else cv.members.remove(me);
            c.json(new JsonObject());
        } else if (c.is("POST", p + "/users/conversations/([^/]+)/invite")) {
            Store.Conv cv = conv(c.arg(1));
            int me = Store.id(need(user));
            Map<String, String> f = c.form();
            for (String id : f.getOrDefault("receiver_ids", "").split(",")) {
                if (id.trim().isEmpty()) continue;
                JsonObject invite = new JsonObject();
                invite.addProperty("sender_id", me);
                invite.addProperty("receiver_id", Integer.parseInt(id.trim()));
                invite.addProperty("title", f.get("title"));
                cv.invites.add(invite);
            }
            c.json(new JsonObject());
        } else if (c.is("GET", p + "/users/popular")) {
            String k = c.q("keyword");
            List<JsonObject> found = Store.filter(store.users, u -> Store.matches(u, k, "name"));
            found.sort(Comparator.comparingInt((JsonObject u) -> store.followersCount(Store.id(u))).reversed());
            c.json(store.usersView(Store.page(found, limit, offset)));
        } else if (c.is("GET", p + "/users/suggest-members")) {
            int me = Store.id(need(user));
            List<JsonObject> others = Store.filter(store.users, u -> Store.id(u) != me);
            others.sort(Comparator.comparing((JsonObject u) -> !store.isFollowing(me, Store.id(u))));
            c.json(store.usersView(others));
        } else {
            return false;
        }
        return true;
    }

    private Store.Conv conv(String code) {
        Store.Conv cv = store.conv(code);
        if (cv == null) throw new HttpCall.Fail(404, "no conversation " + code);
        return cv;
    }

    private static Store.Conv creatorOnly(Store.Conv cv, JsonObject user) {
        if (cv.creatorId != Store.id(need(user))) throw new HttpCall.Fail(403, "creator only");
        return cv;
    }

    private static void edit(Store.Conv cv, JsonObject body) {
        if (Store.str(body, "title") == null || Store.str(body, "title").trim().isEmpty()) {
            throw new HttpCall.Fail(422, "title required");
        }
        cv.title = Store.str(body, "title");
        cv.description = body.has("description") && !body.get("description").isJsonNull() ? Store.str(body, "description") : "";
        cv.thumbnailUrl = body.has("thumbnail_url") && !body.get("thumbnail_url").isJsonNull() ? Store.str(body, "thumbnail_url") : "";
    }

    private JsonArray convs(List<Store.Conv> list, JsonObject viewer) {
        JsonArray a = new JsonArray();
        for (Store.Conv cv : list) a.add(store.convView(cv, viewer, true));
        return a;
    }
}
