/*
 * Fetches one page of playlists per call from MusicRequestService and publishes it through a
 * single LiveData. On success the page's list is posted, and on error null is posted instead. The
 * LiveData holds only the latest page, so the observer must accumulate pages itself. It is scoped
 * to whichever owner creates it, which for the playlists grid is the fragment.
 */
package com.zendafen.saphira.musicplayer.ui.playlists;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.ListPlaylistResp;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.util.List;

public class PlaylistsViewModel extends AndroidViewModel {

    /**
     * The page size for each request. The fragment also compares a page's size with it to detect
     * the last page.
     */
    public static int LIMIT = 20;

    private final MutableLiveData<List<Playlist>> playlists = new MutableLiveData<>();

    public PlaylistsViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<List<Playlist>> getPlaylists() {
        return playlists;
    }

    /**
     * Results are posted with postValue, so the callback may run on any thread. Every call
     * replaces the previously posted value.
     */
    public void requestPlaylists(int limit, int offset) {
        MusicRequestService.getInstance(getApplication()).getPlaylists(limit, offset, new APICallback<ListPlaylistResp>() {
            @Override
            public void onSuccess(ListPlaylistResp data) {
                playlists.postValue(data.getPlaylists());
            }

            @Override
            public void onError(NetworkError error) {
                playlists.postValue(null);
            }
        });
    }
}
