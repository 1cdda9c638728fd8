/*
 * Holds the main screen's shared UI state as LiveData: sliding panel state, search requests, the
 * current fragment id, login flags and ad objects. It also forwards song and playlist writes to
 * the repository singletons. Three ad flows run here: a batch of song native ads published only
 * once every request has settled, a single expanded native ad, and a navigation interstitial that
 * is loaded at construction and reloaded after each dismissal. For each ad type, AdHelper picks
 * the network from the stored config; "admob" selects the Admob classes and any other value
 * selects the Fan classes.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobInterstitialsNavigationAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobNativeExpandAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobNativeSongAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanInterstitialsNavigationAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanNativeExpandAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanNativeSongAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.interstitials.AdmobInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.interstitials.FanInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.interstitials.InterfaceInterstitialAd;
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeBannerAd;
import com.zendafen.saphira.musicplayer.ads.nativead.BaseNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.FanBannerNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.FanNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.InterfaceNativeAd;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.AdmobNativeExpandInflater;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.AdmobNativeSongInflater;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.FanNativeExpandInflater;
import com.zendafen.saphira.musicplayer.ads.nativead.inflater.FanNativeSongInflater;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.SearchableResult;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.repositories.PlaylistRepository;
import com.zendafen.saphira.musicplayer.repositories.SongRepository;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens that observe the same instance share one set of LiveData. Several flows set values with
 * setValue, which LiveData allows only on the main thread.
 */
public class MainActivityViewModel extends AndroidViewModel {
    private final SongRepository songRepository;
    private final PlaylistRepository playlistRepository;
    /**
     * Starts as COLLAPSED, so observers get a value before anything calls setPanelState.
     */
    private final MutableLiveData<SlidingUpPanelLayout.PanelState> panelState = new MutableLiveData<>(SlidingUpPanelLayout.PanelState.COLLAPSED);

    //list native ads song
    private List<BaseNativeAd> nativeAds;
    /**
     * Counts settled song ad requests, whether they loaded or failed. Nothing in this class resets
     * it, so once it reaches the target count, later calls to loadNativeSongAds return before
     * loading anything.
     */
    private int numOfNativeSongLoaded = 0;
    /**
     * Receives the whole batch in one post, or an empty list for HEAVEN users, so observers never
     * see a partial list.
     */
    private final MutableLiveData<List<BaseNativeAd>> nativeAdsSongLiveData = new MutableLiveData<>();

    //interstitial ad
    private final MutableLiveData<InterfaceInterstitialAd> interstitialAdMutableLiveData = new MutableLiveData<>(null);

    //search result
    private final MutableLiveData<SearchableResult> searchResultLiveData = new MutableLiveData<>();

    //user status
    private final MutableLiveData<Boolean> isLogin = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isUserUpdated = new MutableLiveData<>();

    //ads state
    private final MutableLiveData<InterstitialState> interstitialStateLiveData = new MutableLiveData<>();

    //native ad rect
    private final MutableLiveData<BaseNativeAd> nativeAdRectLiveData = new MutableLiveData<>();

    //current fragment
    private final MutableLiveData<String> currentFragmentLiveData = new MutableLiveData<>();

    /**
     * Set by the view through setNativeAdRectIsDoneShowingLiveData and read back by observers.
     */
    private final MutableLiveData<Boolean> nativeAdRectIsDoneShowingLiveData = new MutableLiveData<>();

    /**
     * One-shot listener. It runs at most once, on the next dismissal, and is then cleared.
     */
    private OnInterstitialDismissed onInterstitialDismissed;

    /**
     * Calls preloadInterstitialAd, which may use setValue, so the view model must be created on
     * the main thread.
     */
    public MainActivityViewModel(Application application) {
        super(application);
        playlistRepository = PlaylistRepository.getInstance(application);
        songRepository = SongRepository.getInstance(application);
        preloadInterstitialAd();
    }

    /**
     * This insert and the ones below only delegate to the local store of the matching repository
     * singleton.
     */
    public void insertPlaylistSong(PlaylistSong playlistSong){
        playlistRepository.insertLocalPlaylistSong(playlistSong);
    }

    public void insertSong(Song song){
        songRepository.insertLocal(song);
    }


    public void insertPlaylist(Playlist playlist){
        playlistRepository.insertLocal(playlist);
    }

    public void removePlaylistSong(PlaylistSong playlistSong){
        playlistRepository.removeLocalPlaylistSong(playlistSong);
    }

    public MutableLiveData<SlidingUpPanelLayout.PanelState> getPanelState() {
        return panelState;
    }

    /**
     * postValue can be called from any thread. Observers receive the value later on the main
     * thread, and rapid calls may collapse into the last one.
     */
    public void setPanelState(SlidingUpPanelLayout.PanelState state) {
        panelState.postValue(state);
    }

    public MutableLiveData<List<BaseNativeAd>> getNativeAdsSongLiveData() {
        return nativeAdsSongLiveData;
    }

    public MutableLiveData<BaseNativeAd> getNativeAdRectLiveData() {
        return nativeAdRectLiveData;
    }

    public MutableLiveData<InterfaceInterstitialAd> getInterstitialAdMutableLiveData() {
        return interstitialAdMutableLiveData;
    }

    public MutableLiveData<Boolean> getIsLogin() {
        return isLogin;
    }

    public MutableLiveData<Boolean> getIsUserUpdated() {
        return isUserUpdated;
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void setIsLogin(Boolean login) {
        isLogin.setValue(login);
    }

    /*
    * load native ad song
    * */
    public void loadNativeSongAds() {
        // HEAVEN users get an empty list right away, and no ad requests are made.
        AppStats appStats = SharedPrefHelper.getInstance(getApplication()).getAppStats();
        if (appStats != null && appStats.getStandard().equals(Standard.HEAVEN.getValue())) {
            nativeAdsSongLiveData.postValue(new ArrayList<>());
            return;
        }

        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getApplication()).getFirebaseRemoteConfig();
        // Defaults to 3 requests when no remote config is stored. For example, a stored count of 5
        // makes the loop below start 5 loads.
        int adsCount = 3;
        if (remoteConfig != null) {
            adsCount = (int) remoteConfig.getCountLoadSongAds();
        }
        // Stops a repeat batch once the counter has reached the target. With the default 3, a
        // second call after three callbacks does nothing.
        if (numOfNativeSongLoaded >= adsCount) {
            return;
        }
        nativeAds = new ArrayList<>();
        String adType = "native_song";

        AdmobNativeSongAdUnitResolver resolverAdmob = new AdmobNativeSongAdUnitResolver(getApplication());
        AdmobNativeSongInflater inflaterAdmob = new AdmobNativeSongInflater();

        FanNativeSongAdUnitResolver resolverFan = new FanNativeSongAdUnitResolver(getApplication());
        FanNativeSongInflater inflaterFan = new FanNativeSongInflater(getApplication());

        // Any source type other than "admob" falls through to the Fan banner classes.
        String adSourceType = AdHelper.getAdSourceType(SharedPrefHelper.getInstance(getApplication()).getConfig().getAds(), adType);
        // Starts all requests at once. They share one resolver and one inflater, and their
        // callbacks may arrive in any order.
        for (int i = 0; i < adsCount; i++) {
            BaseNativeAd baseNativeAd = null;
            if (adSourceType.equals("admob")) {
                baseNativeAd = new AdmobNativeBannerAd(resolverAdmob);
                baseNativeAd.setInflater(inflaterAdmob);
            } else {
                baseNativeAd = new FanBannerNativeAd(resolverFan);
                baseNativeAd.setInflater(inflaterFan);
            }

            // Copies the values into effectively final locals so the anonymous listener can
            // capture them.
            int finalAdsCount = adsCount;
            BaseNativeAd finalBaseNativeAd = baseNativeAd;
            baseNativeAd.loadAd(getApplication(), new InterfaceNativeAd.NativeAdListener() {
                @Override
                public void onAdLoaded() {
                    // Recreates the list if it is somehow null, so the add below cannot fail.
                    if (nativeAds == null) {
                        nativeAds = new ArrayList<>();
                    }
                    nativeAds.add(finalBaseNativeAd);
                    numOfNativeSongLoaded++;
                    // The post happens only on the callback that settles the last request. With a
                    // count of 3, where two ads load and one fails, the third callback to arrive
                    // posts a list of 2 ads, whichever kind of callback it is.
                    if (numOfNativeSongLoaded == finalAdsCount) {
                        nativeAdsSongLiveData.postValue(nativeAds);
                    }
                }

                @Override
                public void onFailedToLoad(String message) {
                    Log.d("mylog", "failed to load native ad song: " + message);
                    // Failures also advance the counter, so one failed request cannot stop the
                    // batch from being published.
                    numOfNativeSongLoaded++;
                    if (numOfNativeSongLoaded == finalAdsCount) {
                        // If all requests fail, an empty list is posted, never null.
                        if (nativeAds == null) {
                            nativeAds = new ArrayList<>();
                        }
                        nativeAdsSongLiveData.postValue(nativeAds);
                    }
                }
            });
        }
    }

    /*
    * load native ad rect
    * */
    public void loadNativeAdRect() {
        // Loads a single expanded native ad. Unlike the song ads, this path has no HEAVEN or count
        // guard.
        String adType = "native_expand";
        String adSourceType = AdHelper.getAdSourceType(SharedPrefHelper.getInstance(getApplication()).getConfig().getAds(), adType);
        BaseNativeAd baseNativeAd = null;

        if (adSourceType.equals("admob")) {
            AdmobNativeExpandAdUnitResolver resolverAdmob = new AdmobNativeExpandAdUnitResolver(getApplication());
            baseNativeAd = new AdmobNativeAd(resolverAdmob);
            baseNativeAd.setInflater(new AdmobNativeExpandInflater());
        } else {
            FanNativeExpandAdUnitResolver resolverFan = new FanNativeExpandAdUnitResolver(getApplication());
            baseNativeAd = new FanNativeAd(resolverFan);
            baseNativeAd.setInflater(new FanNativeExpandInflater(getApplication()));
        }

        BaseNativeAd finalBaseNativeAd = baseNativeAd;
        baseNativeAd.loadAd(getApplication(), new InterfaceNativeAd.NativeAdListener() {
            @Override
            public void onAdLoaded() {
                // Observers receive the loaded ad itself, with its inflater already attached.
                nativeAdRectLiveData.postValue(finalBaseNativeAd);
            }

            @Override
            public void onFailedToLoad(String message) {
                // Posts null on failure, so observers can tell a failed load apart from the ad not
                // being requested yet.
                nativeAdRectLiveData.postValue(null);
            }
        });
    }

    /*
    * preload interstitial ad for navigation
    * */
    private void preloadInterstitialAd() {
        AppStats appStats = SharedPrefHelper.getInstance(getApplication()).getAppStats();
        // For HEAVEN users the ad slot is cleared and no load starts. The state LiveData is left
        // unchanged.
        if (appStats != null && appStats.getStandard().equals(Standard.HEAVEN.getValue())) {
            interstitialAdMutableLiveData.setValue(null);
            return;
        }

        String adType = "interstitials_navigation";

        String adSourceType = AdHelper.getAdSourceType(SharedPrefHelper.getInstance(getApplication()).getConfig().getAds(), adType);
        InterfaceInterstitialAd interstitialAd = null;
        // Only the exact string "admob" selects the Admob interstitial.
        if (adSourceType.equals("admob")) {
            AdmobInterstitialsNavigationAdUnitResolver resolverAdmob = new AdmobInterstitialsNavigationAdUnitResolver(getApplication());
            interstitialAd = new AdmobInterstitialAd(resolverAdmob);
        } else {
            FanInterstitialsNavigationAdUnitResolver resolverFan = new FanInterstitialsNavigationAdUnitResolver(getApplication());
            interstitialAd = new FanInterstitialAd(resolverFan);
        }

        InterfaceInterstitialAd finalInterstitialAd = interstitialAd;
        interstitialAd.loadAd(getApplication(), new InterfaceInterstitialAd.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                // The state is set before the ad is stored, so state observers see LOADED before
                // ad observers receive the ad object.
                interstitialStateLiveData.setValue(InterstitialState.STATE_LOADED);
                interstitialAdMutableLiveData.setValue(finalInterstitialAd);
            }

            @Override
            public void onInterstitialDisplayed() {
                interstitialStateLiveData.setValue(InterstitialState.STATE_SHOWING);
            }

            @Override
            public void onInterstitialDismissed() {
                Log.d("mylog", "dismissed");
                // Clears the shown ad, then starts loading the next one, so a new ad can be ready
                // for the next navigation.
                interstitialStateLiveData.setValue(InterstitialState.STATE_DISMISSED);
                interstitialAdMutableLiveData.setValue(null);
                preloadInterstitialAd();
                // The pending listener runs after the reload has started and is then cleared, so a
                // later dismissal will not call it again.
                if (onInterstitialDismissed != null) {
                    onInterstitialDismissed.onDismissed();
                    onInterstitialDismissed = null;
                }
            }

            @Override
            public void onFailedToLoad(String message) {
                Log.d("mylog", "failed to load: " + message);
                // Nothing in this class retries after a failure. preloadInterstitialAd runs again
                // only on construction or after a dismissal.
                interstitialAdMutableLiveData.setValue(null);
                interstitialStateLiveData.setValue(InterstitialState.STATE_LOAD_FAILED);
            }
        });
    }

    public void setSearchResultLiveData(String keyword, SearchDestination destination){
        // Each call wraps the keyword in a new SearchableResult, so searching the same keyword
        // again still notifies observers.
        searchResultLiveData.setValue(new SearchableResult(keyword, destination));
    }

    public MutableLiveData<SearchableResult> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    public MutableLiveData<InterstitialState> getInterstitialStateLiveData() {
        return interstitialStateLiveData;
    }

    /**
     * STATE_LOADED, STATE_SHOWING, STATE_DISMISSED and STATE_LOAD_FAILED are set by the
     * interstitial listener above. STATE_REQUESTING is declared but not set by this class.
     */
    public enum InterstitialState{
        STATE_REQUESTING,
        STATE_LOADED,
        STATE_LOAD_FAILED,
        STATE_SHOWING,
        STATE_DISMISSED
    }

    /*
    * set current fragment
    * */
    public void setCurrentFragmentLiveData(String fragmentId) {
        // Uses setValue, so it must be called on the main thread. The id is stored exactly as
        // given.
        currentFragmentLiveData.setValue(fragmentId);
    }

    public MutableLiveData<String> getCurrentFragmentLiveData() {
        return currentFragmentLiveData;
    }

    /*
    * to know about state of big native show
    * */
    public void setNativeAdRectIsDoneShowingLiveData(Boolean doneShowing) {
        // Uses setValue, so it must be called on the main thread.
        nativeAdRectIsDoneShowingLiveData.setValue(doneShowing);
    }

    public MutableLiveData<Boolean> getNativeAdRectIsDoneShowingLiveData() {
        return nativeAdRectIsDoneShowingLiveData;
    }

    /*
    * to know about dismissing
    * */
    public interface OnInterstitialDismissed{
        /**
         * Called once, on the main thread, from the interstitial dismissal callback.
         */
        void onDismissed();
    }

    public void setOnInterstitialDismissed(OnInterstitialDismissed onInterstitialDismissed){
        // Replaces any listener that is still pending. Only the latest one set before a dismissal
        // runs.
        this.onInterstitialDismissed = onInterstitialDismissed;
    }
}
