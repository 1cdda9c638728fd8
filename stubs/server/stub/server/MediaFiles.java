// Stands in for the app's music/chat backend (not the real one), for tests and the start command.
package stub.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media: files of stubs/server/media under /media/, an HLS playlist per song at /media/<id>.m3u8,
 * uploads kept in memory under /uploads/, and the SoundCloud stream-URL look-up at
 * /sc/tracks/<id>/stream.
 */
final class MediaFiles {
    /** Played for a song that has no media/<id>.* file of its own. */
    static final String DEFAULT_FILE = "sample.mp3";

    private final File dir;
    private final String base;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    MediaFiles(File dir, String base) {
        this.dir = dir;
        this.base = base;
    }

    /** The media file name playing song id: media/<id>.<ext> when present, else the default. */
    String fileFor(String id) {
        String[] own = dir.list((d, name) -> name.startsWith(id + ".") && !name.endsWith(".m3u8"));
        if (own == null || own.length == 0) return DEFAULT_FILE;
        Arrays.sort(own);
        return own[0];
    }

    /** Keeps an uploaded file and answers its URL. */
    String store(HttpCall.Upload upload) {
        String name = UUID.randomUUID() + "-" + new File(upload.fileName).getName().replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, upload.bytes);
        return base + "uploads/" + name;
    }

    boolean handle(HttpCall c, Store store) throws IOException {
        if (c.is("GET", "/sc/tracks/([^/]+)/stream")) {
            JsonObject song;
            synchronized (store) {
                song = store.song(c.arg(1));
            }
            if (song == null || !"soundcloud".equals(Store.str(song, "stream_type"))) {
                throw new HttpCall.Fail(404, "no SoundCloud track " + c.arg(1));
            }
            JsonObject r = new JsonObject();
            r.addProperty("url", base + "media/" + c.arg(1) + ".m3u8");
            c.json(r);
        } else if (c.is("GET", "/media/([^/]+)\\.m3u8")) {
            String id = c.arg(1);
            JsonObject song;
            synchronized (store) {
                song = store.song(id);
            }
            if (song == null) throw new HttpCall.Fail(404, "no song " + id);
            int seconds = Math.max(1, (song.get("duration").getAsInt() + 999) / 1000);
            String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + seconds
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + seconds + ".0,\n" + base + "media/" + fileFor(id)
                    + "\n#EXT-X-ENDLIST\n";
            c.send(200, "application/vnd.apple.mpegurl", m3u8.getBytes(StandardCharsets.UTF_8));
        } else if (c.is("GET", "/media/([^/]+)")) {
            File f = new File(dir, c.arg(1));
            if (!f.isFile()) throw new HttpCall.Fail(404, "no media file " + c.arg(1));
            sendBytes(c, Files.readAllBytes(f.toPath()), f.getName());
        } else if (c.is("GET", "/uploads/([^/]+)")) {
            byte[] bytes = uploads.get(c.arg(1));
            if (bytes == null) throw new HttpCall.Fail(404, "no upload " + c.arg(1));
            sendBytes(c, bytes, c.arg(1));
        } else {
            return false;
        }
        return true;
    }

    /** Sends the bytes, or the part a "Range: bytes=from-[to]" header asks for. */
    private static void sendBytes(HttpCall c, byte[] bytes, String name) throws IOException {
        c.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = c.exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || bytes.length == 0) {
            c.send(200, type(name), bytes);
            return;
        }
        String[] r = range.substring(6).split("-", 2);
        int from = Integer.parseInt(r[0].trim());
        int to = r.length > 1 && !r[1].trim().isEmpty() ? Math.min(Integer.parseInt(r[1].trim()), bytes.length - 1) : bytes.length - 1;
        if (from >= bytes.length || from > to) throw new HttpCall.Fail(416, "range out of file");
        c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        c.send(206, type(name), Arrays.copyOfRange(bytes, from, to + 1));
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".aac")) return "audio/aac";
        if (n.endsWith(".m4a") || n.endsWith(".mp4")) return "audio/mp4";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
