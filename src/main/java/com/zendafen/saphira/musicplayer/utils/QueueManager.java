package com.zendafen.saphira.musicplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the play queue and the index of the playing song, saved through SharedPrefHelper. The
 * queue read from the preferences is kept in memory until clear().
 */
public class QueueManager {
    private static QueueManager instance;

    private List<Song> queue;

    private QueueManager() {
    }

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    /**
     * Saves the queue and index, then has MusicService play the song at that index through the
     * activity's media controller.
     */
    public void handleSaveQueueAndPlaySong(Activity activity, List<Song> queue, int index) {
        saveQueue(activity, queue, index);

        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
        if (controller == null) {
            Toast.makeText(activity, activity.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return;
        }
        controller.getTransportControls().sendCustomAction(MusicService.ACTION_PLAY_NEW_QUEUE, null);
    }

    /**
     * A copy of the queue with the song at index first and the others in random order. An index
     * outside the queue gives an unchanged copy and the same index.
     */
    public ShufflePlaylist shuffle(List<Song> queue, int index) {
        List<Song> songs = new ArrayList<>(queue);
        if (index < 0 || index >= songs.size()) {
            return new ShufflePlaylist(songs, index);
        }
        Song first = songs.remove(index);
        Collections.shuffle(songs);
        songs.add(0, first);
        return new ShufflePlaylist(songs, 0);
    }

    /**
     * The saved queue, empty when none. The list is shared: copy it before changing it.
     */
    public List<Song> getQueue(Context context) {
        if (queue == null) {
            queue = SharedPrefHelper.getInstance(context).getQueue();
        }
        return queue;
    }

    public void saveQueue(Context context, List<Song> queue, int index) {
        this.queue = new ArrayList<>(queue);
        SharedPrefHelper.getInstance(context).saveQueue(this.queue);
        SharedPrefHelper.getInstance(context).saveQueueIndex(index);
    }

    /**
     * Drops the queue kept in memory; the saved one stays.
     */
    public void clear() {
        queue = null;
    }

    public static class ShufflePlaylist {
        public List<Song> songs;
        public int position;

        ShufflePlaylist(List<Song> songs, int position) {
            this.songs = songs;
            this.position = position;
        }
    }
}
