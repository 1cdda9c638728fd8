/*
 * Runs the app's main screen: it hosts the bottom navigation, the mini player and the expanded
 * song and radio players inside a sliding panel, and keeps those players bound to MusicService
 * through a media browser connection. onCreate registers billing, premium, interstitial and
 * language handling before it looks up any views, then wires the panel and starts the connection
 * helper. onStart connects the media browser and the socket and may show an app-open ad, and
 * onStop undoes both connections. Counters and timestamps kept in the stored AppStats, plus state
 * held in the activity-scoped ViewModels, decide when ads and dialogs appear.
 */
package com.zendafen.saphira.musicplayer.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.android.billingclient.api.BillingClient;
import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ads.AppOpen.AppOpenAdManager;
import com.zendafen.saphira.musicplayer.base.BaseActivity;
import com.zendafen.saphira.musicplayer.base.MyApplication;
import com.zendafen.saphira.musicplayer.billing.BillingViewModel;
import com.zendafen.saphira.musicplayer.client.MediaBrowserHelper;
import com.zendafen.saphira.musicplayer.interfaces.MyLanguage;
import com.zendafen.saphira.musicplayer.interfaces.SearchDestination;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.interfaces.StreamType;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.service.MusicService;
import com.zendafen.saphira.musicplayer.service.SyncMyPlaylistsService;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel.InterstitialState;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel.OnInterstitialDismissed;
import com.zendafen.saphira.musicplayer.ui.customs.ExpandRadioPlayer;
import com.zendafen.saphira.musicplayer.ui.customs.ExpandSongPlayer;
import com.zendafen.saphira.musicplayer.ui.customs.MiniSongPlayer;
import com.zendafen.saphira.musicplayer.ui.dialog.InstagramDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.LoginDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.MigrateDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.PremiumDialog;
import com.zendafen.saphira.musicplayer.ui.search.SearchViewModel;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.BannerAdHelper;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.LanguageHelper;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.zendafen.saphira.musicplayer.utils.SocketIO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity {
    /**
     * Bundle key under which handleSearch expects a SearchDestination inside the search intent's
     * app-data bundle.
     */
    public static String SEARCH_DEST = "search_dest";

    private ExpandRadioPlayer expandRadioPlayer;
    private ExpandSongPlayer expandSongPlayer;
    private MiniSongPlayer miniPlayer;
    private BottomNavigationView bottomNavigationView;
    private MainActivityViewModel mainActivityViewModel;
    /**
     * Guards the purchase observer in showPopup, so a later LiveData emission cannot run the
     * dialog choice a second time in this activity instance.
     */
    private boolean isPopupOpened = false;
    /**
     * Holds the most recent dialog from showPremiumDialog, so observePremiumState can dismiss it
     * once a purchase arrives. It is null until a dialog is first shown, which is why that dismiss
     * call sits inside a try block.
     */
    private PremiumDialog premiumDialog;
    /**
     * True only until the first onStart finishes. That first start loads the app-open ad, and
     * later starts try to show it.
     */
    private boolean isFirstStart = true;

    // The MediaBrowserHelper object.
    private MediaBrowserHelper mMediaBrowserHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity's BillingViewModel gets this activity's lifecycle events through its
        // observer. The same activity-scoped instance is fetched again by the observe methods
        // below.
        BillingViewModel billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        getLifecycle().addObserver(billingViewModel.getBillingLifecycleObserver());

        // These calls use only stored prefs and ViewModels, so they can run before any view is
        // looked up.
        showPopup();
        observePremiumState();
        observeInterstitialState();
        observeBillingResponseCode();
        setupLanguage();

        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(this).getFirebaseRemoteConfig();
        // The native ad for search is preloaded only when the remote config asks for it and a
        // remote config has been stored.
        if (remoteConfig != null && remoteConfig.isPreloadNativeAdsSearch()) {
            SearchViewModel searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
            searchViewModel.loadNativeAdSearch();
        }
        // ViewModelProvider returns one instance per activity, so the local copies in
        // observeInterstitialState and showInterstitial are this same object.
        mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);

        // Each change in login state tears down the socket and re-initialises it before
        // reconnecting, so the connection is rebuilt under the new session.
        mainActivityViewModel.getIsLogin().observe(this, isLogin -> {
           SocketIO.getInstance(getApplicationContext()).disconnect();
           SocketIO.getInstance(getApplicationContext()).reInitialize(MainActivity.this);
           SocketIO.getInstance(MainActivity.this).connect();
        });

        RelativeLayout player = findViewById(R.id.player);
        miniPlayer = findViewById(R.id.mini_player);
        expandRadioPlayer = player.findViewById(R.id.expand_radio_player);
        expandSongPlayer = player.findViewById(R.id.expand_song_player);
        bottomNavigationView = findViewById(R.id.nav_view);

        // A negative queue index means nothing is queued, so the click does nothing. Otherwise the
        // click toggles the panel between expanded and collapsed.
        miniPlayer.setOnClickListener((v) -> {
            if(MusicLibrary.getQueueIndex(this) < 0) {
                return;
            }
            if (slidingPaneLayout != null) {
                if (slidingPaneLayout.getPanelState() == PanelState.EXPANDED) {
                    slidingPaneLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    slidingPaneLayout.setPanelState(PanelState.EXPANDED);
                }
            }
        });

        slidingPaneLayout.addPanelSlideListener(new PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Once the panel is more than 30% open, the mini player and bottom bar are hidden;
                // an offset of 0.5 hides them and 0.2 shows them. INVISIBLE keeps their layout
                // space, so the content does not shift while dragging.
                if (slideOffset > 0.3) {
                    miniPlayer.setVisibility(View.INVISIBLE);
                    bottomNavigationView.setVisibility(View.INVISIBLE);
                } else {
                    miniPlayer.setVisibility(View.VISIBLE);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // The panel state is pushed to the ViewModel because showOpenAdIfAvailable reads
                // it to decide whether an ad may cover the screen.
                mainActivityViewModel.setPanelState(newState);
            }
        });

        // Connect to the MusicService.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        // The helper is only built here; it connects in onStart and disconnects in onStop.
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Enqueue the sync job.
        if (SharedPrefHelper.getInstance(this).getConfig().getIsSyncEnabled() == 1) {
            SyncMyPlaylistsService.enqueueWork(this, new Intent(this, SyncMyPlaylistsService.class));
        }

        handleDynamicLink();

        // The open counter drives the rate checks in the isAbleToShow methods. It is incremented
        // only when AppStats already exists.
        AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
        if (appStats != null) {
            appStats.setNumberOfAppOpen(appStats.getNumberOfAppOpen() + 1);
            SharedPrefHelper.getInstance(this).saveAppStats(appStats);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passing 0 for both animations turns off the transition when the activity comes back to
        // the front.
        overridePendingTransition(0, 0);

        showOpenAdIfAvailable();

        // Connect the media browser.
        mMediaBrowserHelper.onStart();

        SocketIO socketIO = SocketIO.getInstance(getApplicationContext());
        socketIO.connect();
    }

    /**
     * The first call only loads the ad, so nothing shows on a cold launch. Later calls show it
     * only if none of these checks stops them: a missing config or blacklist, a blacklist holding
     * "*", a screen or panel rule, an interstitial on screen, a missing remote config, or a last
     * dismissal more recent than the minimum period.
     */
    private void showOpenAdIfAvailable() {
        // Nếu app open lúc mở app
        if (isFirstStart) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(MainActivity.this);
            isFirstStart = false;
            return;
        }

        String screen = mainActivityViewModel.getCurrentFragmentLiveData().getValue();
        Log.d("mylog", "screen: " + screen);

        Config config = SharedPrefHelper.getInstance(this).getConfig();
        if (config == null || config.getAdOpenBlacklist() == null || config.getAdOpenBlacklist().contains("*")) {
            return;
        }

        // && binds tighter than ||, so this means (screen not blacklisted and panel collapsed) or
        // (panel expanded and native ad done showing). With the panel expanded and the native ad
        // done, the ad may show even on a blacklisted screen.
        boolean canShowAd =
                !config.getAdOpenBlacklist().contains(screen)
                    && mainActivityViewModel.getPanelState().getValue() == PanelState.COLLAPSED
                || mainActivityViewModel.getPanelState().getValue() == PanelState.EXPANDED
                    && mainActivityViewModel.getNativeAdRectIsDoneShowingLiveData().getValue() == Boolean.TRUE;

        boolean isShowingInterstitialAd =
                mainActivityViewModel.getInterstitialStateLiveData().getValue() == InterstitialState.STATE_SHOWING;
        if (canShowAd && !isShowingInterstitialAd) {
            Log.d("mylog", "try to show ad");
            RemoteConfig remoteConfig = SharedPrefHelper.getInstance(this).getFirebaseRemoteConfig();
            if (remoteConfig == null) {
                return;
            }

            AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
            long now = new Date().getTime();
            // The remote period is in seconds, so it is turned into milliseconds. A period of 60
            // gives 60000 ms, and a dismissal 30000 ms ago returns early.
            long minPeriod = remoteConfig.getAppOpenAdMinPeriod() * 1000L;
            Log.d("mylog", "app open min period: " + minPeriod);
            if (now - appStats.getLastTimeAppOpenAdDismissed() < minPeriod) {
                return;
            }

            // Show the ad (if available) when the app moves to foreground.
            ((MyApplication) getApplication())
                    .appOpenAdManager
                    .showAdIfAvailable(
                            MainActivity.this,
                            new AppOpenAdManager.OnShowAdCompleteListener() {
                                @Override
                                public void onShowAdComplete() {
                                }

                                @Override
                                public void onAdDismissed() {
                                    AppStats appStats = SharedPrefHelper.getInstance(MainActivity.this).getAppStats();
                                    if (appStats == null) {
                                        return;
                                    }

                                    // The dismissal time is saved so that the minimum-period check
                                    // above counts from this moment on the next start.
                                    appStats.setLastTimeAppOpenAdDismissed(new Date().getTime());
                                    SharedPrefHelper.getInstance(MainActivity.this).saveAppStats(appStats);
                                }
                            });
        }
    }

    // Connects to MusicService
    private class MediaBrowserConnection extends MediaBrowserHelper {
        /**
         * Binds the helper to MusicService. Its callbacks below fill and prepare the queue and
         * hand the controller to the players.
         */
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            // Each player view is null-checked because onDestroy clears these fields, and a
            // connection callback may still arrive after that.
            if (expandSongPlayer != null) expandSongPlayer.setMediaController(mediaController);
            if (expandRadioPlayer != null) expandRadioPlayer.setMediaController(mediaController);
            if (miniPlayer != null) miniPlayer.setMediaController(mediaController);
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId,
                                        @NonNull List<MediaBrowserCompat.MediaItem> children) {
            // The controller is registered with the activity so
            // MediaControllerCompat.getMediaController can find it. Every loaded child is then
            // queued, and prepare is called, without starting playback.
            super.onChildrenLoaded(parentId, children);

            final MediaControllerCompat mediaController = getMediaController();

            // Queue up all media items.
            if (mediaController == null) {
                Toast.makeText(MainActivity.this, getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            MediaControllerCompat.setMediaController(MainActivity.this, mediaController);
            for (final MediaBrowserCompat.MediaItem mediaItem : children) {
                mediaController.addQueueItem(mediaItem.getDescription());
            }

            // Call prepare now.
            mediaController.getTransportControls().prepare();
        }
    }

    // Receives callbacks from the MediaController and updates the UI state.
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {

        }

        /**
         * Picks which expanded player is visible from the stream type stored in the metadata.
         * SoundCloud and normal streams use the song player, and any other value uses the radio
         * player. Null metadata, a missing stream type or cleared player fields leave the views as
         * they are.
         */
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            if (metadata == null) {
                return;
            }

            String streamType = metadata.getString("android.media.metadata.MEDIA_STREAM_TYPE");

            if(streamType == null){
                return;
            }

            if(expandRadioPlayer == null || expandSongPlayer == null){
                return;
            }

            if(streamType.equals(StreamType.SOUNDCLOUD.getValue()) || streamType.equals(StreamType.NORMAL.getValue())) {
                expandSongPlayer.setVisibility(View.VISIBLE);
                expandRadioPlayer.setVisibility(View.GONE);
            } else {
                expandSongPlayer.setVisibility(View.GONE);
                expandRadioPlayer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart: the browser, the three players and the socket are all disconnected
        // while the activity is not visible.
        mMediaBrowserHelper.onStop();

        if(expandSongPlayer != null){
            expandSongPlayer.disconnect();
        }

        if(expandRadioPlayer != null){
            expandRadioPlayer.disconnect();
        }

        if(miniPlayer != null){
            miniPlayer.disconnect();
        }

        SocketIO socketIO = SocketIO.getInstance(getApplicationContext());
        socketIO.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared queue and drops the player references, so late media callbacks hit
        // their null checks. It also releases the banner ad helper's instance.
        QueueManager.getInstance().clear();
        expandSongPlayer = null;
        expandRadioPlayer = null;
        miniPlayer = null;

        BannerAdHelper.clearInstance();
    }

    @Override
    public void onBackPressed() {
        // While the panel is open, anchored or being dragged, Back only collapses it and is
        // consumed. Otherwise the default back handling runs.
        if (slidingPaneLayout != null && (slidingPaneLayout.getPanelState() == PanelState.EXPANDED
                || slidingPaneLayout.getPanelState() == PanelState.ANCHORED
                || slidingPaneLayout.getPanelState() == PanelState.DRAGGING)) {
            slidingPaneLayout.setPanelState(PanelState.COLLAPSED);
            return;
        }
        super.onBackPressed();
    }

    private void showMigrateDialog() {
        MigrateDialog dialog = new MigrateDialog(this);
        dialog.setListener(new MigrateDialog.DialogListener() {
            @Override
            public void onOk() {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onMore() {
            }
        });
        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent instead of the one that
        // launched the activity.
        setIntent(intent);
        handleSearch(intent);
    }

    /**
     * Acts only on ACTION_SEARCH intents whose app-data bundle holds a SearchDestination under
     * SEARCH_DEST. The query and destination go to the ViewModel, which is null-checked because
     * onNewIntent can arrive before onCreate has assigned it.
     */
    protected void handleSearch(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);

            if (appData == null) {
                return;
            }

            SearchDestination searchDestination = (SearchDestination) appData.getSerializable(SEARCH_DEST);
            if (searchDestination == null) {
                return;
            }

            if (mainActivityViewModel != null) {
                mainActivityViewModel.setSearchResultLiveData(query, searchDestination);
            }
        }
    }

    /**
     * Reads any dynamic link from the launch intent. When it matches the playlists pattern ending
     * in a numeric id, such as a path ending in /playlists/42, it opens the playlist screen with
     * "id" set to 42. An id too large for an int makes parseInt throw, and that exception is
     * caught, so such links are ignored.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        try {
                            Pattern pattern = Pattern.compile("^https://app.example/playlists/(\\d+)$");
                            Matcher matcher = pattern.matcher(deepLink.toString());

                            if (matcher.matches()) {
                                if (matcher.groupCount() >= 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("id", Integer.parseInt(matcher.group(1)));

                                    NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_container);
                                    NavController navController = navHostFragment.getNavController();
                                    navController.navigate(R.id.action_view_playlist, bundle);
                                }
                            }

                        } catch (Exception e) {
                            return;
                        }
                    }
                })
                .addOnFailureListener(this, e -> Log.w("mylog", "getDynamicLink:onFailure", e));
    }

    /**
     * With the remote device-language flag on, the device locale's language is the default;
     * otherwise English is. A saved code, if present, takes precedence over that default. This
     * runs in onCreate before the views are looked up.
     */
    private void setupLanguage() {
        String languageCodeDevice = Locale.getDefault().getLanguage();
        MyLanguage language;
        RemoteConfig remoteConfig = SharedPrefHelper.getInstance(this).getFirebaseRemoteConfig();

        if (remoteConfig != null && remoteConfig.isUsingDeviceLanguage()) {
            String languageCodeSaved = SharedPrefHelper.getInstance(this).getSavedLanguageCode(MyLanguage.languageOf(languageCodeDevice));
            language = MyLanguage.languageOf(languageCodeSaved);
        } else {
            String languageCodeSaved = SharedPrefHelper.getInstance(this).getSavedLanguageCode(MyLanguage.ENGLISH);
            language = MyLanguage.languageOf(languageCodeSaved);
        }

        LanguageHelper.setAppLanguage(this, language);
    }

    private void showPopup() {
        Config config = SharedPrefHelper.getInstance(this).getConfig();
        if (config.getUpdating() == 38) {
            return;
        }

        boolean isOpenFromNotification = false;
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("is_open_from_notification")) {
            isOpenFromNotification = bundle.getBoolean("is_open_from_notification");
        }

        // Always set, so the popups below are currently never shown.
        boolean isShowInterstitial = true;

        if (isShowInterstitial) {
            return;
        }

        if (SharedPrefHelper.getInstance(this).getConfig().getIsMigrate() == 1) {
            showMigrateDialog();
        } else {
            BillingViewModel billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
            billingViewModel.isPurchased("anime_adfree_1").observe(this, isPurchased -> {
                if (isPopupOpened) {
                    return;
                }

                isPopupOpened = true;

                if (isPurchased == null) {
                    return;
                }

                RemoteConfig remoteConfig = SharedPrefHelper.getInstance(this).getFirebaseRemoteConfig();
                AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
                User user = SharedPrefHelper.getInstance(this).getSessionUser();
                if (!isPurchased && isAbleToShowPremiumDialog(remoteConfig, appStats) && user == null
                        && isAbleToShowLoginDialog(remoteConfig, appStats)) {
                    if (appStats.getNumberOfAppOpen() % 3 == 1 || appStats.getNumberOfAppOpen() % 3 == 2) {
                        showPremiumDialog();
                    } else {
                        showLoginDialog();
                    }
                } else if (!isPurchased && isAbleToShowPremiumDialog(remoteConfig, appStats)) {
                    showPremiumDialog();
                } else if (user == null && isAbleToShowLoginDialog(remoteConfig, appStats)) {
                    showLoginDialog();
                } else if (isAbleToShowInstagramDialog(config, appStats)) {
                    showInstagramDialog();
                }
            });
        }
    }

    /**
     * Each purchase emission stores the standard, HEAVEN when purchased and HELL otherwise. The
     * dismiss and toast happen only on a switch to purchased from anything other than HEAVEN. For
     * example, HELL followed by purchased gives a toast, while HEAVEN followed by purchased does
     * nothing.
     */
    private void observePremiumState() {
        BillingViewModel billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        billingViewModel.isPurchased("anime_adfree_1").observe(this, isPurchased -> {
            AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
            String oldStandard = appStats.getStandard();
            Standard newStandard = isPurchased ? Standard.HEAVEN : Standard.HELL;
            appStats.setStandard(newStandard.getValue());

            SharedPrefHelper.getInstance(this).saveAppStats(appStats);

            if (!oldStandard.equals(Standard.HEAVEN.getValue()) && isPurchased) {
                try {
                    premiumDialog.dismiss();
                } catch (Exception ignored) {
                }
                Toast.makeText(this, this.getResources().getString(R.string.purchased_premium), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void observeInterstitialState() {
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        mainActivityViewModel.getInterstitialStateLiveData().observe(this, interstitialState -> {
            if (interstitialState == InterstitialState.STATE_SHOWING) {
                AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
                RemoteConfig remoteConfig = SharedPrefHelper.getInstance(this).getFirebaseRemoteConfig();
                // The rate is clamped to at least 1 so the modulo below never divides by zero.
                long rate = remoteConfig.getShowPremiumDialogAfterDismissInterstitialRate();
                rate = Math.max(rate, 1);

                // The check uses the count from before this interstitial, and the counter is
                // raised only in the block after it. With a rate of 3, counts 0, 3 and 6 match, so
                // the dialog comes with the 1st, 4th and 7th interstitial.
                if (appStats != null && appStats.getNumberOfInterstitialShow() % rate == 0) {
                    showPremiumDialog();
                }
            }

            if (interstitialState == InterstitialState.STATE_SHOWING) {
                AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
                appStats.setNumberOfInterstitialShow(appStats.getNumberOfInterstitialShow() + 1);
                SharedPrefHelper.getInstance(this).saveAppStats(appStats);
            }
        });
    }

    /**
     * Every billing response code is logged with the login flag and device country. On OK, the
     * server is told the user is premium, with user id 0 when nobody is logged in, and the
     * callback ignores the result.
     */
    private void observeBillingResponseCode() {
        BillingViewModel billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);
        billingViewModel.getBillingResponseCode().observe(this, billingResponseCode -> {
            User user = SharedPrefHelper.getInstance(this).getSessionUser();
            String country = Locale.getDefault().getCountry();

            Event.logBillingResponseCode(FirebaseAnalytics.getInstance(this), billingResponseCode, user != null, country);

            if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                AppStats appStats = SharedPrefHelper.getInstance(this).getAppStats();
                int userId = 0;
                if (user != null) {
                    userId = user.getId();
                }

                MusicRequestService.getInstance(MainActivity.this).markPremiumUser(userId, appStats.getAppId(), new APICallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(NetworkError networkError) {

                    }
                });
            }
        });
    }

    /**
     * Requires a non-HEAVEN standard, more than one app open, and an open count divisible by the
     * rate, which is clamped to at least 1. With a rate of 2, opens 2, 4 and 6 qualify.
     */
    private boolean isAbleToShowPremiumDialog(RemoteConfig remoteConfig, AppStats appStats) {
        long rate = remoteConfig.getShowPremiumDialogAfterSplashRate();
        rate = Math.max(rate, 1);
        return appStats != null && !appStats.getStandard().equals(Standard.HEAVEN.getValue())
                && appStats.getNumberOfAppOpen() > 1
                && appStats.getNumberOfAppOpen() % rate == 0;
    }

    /**
     * Requires the remote ask-for-login flag and more than one app open, so the first launch never
     * qualifies.
     */
    private boolean isAbleToShowLoginDialog(RemoteConfig remoteConfig, AppStats appStats) {
        return remoteConfig != null && remoteConfig.isAskForLogin()
                && appStats != null && appStats.getNumberOfAppOpen() > 1;
    }

    /**
     * Passes on the first open (count below 2) and on every seventh open after that, such as 7 and
     * 14, provided the config flag is on.
     */
    private boolean isAbleToShowInstagramDialog(Config config, AppStats appStats) {
        return config.isShowInstagramDialog() && appStats != null
                && (appStats.getNumberOfAppOpen() < 2 || appStats.getNumberOfAppOpen() % 7 == 0);
    }

    private void showPremiumDialog() {
        // The dialog is stored in the field so a later purchase can dismiss it.
        premiumDialog = new PremiumDialog();
        premiumDialog.show(getSupportFragmentManager(), premiumDialog.getTag());
    }

    private void showLoginDialog() {
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.show(getSupportFragmentManager(), loginDialog.getTag());
    }

    private void showInstagramDialog() {
        InstagramDialog instagramDialog = new InstagramDialog(this);
        instagramDialog.show();
        // The layout is set after show() so the window spans the screen width and wraps its
        // content height.
        instagramDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the callback in the ViewModel for the ad's dismissal. When AdHelper reports that no
     * ad was shown, the callback runs at once, so the caller goes on without waiting.
     */
    public void showInterstitial(OnInterstitialDismissed onInterstitialDismissed) {
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(this).get(MainActivityViewModel.class);
        mainActivityViewModel.setOnInterstitialDismissed(onInterstitialDismissed);

        if (!AdHelper.showInterstitialAd(mainActivityViewModel.getInterstitialAdMutableLiveData().getValue(), this)) {
            onInterstitialDismissed.onDismissed();
        }
    }
}
