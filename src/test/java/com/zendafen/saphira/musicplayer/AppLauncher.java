package com.zendafen.saphira.musicplayer;

import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.repositories.DashboardRepository;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.RecentSearchRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.service.MusicService;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.SplashActivity;
import com.zendafen.saphira.musicplayer.utils.ChatHelper;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SocketIO;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import stub.server.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import java.lang.reflect.Field;

/** Starts the app as its launcher does: SplashActivity, then the MainActivity it starts. */
public final class AppLauncher {
    private AppLauncher() {
    }

    /** The platform creates the manifest's content providers before any activity; Robolectric does not. */
    @SuppressWarnings("unchecked")
    public static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The platform creates MusicService and hands its binder to whoever binds it, as MediaBrowserHelper does. */
    public static MusicService startMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE);
        MusicService service = Robolectric.buildService(MusicService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(bind));
        return service;
    }

    public static ActivityController<MainActivity> launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * A launch is a new process on a device: the app's process-wide singletons start empty. Robolectric keeps
     * them from one test to the next, so they are dropped here (the saved state lives in the app's files).
     */
    public static void freshProcess() {
        QueueManager.getInstance().clear();
        // Lifecycle keeps the factory of the first Application it saw: the app's view models would
        // read the files of an earlier test's application.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // The last launch's socket would go on calling into the app with that launch's context.
        SocketIO socket = org.robolectric.util.ReflectionHelpers.getStaticField(SocketIO.class, "instance");
        if (socket != null) {
            socket.disconnect();
        }
        for (Class<?> singleton : new Class<?>[]{AppDatabase.class, DashboardRepository.class, PlaylistRepository.class,
                RecentSearchRepository.class, SongRepository.class, SharedPrefHelper.class, SocketIO.class, ChatHelper.class}) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static ActivityController<MainActivity> launch(Intent launchIntent) {
        freshProcess();
        installProviders();
        startMusicService();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The device's MP3 decoder, which Robolectric lacks: each MPEG audio frame becomes that
     * frame's samples of 16-bit PCM (silence). With PlayingAudioTrackShadow (robolectric.properties)
     * ExoPlayer plays the stand-in's media. Call before the app plays anything.
     */
    public static void installAudioDevice() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_MPEG);
        String name = "c2.android.mp3.decoder";
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build())
                .build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(4096, 8192, (in, out) -> {
            if (in.remaining() >= 4) {
                int version = (in.get(in.position() + 1) >> 3) & 3;
                int layer = (in.get(in.position() + 1) >> 1) & 3;
                int channels = ((in.get(in.position() + 3) >> 6) & 3) == 3 ? 1 : 2;
                int samples = layer == 3 ? 384 : layer == 2 || version == 3 ? 1152 : 576;
                out.put(new byte[samples * channels * 2]);
            }
            in.position(in.limit());
        }));
    }

    /**
     * Runs the app and its players on Robolectric's clock, 10 ms a step, until the condition holds (20 s max).
     * Frames wait for the clock meanwhile: Robolectric's choreographer would move the clock on for every
     * frame of the seek bar's animation, playing a whole song within one step.
     */
    public static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        ShadowChoreographer.setPaused(true);
        try {
            while (!condition.getAsBoolean()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out playing");
                }
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    /** Robolectric draws nothing, and the player's panel slides as it is drawn: draws the window for a second of frames. */
    public static void drawFrames(MainActivity main) {
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        for (int frame = 0; frame < 60; frame++) {
            main.getWindow().getDecorView().draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The session's position now: the last one it published, moved on by the time played since. */
    public static long positionOf(MediaControllerCompat controller) {
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        if (state == null) {
            return 0;
        }
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
        }
        return position;
    }

    /** The stand-in's songs (or radios) with these ids, as the app reads them from the API. */
    public static List<Song> songs(StubServer server, String... ids) {
        try {
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
                    .replace("{base}", server.musicUrl());
            JsonObject data = JsonParser.parseString(json).getAsJsonObject();
            List<Song> songs = new ArrayList<>();
            for (String id : ids) {
                for (String list : new String[]{"songs", "radios"}) {
                    for (JsonElement song : data.getAsJsonArray(list)) {
                        if (song.getAsJsonObject().get("id").getAsString().equals(id)) {
                            songs.add(new Gson().fromJson(song, Song.class));
                        }
                    }
                }
            }
            return songs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Launches the app with the audio device, after these songs were played (the dashboard lists them in this order). */
    public static ActivityController<MainActivity> launchWithRecentSongs(StubServer server, String... ids) {
        installAudioDevice();
        List<Song> songs = songs(server, ids);
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i = songs.size() - 1; i >= 0; i--) {
            prefs.addRecentSong(songs.get(i));
        }
        return launch();
    }
    /** Taps the recent song at this position on the dashboard and plays until the session plays it. */
    public static MediaControllerCompat playRecentSong(MainActivity main, int position, String id) {
        // The activity gets its controller once MediaBrowserHelper has connected to the service.
        waitUntil(() -> MediaControllerCompat.getMediaController(main) != null);
        androidx.recyclerview.widget.RecyclerView recent = main.findViewById(R.id.recent_list);
        recent.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container).performClick();
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(main);
        watch(controller);
        playUntil(() -> isPlaying(controller, id));
        return controller;
    }

    /** Whether the session plays the song with this id, as its controller callbacks last told. */
    public static boolean isPlaying(MediaControllerCompat controller, String id) {
        return stateOf(controller) == PlaybackStateCompat.STATE_PLAYING && id.equals(mediaIdOf(controller));
    }

    /** The playback state the controller's callbacks last told, -1 before any. */
    public static int stateOf(MediaControllerCompat controller) {
        PlaybackStateCompat state = watch(controller).state;
        return state == null ? -1 : state.getState();
    }

    /** The media id the controller's callbacks last told. */
    public static String mediaIdOf(MediaControllerCompat controller) {
        android.support.v4.media.MediaMetadataCompat metadata = watch(controller).metadata;
        return metadata == null ? null : metadata.getDescription().getMediaId();
    }

    private static final java.util.Map<MediaControllerCompat, SessionWatch> watches = new java.util.WeakHashMap<>();

    private static synchronized SessionWatch watch(MediaControllerCompat controller) {
        SessionWatch watch = watches.get(controller);
        if (watch == null) {
            watch = new SessionWatch();
            watch.state = controller.getPlaybackState();
            watch.metadata = controller.getMetadata();
            controller.registerCallback(watch);
            watches.put(controller, watch);
        }
        return watch;
    }

    private static final class SessionWatch extends MediaControllerCompat.Callback {
        PlaybackStateCompat state;
        android.support.v4.media.MediaMetadataCompat metadata;

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            this.state = state;
        }

        @Override
        public void onMetadataChanged(android.support.v4.media.MediaMetadataCompat metadata) {
            this.metadata = metadata;
        }
    }
}
