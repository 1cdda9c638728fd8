// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chat socket (Socket.IO protocol 2, for socket.io-client 1.0.x). A client is the user of the
 * api_token in its connect URL (guest=1: nobody). "event_send_v3" stores the message, relays it
 * as the event named by its conversation code and as CONVERSATION_LIST_<member id>; the channel's
 * bot answers on "event_bot_send".
 */
final class ChatSocket {
    private static final String USER_KEY = "user_id";
    private static final ObjectMapper JACKSON = new ObjectMapper();

    private final Store store;
    private final SocketIOServer server;

    ChatSocket(Store store, int port) {
        this.store = store;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(client -> {
            synchronized (store) {
                JsonObject u = store.userByToken(client.getHandshakeData().getSingleUrlParam("api_token"));
                if (u == null) return;
                client.set(USER_KEY, Store.id(u));
                u.addProperty("online", true);
            }
        });
        server.addDisconnectListener(client -> {
            synchronized (store) {
                Integer id = client.get(USER_KEY);
                if (id == null || store.user(id) == null || !clientsOf(id, client).isEmpty()) return;
                store.user(id).addProperty("online", false);
                store.user(id).addProperty("last_time_online", System.currentTimeMillis());
            }
        });
        server.addEventListener("event_send_v3", Map.class, (client, data, ack) -> {
            synchronized (store) {
                onSend(client, gson(data));
            }
        });
    }

    void start() {
        server.start();
    }

    int clientCount() {
        return server.getAllClients().size();
    }

    /**
     * Drops the clients now; netty's graceful shutdown (about 4 s) finishes on a background thread,
     * so tests do not wait for it.
     */
    void stop() {
        server.getAllClients().forEach(SocketIOClient::disconnect);
        Thread t = new Thread(server::stop, "stub-socket-stop");
        t.setDaemon(true);
        t.start();
    }

    private void onSend(SocketIOClient from, JsonObject payload) {
        Integer senderId = from.get(USER_KEY);
        Store.Conv c = store.conv(Store.str(payload, "conversation_code"));
        if (senderId == null || c == null) return; // guests cannot send; unknown conversations are dropped
        if (!c.type.equals("channel") && !c.members.containsKey(senderId)) return;
        if (c.type.equals("direct") && !c.blocked.isEmpty()) return; // a blocked chat delivers nothing
        JsonObject m = new JsonObject();
        m.addProperty("msg", Store.str(payload, "msg") == null ? "" : Store.str(payload, "msg"));
        m.addProperty("type", Store.str(payload, "type") == null ? "normal" : Store.str(payload, "type"));
        m.addProperty("send_at", payload.has("send_at") ? payload.get("send_at").getAsLong() : System.currentTimeMillis());
        m.addProperty("sender_id", senderId);
        m.addProperty("conversation_code", c.code);
        JsonElement props = payload.get("properties");
        m.add("properties", props != null && props.isJsonArray() ? props : new JsonArray());
        c.messages.add(m);

        JsonObject view = store.messageView(m);
        for (SocketIOClient to : server.getAllClients()) {
            Integer toId = to.get(USER_KEY);
            boolean member = toId != null && c.members.containsKey(toId);
            if (to != from && (member || !c.type.equals("direct"))) to.sendEvent(c.code, jackson(view));
            if (member && !toId.equals(senderId)) {
                JsonObject withConv = view.deepCopy();
                JsonObject conv = store.convView(c, store.user(toId), false);
                JsonArray one = new JsonArray();
                one.add(view);
                conv.add("messages", one);
                withConv.add("conversation", conv);
                to.sendEvent("CONVERSATION_LIST_" + toId, jackson(withConv));
            }
        }
        if (c.type.equals("channel") && store.config.has("chat_bot") && store.config.get("chat_bot").getAsBoolean()) {
            botReply(c, m);
        }
    }

    /** The bot suggests the song the message names (title or artist), else the most played one. */
    private void botReply(Store.Conv c, JsonObject to) {
        String text = to.get("msg").getAsString().toLowerCase(Locale.ROOT);
        List<JsonObject> songs = Store.filter(store.songs, s -> text.contains(s.get("title").getAsString().toLowerCase(Locale.ROOT))
                || text.contains(s.get("description").getAsString().toLowerCase(Locale.ROOT)));
        if (songs.isEmpty()) songs = store.songs;
        JsonObject song = songs.stream().max(Comparator.comparingLong(s -> s.get("play_count").getAsLong())).orElseThrow();
        String title = song.get("title").getAsString();
        JsonObject tag = new JsonObject();
        tag.addProperty("type", "song");
        tag.addProperty("start", 4);
        tag.addProperty("end", 4 + title.length());
        tag.add("extra", song);
        JsonArray props = new JsonArray();
        props.add(tag);
        JsonObject m = new JsonObject();
        m.addProperty("msg", "Try " + title + " by " + song.get("description").getAsString());
        m.addProperty("type", "bot");
        m.addProperty("send_at", to.get("send_at").getAsLong() + 1);
        m.addProperty("sender_id", Store.id(store.bot));
        m.addProperty("conversation_code", c.code);
        m.add("properties", props);
        c.messages.add(m);
        server.getBroadcastOperations().sendEvent("event_bot_send", jackson(store.messageView(m)));
    }

    private List<SocketIOClient> clientsOf(int userId, SocketIOClient except) {
        return Store.filter(List.copyOf(server.getAllClients()), cl -> cl != except && Integer.valueOf(userId).equals(cl.get(USER_KEY)));
    }

    private static JsonObject gson(Object jacksonValue) {
        try {
            return JsonParser.parseString(JACKSON.writeValueAsString(jacksonValue)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object jackson(JsonObject value) {
        try {
            return JACKSON.readValue(value.toString(), Map.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
