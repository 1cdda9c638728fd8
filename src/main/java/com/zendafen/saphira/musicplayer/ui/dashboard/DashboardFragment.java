/*
 * Builds the home dashboard screen. It sets up a loading spinner, navigation buttons, a banner
 * pager that mixes playlist banners with native ads, a horizontal recent-songs row, a playlist
 * row, a premium button and a bottom banner ad. Data comes from DashboardViewModel LiveData:
 * getDashboard feeds both the banner pager and the playlist row, and getRecentSongs is fed from
 * SharedPrefHelper's stored list, capped at 10 songs, on setup, on resume and after a removal.
 * onCreateView must run setUpView and create the view model before the observing setUp methods,
 * because they capture the views and the model that those steps assign.
 */
package com.zendafen.saphira.musicplayer.ui.dashboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.BannerAdapter;
import com.zendafen.saphira.musicplayer.adapters.PlaylistAdapter;
import com.zendafen.saphira.musicplayer.adapters.SongAdapter;
import com.zendafen.saphira.musicplayer.ads.adUnit.AdmobBannerHomeAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.adUnit.FanBannerHomeAdUnitResolver;
import com.zendafen.saphira.musicplayer.ads.banner.AdmobBannerAd;
import com.zendafen.saphira.musicplayer.ads.banner.FanBannerAd;
import com.zendafen.saphira.musicplayer.ads.banner.InterfaceBannerAd;
import com.zendafen.saphira.musicplayer.base.BasePlayFragment;
import com.zendafen.saphira.musicplayer.billing.BillingViewModel;
import com.zendafen.saphira.musicplayer.interfaces.SongType;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.Config;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.customs.Circle;
import com.zendafen.saphira.musicplayer.ui.dialog.PlaylistListDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.PremiumDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SaveMyPlaylistDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.SongOptionsDialog;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.BannerAdHelper;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Home tab fragment; song playback and queue saving come from BasePlayFragment through
 * handleSaveQueueAndPlaySong.
 */
public class DashboardFragment extends BasePlayFragment {

    /**
     * Fragment-scoped model that holds the dashboard, the recent songs and the database inserts
     * used by every section below.
     */
    private DashboardViewModel dashboardViewModel;
    /**
     * Spinner shown until the first dashboard emission arrives, whether that emission is null or
     * not.
     */
    private SpinKitView loading;
    /**
     * Main content, kept GONE while loading and made VISIBLE by the first dashboard emission.
     */
    private RelativeLayout contentContainer;
    /**
     * Area behind the banner pager whose background is recoloured from the selected playlist's
     * thumbnail; it is assigned in setUpView.
     */
    ConstraintLayout bannerContainer;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        final View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setUpView(root);
        // Must be created before setUpBanner, setUpRecentPlay and setUpPlaylist, which all observe
        // this model.
        dashboardViewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        // This one list is passed to setUpBanner, where it is used both for mixing ads into the
        // banner pages and for the video check on panel collapse.
        List<NativeAd> nativeAdList = new ArrayList<>();
        setUpBanner(root, nativeAdList);
        setUpRecentPlay(root);
        setUpPlaylist(root);
        setUpBtnMenu(root);
        setUpNoAds(root);
        setUpBannerAd(root);
        return root;
    }

    private void setUpView(final View root) {
        // When attached to an activity, navigation runs only after MainActivity.showInterstitial
        // invokes the callback; when detached, it navigates at once. Every shown navigation button
        // follows this pattern, and the cast assumes the host is MainActivity.
        root.findViewById(R.id.see_all_recent).setOnClickListener(v -> {
            if (getActivity() != null) ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_recent));
            else Navigation.findNavController(root).navigate(R.id.action_view_recent);
        });
        root.findViewById(R.id.see_all_playlist).setOnClickListener(v -> {
            if (getActivity() != null) ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_playlist_list));
            else Navigation.findNavController(root).navigate(R.id.action_view_playlist_list);
        });

        // Initial state is spinner visible and content gone. The dashboard observer in setUpBanner
        // reverses this.
        loading = root.findViewById(R.id.loading);
        contentContainer = root.findViewById(R.id.content_container);
        loading.setVisibility(View.VISIBLE);
        // Replaces the spinner's built-in animation with the app's Circle drawable.
        Circle circle = new Circle();
        loading.setIndeterminateDrawable(circle);
        contentContainer.setVisibility(View.GONE);

        bannerContainer = root.findViewById(R.id.banner_container);
    }

    private void setUpBanner(final View root, final List<NativeAd> adList) {
        // The observer lambda reads the spinner and content through weak references, so each use
        // checks get() for null before touching the view.
        final WeakReference<RelativeLayout> contentW = new WeakReference<>(contentContainer);
        final WeakReference<SpinKitView> loadingW = new WeakReference<>(loading);
        // Tied to the view lifecycle, so it stops when the view is destroyed. Each emission first
        // swaps spinner for content; a null dashboard then only shows a toast and leaves the pager
        // unset.
        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            if (loadingW.get() != null)  loadingW.get().setVisibility(View.GONE);
            if (contentW.get() != null) contentW.get().setVisibility(View.VISIBLE);
            if (dashboard == null) {
                Toast.makeText(getContext(), "Something went wrong! Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            if (getActivity() == null) return;
            // Banners and native ads are combined into one list of Objects for the adapter, so a
            // page position is not a banner index and must be mapped back with
            // reCalculateCurrentIndex.
            List<Object> mixedData = AdHelper.getMixedData(dashboard.getBanners(), adList);
            final BannerAdapter bannerAdapter =  new BannerAdapter(getContext(), mixedData);
            bannerAdapter.setOnClickListener(position -> {
                // Converts the tapped page position in mixedData to the banner index used to look
                // up the playlist, which is passed on as id, name and thumbnail.
                int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);
                Playlist playlist = dashboard.getBanners().get(currentIndex);
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", playlist.getId());
                    bundle.putString("name", playlist.getName());
                    bundle.putString("thumbnail", playlist.getThumbnailUrl());
                    ((MainActivity) getActivity()).showInterstitial(() -> NavHostFragment.findNavController(this).navigate(R.id.action_view_playlist, bundle));
                }
            });
            final EnchantedViewPager viewPager = root.findViewById(R.id.viewPager_home);
            // Turns off the pager's page scaling and spaces pages 45 pixels apart.
            viewPager.removeScale();
            viewPager.setPageMargin(45);
            viewPager.setAdapter(bannerAdapter);

            final ViewPager.OnPageChangeListener pageListener =  new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                @Override
                public void onPageScrollStateChanged(int state) { }

                // Change background
                @Override public void onPageSelected(int position) {
                    // Without banners there is no playlist to read a thumbnail from, so get()
                    // would throw; the background is left as it is.
                    if (dashboard.getBanners().size() == 0) return;
                    int currentIndex = AdHelper.reCalculateCurrentIndex(position, mixedData);
                    Playlist playlist = dashboard.getBanners().get(currentIndex);
                    // Loads an average colour from the thumbnail, using the image_size dimension
                    // as the decode size, and applies it to bannerContainer; this is skipped when
                    // the fragment has no context.
                    if (getContext() != null) Color.loadBgBannerAverage((int)getContext().getResources().getDimension(R.dimen.image_size), bannerContainer, playlist.getThumbnailUrl());
                }
            };
            viewPager.addOnPageChangeListener(pageListener);
            // Adding a listener does not report the page already showing, so this call is posted
            // to run after layout and colour the initial page.
            viewPager.post(() -> pageListener.onPageSelected(viewPager.getCurrentItem()));

            if (getActivity() != null) {
                // Activity-scoped model, shared with MainActivity, that exposes the sliding player
                // panel state.
                final MainActivityViewModel mainViewModel = new ViewModelProvider(getActivity()).get(MainActivityViewModel.class);
                mainViewModel.getPanelState().observe(getViewLifecycleOwner(), state -> {
                    // When the panel collapses and the first native ad carries video, the adapter
                    // rebinds all pages, which recreates the banner views.
                    if (state == SlidingUpPanelLayout.PanelState.COLLAPSED
                            && adList.size() > 0
                            && adList.get(0).getMediaContent().hasVideoContent()) {
                        bannerAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void setUpRecentPlay(final View root) {
        final LinearLayout recentListContainer = root.findViewById(R.id.recent_list_container);
        final RecyclerView recentList = recentListContainer.findViewById(R.id.recent_list);
        // setHasFixedSize only says item changes don't resize the RecyclerView itself; the row
        // stays hidden until songs arrive.
        recentList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager);
        final SongAdapter songAdapter = new SongAdapter(getContext(), R.layout.row_song_recent);
        recentList.setAdapter(songAdapter);
        recentListContainer.setVisibility(View.GONE);

        dashboardViewModel.getRecentSongs().observe(getViewLifecycleOwner(), songList -> {
            // The row is shown once the list has at least one song; this handler never hides it
            // again.
            if (songList.size() >= 1) {
                recentListContainer.setVisibility(View.VISIBLE);
            }
            songAdapter.updateData(songList);
            songAdapter.notifyDataSetChanged();
            // The listener is replaced on every emission so that indexes refer to the songList of
            // the latest emission.
            songAdapter.setListener(new SongAdapter.SongAdapterListener() {
                @Override
                public void onClick(int index) {
                    // Add to recent played list
                    SharedPrefHelper.getInstance(getContext()).addRecentSong(songList.get(index));

                    // The whole recent list and the tapped index are passed on, so the queue
                    // becomes this list starting at that song.
                    handleSaveQueueAndPlaySong(songList, index);
                    /// Display slide
                    if (getActivity() == null) return;
                    // The player panel is expanded only when the host is MainActivity; any other
                    // host just plays.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                }
                @Override
                public void onClickMore(int position) {
                    // RECENT makes handleClickMore attach the remove-from-recent action.
                    handleClickMore(songList, position, SongType.RECENT);
                }
            });
        });

        // Initial load keeps the first 10 stored songs. For 15 stored songs, subList(0, 10) keeps
        // indexes 0 to 9; a list of 10 or fewer is used unchanged.
        List<Song> recentSongs = SharedPrefHelper.getInstance(getContext()).getRecentSongs();
        if (recentSongs.size() > 10) recentSongs = recentSongs.subList(0, 10);
        dashboardViewModel.setRecentSongs(recentSongs);
    }
    // Display Dialog
    final void handleClickMore(List<Song> songList, int position, SongType type) {
        // Shows the options dialog for one song. Each action writes through dashboardViewModel,
        // logs a Firebase event or shares, and nested dialogs are chained from the options
        // dialog's callbacks.
        final Song song = songList.get(position);
        String songTitle = song.getTitle();
        final SongOptionsDialog songOptionsDialog = new SongOptionsDialog(songTitle);
        songOptionsDialog.setSongType(type);
        // Listeners are set right after show(); the dialog's transaction is committed later, so
        // they are in place before it can be used.
        songOptionsDialog.show(getChildFragmentManager(), songOptionsDialog.getTag());
        songOptionsDialog.setOnActionListener(new SongOptionsDialog.OnActionListener() {
            @Override public void onAddToFavorite() {
                // Without an activity, nothing is inserted, because the toast, analytics and
                // request service below all need one.
                if (getActivity() == null) return;
                // The song row is inserted before the PlaylistSong that references it by id,
                // linking it to the fixed favorites playlist.
                dashboardViewModel.insertSong(song);
                PlaylistSong playlistSong = new PlaylistSong(song.getId(), AppDatabase.FAVORITES_PLAYLIST_ID);
                dashboardViewModel.insertPlaylistSong(playlistSong);
                songOptionsDialog.dismiss();
                Toast.makeText(getActivity(), getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();
                Event.logFavoriteSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                // Favorite counts are increased on the server for this song id.
                MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
            }

            @Override public void onAddTo() {
                // The options dialog closes before the playlist picker opens, so only one sheet
                // shows at a time.
                songOptionsDialog.dismiss();
                final PlaylistListDialog playlistListDialog = new PlaylistListDialog(songTitle);
                playlistListDialog.show(getChildFragmentManager(), playlistListDialog.getTag());
                playlistListDialog.setOnActionListener(new PlaylistListDialog.OnActionListener() {
                    @Override
                    public void onAddToPlaylist(Playlist playlist) {
                        // Same order as favorites: the song first, then the link to the chosen
                        // playlist.
                        final PlaylistSong playlistSong = new PlaylistSong(song.getId(), playlist.getId());
                        dashboardViewModel.insertSong(song);
                        dashboardViewModel.insertPlaylistSong(playlistSong);
                        playlistListDialog.dismiss();
                        Toast.makeText(getActivity(), getResources().getString(R.string.added_to_my_playlist), Toast.LENGTH_SHORT).show();
                        if (getActivity() != null) {
                            Event.logAddToMyPlaylist(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle(), playlist.getName());
                            MusicRequestService.getInstance(getActivity()).increaseFavorite(song.getId());
                        }
                    }

                    @Override
                    public void onCreateNewPlaylist() {
                        // Creating a playlist here only inserts an empty, named playlist. The song
                        // is not added, and the picker stays open.
                        SaveMyPlaylistDialog bottomSheetFragment = new SaveMyPlaylistDialog();
                        bottomSheetFragment.show(getChildFragmentManager(), bottomSheetFragment.getTag());
                        bottomSheetFragment.setOnActionListener(new SaveMyPlaylistDialog.OnActionListener() {
                            @Override
                            public void onOk(String playlistName) {
                                final Playlist newPlaylist = new Playlist();
                                newPlaylist.setName(playlistName);
                                dashboardViewModel.insertPlaylist(newPlaylist);
                                bottomSheetFragment.dismiss();
                            }
                            @Override
                            public void onCancel() {
                                bottomSheetFragment.dismiss();
                            }
                        });
                    }
                });
            }

            @Override public void onShare() {
                if (getActivity() != null) {
                    // Helper.shareSong receives the activity through a weak reference.
                    WeakReference<Activity> activityWeakRef = new WeakReference<>(getActivity());
                    Helper.shareSong(song, activityWeakRef);
                    Event.logShareSong(FirebaseAnalytics.getInstance(getActivity()), song.getId(), song.getTitle());
                }
            }
        });
        // Only RECENT dialogs get the remove action. It deletes the song from the stored list,
        // re-reads it and applies the same 10-song cap, so the row and the stored data stay in
        // step.
        if (songOptionsDialog.getSongType() == SongType.RECENT) songOptionsDialog.setOnRemoveFromRecentListener(() -> {
            SharedPrefHelper.getInstance(getContext()).removeRecentSong(song);
            List<Song> recentSongs = SharedPrefHelper.getInstance(getContext()).getRecentSongs();
            if (recentSongs.size() > 10) recentSongs = recentSongs.subList(0, 10);
            dashboardViewModel.setRecentSongs(recentSongs);
            songOptionsDialog.dismiss();
            Toast.makeText(getActivity(), getResources().getString(R.string.remove_from_recent_played), Toast.LENGTH_SHORT).show();
        });
    }

    private void setUpPlaylist(final View root) {
        // Horizontal list of dashboard playlists, filled from the same getDashboard LiveData as
        // the banner pager.
        final RecyclerView playlistList = root.findViewById(R.id.playlist_list);
        playlistList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(root.getContext(), LinearLayoutManager.HORIZONTAL, false);
        playlistList.setLayoutManager(layoutManager);
        final PlaylistAdapter playlistAdapter = new PlaylistAdapter(getContext(), R.layout.row_playlist_dashboard);
        playlistList.setAdapter(playlistAdapter);

        dashboardViewModel.getDashboard().observe(getViewLifecycleOwner(), dashboard -> {
            // A null dashboard is ignored here because the banner observer already shows the error
            // toast.
            if (dashboard == null) return;
            // The adapter gets its own copy of the playlists; the listener still indexes
            // dashboard.getPlaylists() directly, so both must keep the same order.
            playlistAdapter.updateData(new ArrayList<>(dashboard.getPlaylists()));
            playlistAdapter.notifyDataSetChanged();
            playlistAdapter.setListener(position -> {
                Playlist playlist = dashboard.getPlaylists().get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("id", playlist.getId());
                bundle.putString("name", playlist.getName());
                bundle.putString("thumbnail", playlist.getThumbnailUrl());
                ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_playlist, bundle));
            });
        });
    }

    /**
     * Section shortcut buttons; each follows the interstitial-then-navigate pattern from
     * setUpView.
     */
    private void setUpBtnMenu(final View root) {
        root.findViewById(R.id.go_to_featured).setOnClickListener(v -> {
            if (getActivity() != null) ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_featured_playlist_list));
            else Navigation.findNavController(root).navigate(R.id.action_view_featured_playlist_list);
        });

        root.findViewById(R.id.go_to_chart).setOnClickListener(v -> {
            if (getActivity() != null) ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_chart));
            else Navigation.findNavController(root).navigate(R.id.action_view_chart);
        });

        root.findViewById(R.id.go_to_radio).setOnClickListener(v -> {
            if (getActivity() != null) ((MainActivity) getActivity()).showInterstitial(() -> Navigation.findNavController(root).navigate(R.id.action_view_radio));
            else Navigation.findNavController(root).navigate(R.id.action_view_radio);
        });

        root.findViewById(R.id.go_to_instagram).setOnClickListener(v -> {
            // Opens the Instagram link only when an activity and a stored config are both present;
            // otherwise the tap does nothing.
            if (getActivity() == null) return;
            final Config config = SharedPrefHelper.getInstance(getActivity()).getConfig();
            if (config != null) Helper.goToInstagram(getActivity(), config.getInstagramUrl());
        });
    }

    private void setUpNoAds(final View root) {
        if (getActivity() == null) return;
        // Leaves the no_ads button in its layout state and skips the purchase query when the
        // stored config's updating value is 38.
        if (SharedPrefHelper.getInstance(getActivity()).getConfig().getUpdating() == 38) return;
        final RemoteConfig remoteConfig = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig();
        final ImageView noAdsBtn = root.findViewById(R.id.no_ads);
        BillingViewModel viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // Observes purchase state for this product id; a purchase hides the button even if it was
        // shown earlier.
        viewModel.isPurchased("anime_adfree_1").observe(getViewLifecycleOwner(), purchased -> {
            if (purchased) {
                noAdsBtn.setVisibility(View.GONE);
            } else {
                // When the product is not purchased, the remote config flag decides: the button
                // pulses and opens PremiumDialog, otherwise it is hidden; a null remote config
                // also hides it.
                if (remoteConfig != null && remoteConfig.isShowPremiumPurchaseBtn()) {
                    noAdsBtn.setVisibility(View.VISIBLE);
                    animateNoAdsBtn(noAdsBtn);
                    noAdsBtn.setOnClickListener(v -> {
                        final PremiumDialog premiumDialog = new PremiumDialog();
                        // The dialog is shown on the activity's fragment manager rather than this
                        // fragment's child manager.
                        premiumDialog.show(getActivity().getSupportFragmentManager(), premiumDialog.getTag());
                    });
                } else {
                    noAdsBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setUpBannerAd(final View root) {
        // The ad container is hidden for the HEAVEN app standard and otherwise follows the remote
        // config banner flag.
        if (getActivity() == null) return;
        final RelativeLayout adContainer = root.findViewById(R.id.ad_container);
        String appStandard = SharedPrefHelper.getInstance(getActivity()).getAppStats().getStandard();
        if (appStandard.equals(Standard.HEAVEN.getValue())) {
            adContainer.setVisibility(View.GONE);
            return;
        }


        boolean isBannerHomeAdEnabled = SharedPrefHelper.getInstance(getActivity()).getFirebaseRemoteConfig().isBannerHomeAdEnabled();
        if (isBannerHomeAdEnabled) {
            adContainer.setVisibility(View.VISIBLE);
            final FrameLayout adView = root.findViewById(R.id.banner_ad);
            // Posted so the container has been laid out; getAdSize then reads its real width, with
            // a fallback when that width is still 0.
            adView.post(() -> loadBanner(adView));
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void loadBanner(final ViewGroup adContainer) {
        // Places the home banner in the container. The ad view is cached in BannerAdHelper under
        // this class name, so later dashboard views reuse one loaded ad instead of requesting
        // another.
        if (getActivity() == null) return;
        final BannerAdHelper bannerAdHelper = BannerAdHelper.getInstance();
        final String adKey = DashboardFragment.class.getName();
        View adView = bannerAdHelper.getBannerAdView(adKey);
        if (adView == null) {
            // The "banner_home" entry of the config's ad list picks the source: "admob" uses an
            // AdMob adaptive banner, and any other value uses a Facebook Audience Network banner.
            String adSourceType = AdHelper.getAdSourceType(SharedPrefHelper.getInstance(getActivity()).getConfig().getAds(), "banner_home");
            if (adSourceType.equals("admob")) {
                final InterfaceBannerAd adBanner = new AdmobBannerAd(new AdmobBannerHomeAdUnitResolver(getActivity()));
                AdSize adSize = getAdSize(adContainer);
                // With no activity there is no size, so nothing is cached and the container stays
                // empty.
                if (adSize == null) return;
                adBanner.loadAd(getActivity(), adSize);
                adView = (AdView) adBanner.getAdView();
            } else {
                final InterfaceBannerAd adBanner = new FanBannerAd(new FanBannerHomeAdUnitResolver(getActivity()));
                // Audience Network banners use a fixed 50dp height instead of an adaptive size.
                adBanner.loadAd(getActivity(), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                adView = (com.facebook.ads.AdView) adBanner.getAdView();
            }
            bannerAdHelper.addBannerAdView(adKey, adView);
        }
        // Clear container
        adContainer.removeAllViews();
        // A cached view may still be attached to an earlier dashboard's container, and Android
        // throws when adding a view that already has a parent, so it is detached first.
        if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        adContainer.addView(adView);
    }

    private AdSize getAdSize(final View container) {
        // Returns the anchored adaptive size for the container's width in dp, or null without an
        // activity.
        if (getActivity() == null) return null;
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixels per dp, used to convert the pixel width to the dp width that AdSize expects.
        float density = outMetrics.density;

        float adWidthPixels = container.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            float margin = getResources().getDimensionPixelSize(R.dimen.m_size);
            // Full screen width minus the m_size margin on each side. For example, a 1080 px
            // screen with a 48 px margin and density 3 gives 1080 - 96 = 984 px, which becomes 328
            // dp.
            adWidthPixels = outMetrics.widthPixels - margin*2;
        }

        // The cast truncates toward zero, so a fractional dp width is rounded down.
        int adWidth = (int) (adWidthPixels / density);

        // The ad SDK picks a banner height that fits this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes recent songs when returning to this screen, with the same 10-song cap as
        // setUpRecentPlay and the remove handler.
        List<Song> recentSongs = SharedPrefHelper.getInstance(getContext()).getRecentSongs();
        // subList gives a view of the list read from SharedPrefHelper, not a separate copy.
        if (recentSongs.size() > 10) recentSongs = recentSongs.subList(0, 10);
        dashboardViewModel.setRecentSongs(recentSongs);
    }

    private void animateNoAdsBtn(final View v) {
        // Animates both axes from the view's current scale to 0.8 over 1000 ms, reversing on each
        // repeat forever, so the button keeps pulsing for as long as it stays shown.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }
}
