/*
 * Runs as queued background work: it reads every playlist and every playlist-song link from the
 * local database and sends each one to the server through MusicRequestService, together with the
 * install time from SharedPrefHelper.
 */
package com.zendafen.saphira.musicplayer.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

/**
 * Posts the local playlists and their songs to the server, tagged with this install's time so the
 * server can tell installs apart. MainActivity enqueues it when the config enables sync.
 */
public class SyncMyPlaylistsService extends JobIntentService {
    /**
     * Every enqueueWork call for this class uses this one id, as JobIntentService expects.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, SyncMyPlaylistsService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // onHandleWork runs off the main thread, so the database is queried directly here.
        AppDatabase database = AppDatabase.getInstance(this);
        MusicRequestService musicRequestService = MusicRequestService.getInstance(this);
        long installTime = SharedPrefHelper.getInstance(this).getAppStats().getInstallTime();

        // All playlists are sent first, then every song link.
        for (Playlist playlist : database.playlistDao().getAll()) {
            musicRequestService.syncPlaylist(playlist.getName(), playlist.getId(), installTime);
        }
        for (PlaylistSong playlistSong : database.playlistSongDao().getAll()) {
            musicRequestService.syncSong(playlistSong.getPlaylistId(), playlistSong.getSongId(), installTime);
        }
    }
}
