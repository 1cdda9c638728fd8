package com.zendafen.saphira.musicplayer.asyncTasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;

import java.lang.ref.WeakReference;

/**
 * Looks up in the local database whether a song is in a playlist. The listener gets the stored
 * link, or null when there is none; it is not called once the activity is finishing or gone.
 */
public class GetPlaylistSong extends AsyncTask<Void, Void, PlaylistSong> {
    private final WeakReference<Activity> activityReference;
    private final Context appContext;
    private final PlaylistSong playlistSong;
    private final GetPlaylistSongListener listener;

    public interface GetPlaylistSongListener {
        void onResult(PlaylistSong playlistSong);
    }

    public GetPlaylistSong(Activity activity, PlaylistSong playlistSong, GetPlaylistSongListener listener) {
        this.activityReference = new WeakReference<>(activity);
        this.appContext = activity.getApplicationContext();
        this.playlistSong = playlistSong;
        this.listener = listener;
    }

    @Override
    protected PlaylistSong doInBackground(Void... voids) {
        return AppDatabase.getInstance(appContext).playlistSongDao()
                .get(playlistSong.getSongId(), playlistSong.getPlaylistId());
    }

    @Override
    protected void onPostExecute(PlaylistSong result) {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) return;
        listener.onResult(result);
    }
}
