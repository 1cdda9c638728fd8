/*
 * Gives playable screens one entry point that turns a song list and a chosen position into a
 * saved, playing queue. It applies the stored shuffle setting first and reports a play for the
 * chosen song to the server.
 */
package com.zendafen.saphira.musicplayer.base;

import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public abstract class BasePlayFragment extends ToolbarFragment {


    public BasePlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void handleSaveQueueAndPlaySong(List<Song> queue, int index) {
        if (getActivity() == null)
            return;

        if (queue.size() == 0) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            return;
        }

        QueueManager queueManager = QueueManager.getInstance();

        // handle shuffle (mode 1 is shuffle)
        int shuffleMode = SharedPrefHelper.getInstance(getActivity()).getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE);
        // With shuffle on, QueueManager returns a reordered list together with a position, and
        // both replace the inputs, so the bounds check and playback use the shuffled order.
        if(shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL) {
            QueueManager.ShufflePlaylist shufflePlaylist = queueManager.shuffle(queue, index);
            queue = shufflePlaylist.songs;
            index = shufflePlaylist.position;
        }

        // An index outside the queue, such as -1 or queue.size(), does nothing and shows no
        // message. The play count is raised only after QueueManager has been given the queue, and
        // it uses the song at the possibly remapped index.
        if (index >= 0 && index < queue.size()) {
            queueManager.handleSaveQueueAndPlaySong(getActivity(), queue, index);

            // increase play
            Song song = queue.get(index);
            MusicRequestService.getInstance(getActivity()).increasePlay(song.getId());
        }
    }
}
