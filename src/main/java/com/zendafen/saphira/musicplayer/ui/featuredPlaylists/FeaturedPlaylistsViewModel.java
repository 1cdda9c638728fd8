/*
 * Fetches one page of featured playlists through MusicRequestService and publishes it as LiveData;
 * a failed request publishes null. Only the most recent page is held, so observers must accumulate
 * pages themselves.
 */
package com.zendafen.saphira.musicplayer.ui.featuredPlaylists;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.models.ListPlaylistResp;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;

import java.util.List;

public class FeaturedPlaylistsViewModel extends AndroidViewModel {
    /**
     * Page size the fragment's pagination listener uses to detect the end and size its requests.
     */
    public static int LIMIT = 20;
    private final MutableLiveData<List<Playlist>> featuredPlaylists = new MutableLiveData<>();

    public FeaturedPlaylistsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<Playlist>> getFeaturedPlaylists() {
        return featuredPlaylists;
    }

    public void requestFeaturedPlaylists(int limit, int offset) {
        MusicRequestService.getInstance(getApplication()).getFeaturedPlaylists(
                limit, offset, new APICallback<ListPlaylistResp>() {
                    @Override
                    public void onSuccess(ListPlaylistResp response) {
                        // postValue can be called from any thread; if several results are posted
                        // before the main thread runs, only the last one is delivered.
                        featuredPlaylists.postValue(response.getPlaylists());
                    }

                    @Override
                    public void onError(NetworkError error) {
                        // null lets observers tell a failure apart from an empty page.
                        featuredPlaylists.postValue(null);
                    }
                }
        );
    }
}
