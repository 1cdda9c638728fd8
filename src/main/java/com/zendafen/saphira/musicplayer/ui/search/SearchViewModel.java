/*
 * Holds search-screen state that the fragment shares through the activity's ViewModelProvider: the
 * result list, the current keyword, recent searches and the search ad. setKeyword records the
 * keyword and starts a remote search whose answer, or null on failure, lands in searchSongs for
 * the fragment to observe. Song, playlist and recent-search writes go straight to their
 * repositories. loadNativeAdSearch chooses an ad network from stored config and posts the loaded
 * ad, or null when no ad is to be shown.
 */
package com.zendafen.saphira.musicplayer.ui.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobNativeSearchAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanNativeSearchAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.BaseNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.FanNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.InterfaceNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.AdmobNativeExpandInflater;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.FanNativeExpandInflater;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.RecentSearchRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.List;

public class SearchViewModel extends AndroidViewModel {
    private final PlaylistRepository playlistRepository;
    private final SongRepository songRepository;
    private final RecentSearchRepository recentSearchRepository;
    /**
     * Null means the last search failed; an empty list means no matches or a cleared screen.
     */
    private final MutableLiveData<List<Song>> searchSongs = new MutableLiveData<>();
    /**
     * Latest submitted keyword, compared in the callbacks to drop answers for replaced queries.
     */
    private final MutableLiveData<String> keyword = new MutableLiveData<>();
    /**
     * Placeholder until the constructor replaces it with the repository's LiveData.
     */
    private LiveData<List<RecentSearch>> recentSearches = new MutableLiveData<>();
    private final MutableLiveData<BaseNativeAd> nativeAdSearch = new MutableLiveData<>();

    public SearchViewModel(@NonNull Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        recentSearchRepository = RecentSearchRepository.getInstance(application);
        recentSearches = recentSearchRepository.getAll();
    }

    public LiveData<List<Song>> getSearchSongs() {
        return searchSongs;
    }

    public void setKeyword(String query) {
        keyword.setValue(query);
        // Requests up to 200 results from offset 0. setValue must run on the main thread, so these
        // callbacks must be delivered there. An answer for a keyword replaced meanwhile is dropped.
        MusicRequestService.getInstance(getApplication()).search(query, 200, 0, new APICallback<List<Song>>() {
            @Override
            public void onSuccess(List<Song> data) {
                if (java.util.Objects.equals(query, keyword.getValue())) searchSongs.setValue(data);
            }

            @Override
            public void onError(NetworkError error) {
                if (java.util.Objects.equals(query, keyword.getValue())) searchSongs.setValue(null);
            }
        });
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setSearchSongs(List<Song> songs) {
        searchSongs.setValue(songs);
    }

    public void insertSong(Song song) {
        songRepository.insertLocal(song);
    }

    public void insertPlaylist(Playlist playlist) {
        playlistRepository.insertLocal(playlist);
    }

    public void insertPlaylistSong(PlaylistSong playlistSongDetails) {
        playlistRepository.insertLocalPlaylistSong(playlistSongDetails);
    }

    public LiveData<List<RecentSearch>> getRecentSearches() {
        return recentSearches;
    }

    public void insertRecentSearch(RecentSearch recentSearch) {
        recentSearchRepository.insert(recentSearch);
    }

    public void deleteAllRecentSearch() {
        recentSearchRepository.deleteAll();
    }

    public void deleteRecentSearch(RecentSearch recentSearch) {
        recentSearchRepository.delete(recentSearch);
    }

    /**
     * Posts the outcome rather than returning it; every path ends with either a loaded ad or null,
     * and null makes the fragment hide the ad container.
     */
    public void loadNativeAdSearch() {
        // When the stored app stats' standard equals Standard.HEAVEN's value, no ad is requested
        // and null is posted at once.
        if (SharedPrefHelper.getInstance(getApplication()).getAppStats().getStandard().equals(Standard.HEAVEN.getValue())) {
            nativeAdSearch.postValue(null);
            return;
        }
        // Looks up the configured source for the "native_search" placement; only "admob" selects
        // AdMob, and every other value falls through to FanNativeAd.
        String source = AdHelper.getAdSourceType(SharedPrefHelper.getInstance(getApplication()).getConfig().getAds(), "native_search");
        final BaseNativeAd nativeAd;
        if (source.equals("admob")) {
            nativeAd = new AdmobNativeAd(new AdmobNativeSearchAdUnitResolver(getApplication()));
            nativeAd.setInflater(new AdmobNativeExpandInflater());
        } else {
            nativeAd = new FanNativeAd(new FanNativeSearchAdUnitResolver(getApplication()));
            nativeAd.setInflater(new FanNativeExpandInflater(getApplication()));
        }
        // postValue lets the listener fire from any thread; a failed load posts null, the same as
        // the HEAVEN case.
        nativeAd.loadAd(getApplication(), new InterfaceNativeAd.NativeAdListener() {
            @Override
            public void onAdLoaded() {
                nativeAdSearch.postValue(nativeAd);
            }

            @Override
            public void onFailedToLoad(String msg) {
                nativeAdSearch.postValue(null);
            }
        });
    }

    /**
     * Hands out the mutable LiveData itself.
     */
    public MutableLiveData<BaseNativeAd> getNativeAdSearch() {
        return nativeAdSearch;
    }
}
