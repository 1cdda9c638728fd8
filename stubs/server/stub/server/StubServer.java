// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small in-memory backend on loopback: the music API (/api/v2), the chat API (/api/v4), the
 * SoundCloud stream look-up, media files and uploads over HTTP, and the chat over Socket.IO.
 * Seeded from stubs/server/data.json (relative to the working directory). Users are known by
 * "Authorization: Bearer <api_token>" over HTTP and by the api_token query of the socket URL.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ChatSocket socket;
    private final String base;
    private final int socketPort;
    private final Store store;
    private final MediaFiles media;
    private final MusicApi music;
    private final ChatApi chat;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean down;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        store = new Store(new File("stubs/server/data.json"), base);
        media = new MediaFiles(new File("stubs/server/media"), base);
        music = new MusicApi(store, media);
        chat = new ChatApi(store, media);
        try (ServerSocket free = new ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress())) {
            socketPort = free.getLocalPort();
        }
        socket = new ChatSocket(store, socketPort);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    /** Starts a fresh server on free loopback ports. */
    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.http.start();
            s.socket.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        socket.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    /** Base URL of the music API (for APIUtil.MUSIC_URL). */
    public String musicUrl() {
        return base;
    }

    /** Base URL of the chat API (for APIUtil.CHAT_URL). */
    public String chatUrl() {
        return base;
    }

    /** Base URL for APIUtil.SOUND_CLOUD_URL; songs' stream URLs point at this server directly. */
    public String soundCloudUrl() {
        return base + "sc/";
    }

    /** URL of the Socket.IO server (for Helper.SOCKET_URL). */
    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort + "/";
    }

    /** While down, every HTTP call answers 500. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** Sets one key of the config that GET /api/v2/configs answers (a test's own change). */
    public void setConfig(String key, Object value) {
        synchronized (store) {
            store.config.add(key, new com.google.gson.Gson().toJsonTree(value));
        }
    }

    /** How many Socket.IO clients are connected now. */
    public int socketClients() {
        return socket.clientCount();
    }

    /** "METHOD /path" of each HTTP request received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        HttpCall c = new HttpCall(exchange);
        requests.add(c.method + " " + c.path);
        try {
            if (down) throw new HttpCall.Fail(500, "server is down");
            if (media.handle(c, store)) return;
            boolean handled;
            synchronized (store) {
                JsonObject user = store.userByToken(c.bearer());
                handled = c.path.startsWith("/api/v2/") ? music.handle(c, user)
                        : c.path.startsWith("/api/v4/") && chat.handle(c, user);
            }
            if (!handled) throw new HttpCall.Fail(404, "no route " + c.method + " " + c.path);
        } catch (HttpCall.Fail f) {
            error(c, f.status, f.getMessage());
        } catch (RuntimeException e) {
            error(c, 400, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void error(HttpCall c, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        c.json(status, body);
    }
}
