/*
 * Checks the playlist sync job against the stub server. setUp starts the server, resets process
 * state, empties JobIntentService's static enqueuer map and signs in user 1, in that order, before
 * any launch. Each test then launches the app and inspects the JobScheduler's pending jobs,
 * keeping only those for SyncMyPlaylistsService. The first test also seeds a playlist with one
 * song, runs the job's work directly and waits for both sync posts. The second turns the config
 * flag off and expects no job.
 */
package com.zendafen.saphira.musicplayer.service;

import static com.zendafen.saphira.musicplayer.MusicUi.db;
import static com.zendafen.saphira.musicplayer.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zendafen.saphira.musicplayer.AppLauncher;
import com.zendafen.saphira.musicplayer.TestBackend;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stub.server.StubServer;

/** At start the app enqueues the sync job when the config enables it; the job posts local playlists and songs. */
@RunWith(RobolectricTestRunner.class)
public class SyncMyPlaylistsServiceTest {
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // The saved state below is this test's: no database left open by an earlier one.
        AppLauncher.freshProcess();
        // JobIntentService keeps its job enqueuers (with their JobScheduler) in a static map; a new
        // process starts without them, as this test's app must.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // The session user is saved before any launch, so each test's startup runs signed in as
        // user 1.
        SharedPrefHelper.getInstance(app).saveSessionUser(
                new Gson().fromJson("{\"id\":1,\"name\":\"Alice Moreau\",\"api_token\":\"token-user-1\"}", User.class));
    }

    /**
     * The pending jobs are copied into a new list, so removeIf filters the copy and not the list
     * the scheduler returned.
     */
    private List<JobInfo> scheduledSyncJobs() {
        List<JobInfo> jobs = new java.util.ArrayList<>(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs());
        // Other jobs the launch schedules are dropped; only those whose service component is the
        // sync service count.
        jobs.removeIf(j -> !j.getService().getClassName().equals(SyncMyPlaylistsService.class.getName()));
        return jobs;
    }

    @Test
    public void startEnqueuesTheJobWhichPostsPlaylistsAndSongs() {
        AppDatabase database = AppDatabase.getInstance(app);
        Song song = new Gson().fromJson("{\"id\":\"1009\",\"title\":\"Quiet Storm\"}", Song.class);
        db(() -> {
            Playlist p = new Playlist();
            p.setName("Focus");
            // insert returns the new row id as a long; the cast to int is the playlist id used by
            // the link row below.
            int id = (int) database.playlistDao().insert(p);
            database.songDao().insert(song);
            // Links song "1009" to the new playlist, so the job has both a playlist and a song to
            // post.
            database.playlistSongDao().insert(new PlaylistSong("1009", id));
            return id;
        });
        AppLauncher.launch();
        // Exactly one pending sync job: the launch enqueued it and nothing else did.
        assertEquals(1, scheduledSyncJobs().size());

        // The system runs the job's work on a background thread.
        SyncMyPlaylistsService service = Robolectric.buildService(SyncMyPlaylistsService.class).create().get();
        db(() -> {
            service.onHandleWork(new Intent(app, SyncMyPlaylistsService.class));
            return null;
        });
        waitUntil(() -> server.requests().contains("POST /api/v2/sync/playlists")
                && server.requests().contains("POST /api/v2/sync/songs"));
        // Nothing was deleted locally, so no sync request whose path ends in "remove" may be sent.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("POST /api/v2/sync") && r.endsWith("remove")));
    }

    @Test
    public void disabledSyncEnqueuesNothing() {
        // Set before launch because startup reads the config to decide whether to enqueue the job.
        server.setConfig("is_sync_enabled", 0);
        AppLauncher.launch();
        assertTrue(scheduledSyncJobs().isEmpty());
    }
}
