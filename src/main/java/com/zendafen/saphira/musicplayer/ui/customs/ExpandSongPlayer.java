/*
 * Full-screen player panel that mirrors a media session and sends user actions back to it. A
 * controller passed to setMediaController gets a ControllerCallback, whose playback-state and
 * metadata events update the play/pause icon, spinner, title, art, favorite state and share
 * target. Button clicks go out through that controller's transport controls. A sleep timer posts a
 * delayed pause on alarmHandler, and a second handler, driven by panel-state and ad LiveData from
 * the activity's view model, swaps the cover art for a native ad for a timed window. The context
 * must be a MainActivity, and disconnect detaches the panel from the controller.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeAd;
import com.zendafen.saphira.musicplayer.asyncTasks.GetPlaylistSong;
import com.zendafen.saphira.musicplayer.base.BaseActivity;
import com.zendafen.saphira.musicplayer.interfaces.Standard;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.PlaylistSong;
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.repositories.AppDatabase;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.MainActivityViewModel;
import com.zendafen.saphira.musicplayer.ui.dialog.AlarmTimerDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.QueueDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.facebook.ads.NativeAdLayout;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ExpandSongPlayer extends RelativeLayout {
    private RelativeLayout expandSongPlayer;

    private ImageView expandArt,
            expandPlay,
            minimize;
    private MediaSeekBar expandSeekBar;
    private ImageView shareSong;
    private FavoriteButton favoriteBtn;
    private TextView expandTitle,
            expandDesc;
    private MediaControllerCompat mMediaController;
    private ControllerCallback mControllerCallback;
    /**
     * isPlaying mirrors the last state seen by ControllerCallback and picks pause or play in the
     * play button; isFirstOpen makes only the first EXPANDED panel event request an ad right away.
     */
    private boolean isPlaying = false, isFirstOpen = true;

    private Context context;
    private MainActivityViewModel mainActivityViewModel;
    private SpinKitView expandLoading;
    MainActivity mainActivity;

    /**
     * Time of the last native ad request, compared against the remote refresh duration each time
     * the panel is expanded again.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Constructor used when the view is inflated from XML; everything is wired in init.
     */
    public ExpandSongPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The cast fails for any context that is not a MainActivity; a ViewModelProvider keyed on
        // the activity shares one view model instance with the activity and its other views.
        mainActivity = (MainActivity) context;
        mainActivityViewModel = new ViewModelProvider(mainActivity).get(MainActivityViewModel.class);

        // Inflating with this as root attaches the layout to this view, so the lookups below
        // search the panel's own children.
        View view = inflate(context, R.layout.include_player_expand, this);

        expandSongPlayer = view.findViewById(R.id.expand_song_player);
        expandArt = view.findViewById(R.id.expand_art);
        expandTitle = view.findViewById(R.id.expand_title);
        expandDesc = view.findViewById(R.id.expand_desc);
        expandPlay = view.findViewById(R.id.expand_play);
        ImageView expandPrev = view.findViewById(R.id.expand_prev);
        ImageView expandNext = view.findViewById(R.id.expand_next);
        expandLoading = view.findViewById(R.id.expand_loading);
        RepeatButton repeatBtn = view.findViewById(R.id.repeat);
        ShuffleButton shuffleBtn = view.findViewById(R.id.shuffle);

        expandSeekBar = view.findViewById(R.id.expand_seek_bar);
        TextView expandPositionText = view.findViewById(R.id.position_time);
        TextView expandDuration = view.findViewById(R.id.duration);
        // The seek bar writes elapsed position and total duration into these two text views.
        expandSeekBar.setTimeView(expandPositionText, expandDuration);

        favoriteBtn = view.findViewById(R.id.favorite);
        shareSong = view.findViewById(R.id.share_song);

        ImageView queueBtn = view.findViewById(R.id.queue);
        // btnAlarm is a field rather than a local because the timer callbacks below change its
        // icon after init returns.
        btnAlarm = view.findViewById(R.id.add_alarm);

        minimize = view.findViewById(R.id.minimize_icon);

        DoubleBounce doubleBounce = new DoubleBounce();
        expandLoading.setIndeterminateDrawable(doubleBounce);

        // Setting even a null listener makes the root clickable, so taps on empty areas stop here
        // instead of reaching views behind the panel.
        expandSongPlayer.setOnClickListener(null);

        expandPlay.setOnClickListener(v -> {
            if (mMediaController == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            // Before any playback state has arrived isPlaying is false, so the first tap sends
            // play.
            if (isPlaying) {
                mMediaController.getTransportControls().pause();
            } else {
                mMediaController.getTransportControls().play();
            }
        });


        expandNext.setOnClickListener(v -> {
            if (mMediaController == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            mMediaController.getTransportControls().skipToNext();
        });

        expandPrev.setOnClickListener(v -> {
            // Unlike next, a missing controller is ignored here without a toast; the toast only
            // covers missing transport controls.
            if (mMediaController == null)
                return;

            if (mMediaController.getTransportControls() == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            mMediaController.getTransportControls().skipToPrevious();
        });

        // The initial state comes from SharedPrefHelper with REPEAT_MODE_ALL passed in; the
        // listener forwards the button's own current state, not the callback argument.
        repeatBtn.setState(SharedPrefHelper.getInstance(context).getRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL));
        repeatBtn.setListener(repeatState -> {
            if (mMediaController == null)
                return;

            if (mMediaController.getTransportControls() == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            mMediaController.getTransportControls().setRepeatMode(repeatBtn.getState());
        });

        // Same pattern as repeat: stored shuffle mode read with SHUFFLE_MODE_NONE passed in, and
        // clicks forward shuffleBtn.getState() to the session.
        shuffleBtn.setState(SharedPrefHelper.getInstance(context).getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE));
        shuffleBtn.setListener(shuffleState -> {
            if (mMediaController == null)
                return;

            if (mMediaController.getTransportControls() == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            mMediaController.getTransportControls().setShuffleMode(shuffleBtn.getState());
        });

        queueBtn.setOnClickListener(v -> {
            if (mMediaController == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            QueueDialog queueDialog = new QueueDialog();
            queueDialog.show(mainActivity.getSupportFragmentManager(), queueDialog.getTag());
            // The controller is handed to the dialog after show has been called on it.
            queueDialog.setMediaController(mMediaController);

            Event.logViewQueue(FirebaseAnalytics.getInstance(context));
        });

        btnAlarm.setOnClickListener(v -> {
            AlarmTimerDialog alarmTimerDialog = new AlarmTimerDialog(context);
            if (isAlarmOn) {
                // Remaining minutes are the set minutes minus whole elapsed minutes, with integer
                // division truncating: a 30-minute timer opened 12.5 minutes later gives
                // currMinute 12, so the dialog is preset to 18.
                int currMinute = (int) ((new Date().getTime() - timeStartAlarm) / (1000 * 60));
                alarmTimerDialog.setAlarmMinute(timeAlarmMinute - currMinute);
            }

            alarmTimerDialog.setListener(new AlarmTimerDialog.AlarmTimerListener() {
                @Override
                public void onCancel() {
                    // Cancel drops the pending pause and clears all timer fields so the next open
                    // starts with no preset.
                    alarmHandler.removeCallbacksAndMessages(null);
                    timeAlarmMinute = 0;
                    timeStartAlarm = 0;
                    isAlarmOn = false;
                    btnAlarm.setImageResource(R.drawable.ic_add_alarm);
                }

                @Override
                public void onOk(int minute) {
                    // Earlier pending pauses are removed first so only one sleep timer can fire;
                    // choosing 15 minutes posts the pause 900000 ms later.
                    alarmHandler.removeCallbacksAndMessages(null);
                    long millis = minute * 60 * 1000;
                    alarmHandler.postDelayed(alarmCallback, millis);
                    timeAlarmMinute = minute;
                    timeStartAlarm = new Date().getTime();
                    isAlarmOn = true;
                    btnAlarm.setImageResource(R.drawable.ic_alarm_on);
                }
            });
            alarmTimerDialog.show();
        });

        minimize.setOnClickListener(v -> {
            BaseActivity activity = (BaseActivity) context;
            activity.getSlidingPaneLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        });

        // Runs last so expandArt and the ad containers already exist in the inflated view.
        loadAdRect(view);
    }

    /**
     * Sets up the native ad rectangle that temporarily replaces the cover art. It returns at once
     * without a context or when the stored app standard equals the HEAVEN value. Otherwise, one
     * observer reacts to panel expand and collapse, and another shows each delivered ad. Both use
     * the same handler, so removing its callbacks in either place cancels timers posted by the
     * other.
     */
    private void loadAdRect(View view) {
        if (context == null)
            return;

        boolean isHeaven = SharedPrefHelper
                .getInstance(context)
                .getAppStats()
                .getStandard()
                .equals(Standard.HEAVEN.getValue());
        if (isHeaven)
            return;

        RelativeLayout adContainer = view.findViewById(R.id.ad_view_container);
        NativeAdView admobNativeAdView = view.findViewById(R.id.native_ad_container);
        NativeAdLayout fanNativeAdContainer = view.findViewById(R.id.fan_native_ad_container);

        /**
         * run 2 workers after a period of time in seconds:
         * +) at second 02 show ad rect in place of song cover art
         * +) at second 16 show song cover art again and set NativeAdRectIsDoneShowingLiveData value to true
         */
        Handler handler = new Handler();
        // This local shadows the field, but both come from a provider keyed on the same activity,
        // so they are one instance.
        MainActivityViewModel mainActivityViewModel = new ViewModelProvider(mainActivity).get(MainActivityViewModel.class);
        mainActivityViewModel
                .getPanelState()
                .observe(mainActivity, panelState -> {
                    RemoteConfig remoteConfig = SharedPrefHelper
                            .getInstance(context)
                            .getFirebaseRemoteConfig();

                    if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                        // The done flag goes false on every expand and is only set true again when
                        // a 16-second hide timer fires.
                        mainActivityViewModel.setNativeAdRectIsDoneShowingLiveData(false);

                        // On the first expand the ad is only requested; showing and hiding it are
                        // left to the ad LiveData observer below.
                        if (isFirstOpen) {
                            startTime = System.currentTimeMillis();
                            mainActivityViewModel.loadNativeAdRect();
                            isFirstOpen = false;
                        } else {
                            long currentTime = System.currentTimeMillis();
                            // Whole seconds since the last request; with a refresh duration of 60,
                            // reopening after 75 s reloads and resets startTime, while reopening
                            // after exactly 60 s does not, because the test is strict.
                            long second = (currentTime - startTime) / 1000;

                            if (remoteConfig != null && second > remoteConfig.getNativeRectRefreshDuration()) {
                                Log.d("mylog", "reload native rect after " + remoteConfig.getNativeRectRefreshDuration());
                                admobNativeAdView.invalidate();
                                fanNativeAdContainer.invalidate();
                                mainActivityViewModel.loadNativeAdRect();
                                startTime = currentTime;
                            }

                            //at second 2: native rect on
                            handler.removeCallbacksAndMessages(null);
                            long atSecond2 = 2000;
                            // Delays count from this expand, so the ad shows from 2 s to 16 s, a
                            // 14-second window, and then the art returns.
                            handler.postDelayed(() -> {
                                adContainer.setVisibility(View.VISIBLE);
                                expandArt.setVisibility(View.GONE);
                            }, atSecond2);

                            //at second 16: native rect off
                            long atSecond16 = 16000;
                            handler.postDelayed(() -> {
                                adContainer.setVisibility(View.GONE);
                                expandArt.setVisibility(View.VISIBLE);
                                mainActivityViewModel.setNativeAdRectIsDoneShowingLiveData(true);
                            }, atSecond16);
                        }
                    } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        // On collapse the timers are cancelled and the art restored only when the
                        // remote config flip flag is set; otherwise pending swaps still run while
                        // collapsed.
                        if (remoteConfig != null && remoteConfig.isFlipNativeRect()) {
                            handler.removeCallbacksAndMessages(null);
                            adContainer.setVisibility(View.GONE);
                            expandArt.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Null values are skipped. An AdmobNativeAd is inflated into its own ad view, and every
        // other ad type goes into the second container, with the unused container hidden.
        mainActivityViewModel.getNativeAdRectLiveData().observe(mainActivity, abstractNativeAd -> {
            if (abstractNativeAd == null)
                return;

            if (abstractNativeAd instanceof AdmobNativeAd) {
                admobNativeAdView.setVisibility(View.VISIBLE);
                fanNativeAdContainer.setVisibility(View.GONE);

                AdmobNativeAd admobNativeAd = (AdmobNativeAd) abstractNativeAd;
                admobNativeAd.inflate(admobNativeAdView);
            } else {
                admobNativeAdView.setVisibility(View.GONE);
                fanNativeAdContainer.setVisibility(View.VISIBLE);
                abstractNativeAd.inflate(fanNativeAdContainer);
            }

            // A delivered ad shows at once and hides 16 s later; clearing the handler first drops
            // any pending 2-second show from the panel observer.
            adContainer.setVisibility(View.VISIBLE);
            expandArt.setVisibility(View.GONE);

            //at second 16: native rect off
            handler.removeCallbacksAndMessages(null);
            long atSecond16 = 16000;
            handler.postDelayed(() -> {
                adContainer.setVisibility(View.GONE);
                expandArt.setVisibility(View.VISIBLE);
                mainActivityViewModel.setNativeAdRectIsDoneShowingLiveData(true);
            }, atSecond16);
        });
    }

    /**
     * set MediaController
     *
     * @param mediaController MediaController
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        // Passing null unregisters the callback from the current controller. A non-null controller
        // gets a new callback registered on it, after a controller still attached gives up its own.
        if (mediaController != null) {
            // The old callback is unregistered before a fresh ControllerCallback replaces it, so a
            // previously attached controller stops sending events here.
            if (mMediaController != null) mMediaController.unregisterCallback(mControllerCallback);
            this.mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
        } else {
            // With null passed and no current controller, nothing is unregistered and the field
            // simply stays null.
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mControllerCallback);
                mControllerCallback = null;
            }
        }
        mMediaController = mediaController;
        // The seek bar follows the same controller, including null.
        expandSeekBar.setMediaController(mMediaController);
    }

    /**
     * Buffering fades the play button out and shows the spinner. Every other state restores the
     * button, but the icon only changes for PAUSED or PLAYING, so states such as stopped keep the
     * last icon.
     */
    private void updateUIByPlaybackState(PlaybackStateCompat playbackState) {
        if (playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING) {
            expandPlay.animate().alpha(0);
            expandLoading.setVisibility(VISIBLE);
        } else {
            expandPlay.animate().alpha(1);
            expandLoading.setVisibility(INVISIBLE);

            if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                expandPlay.setImageResource(R.drawable.ic_expand_play);
            } else if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                expandPlay.setImageResource(R.drawable.ic_expand_pause);
            }
        }
    }

    boolean isAlarmOn = false;
    ImageView btnAlarm;
    long timeStartAlarm = 0;
    int timeAlarmMinute = 0;
    /**
     * Handler() binds to the looper of the thread that constructs the view, so the pause runs on
     * that thread.
     */
    final Handler alarmHandler = new Handler();
    final Runnable alarmCallback = new Runnable() {
        @Override
        public void run() {
            // The controller is looked up from the activity rather than mMediaController, so the
            // pause still reaches the session after this panel has disconnected.
            MediaControllerCompat controller = MediaControllerCompat.getMediaController((Activity) context);
            MediaControllerCompat.TransportControls controls = controller.getTransportControls();
            if (controls != null) {
                controls.pause();

                // Timer fields and the icon are reset only when transport controls were available
                // and pause was sent.
                timeAlarmMinute = 0;
                timeStartAlarm = 0;
                isAlarmOn = false;
                btnAlarm.setImageResource(R.drawable.ic_add_alarm);
            }
        }
    };

    /**
     * Runs on each metadata change and rebinds title, art, description, favorite state and the
     * favorite and share listeners to the new track, replacing the previous track's listeners.
     */
    private void handleExpandSongPlayer(MediaDescriptionCompat mediaDescription, MediaMetadataCompat mediaMetadata) {
        expandTitle.setText(mediaDescription.getTitle());
        Picasso.get()
                .load(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI))
                .placeholder(R.drawable.placeholder_song)
                .into(expandArt);

        expandDesc.setText(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));

        // The same pair of media id and favorites playlist id is used for the lookup, the insert
        // and the removal.
        final PlaylistSong playlistSong = new PlaylistSong(mediaDescription.getMediaId(), AppDatabase.FAVORITES_PLAYLIST_ID);
        new GetPlaylistSong((Activity) context, playlistSong, storedPlaylistSong -> {
            // The lookup runs in a background task; any stored row marks the button active, and no
            // row leaves it inactive.
            favoriteBtn.setState(storedPlaylistSong != null);
        }).execute();

        // The song is rebuilt from metadata, including extra keys read as strings and longs, so it
        // can be stored as a favorite or shared without another query.
        final Song song = new Song();
        song.setId(mediaDescription.getMediaId());
        song.setStreamUrl(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        song.setTitle(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        song.setDescription(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
        song.setArtworkUrl(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI));
        song.setStreamType(mediaMetadata.getString("android.media.metadata.MEDIA_STREAM_TYPE"));
        song.setMediaType(mediaMetadata.getString("android.media.metadata.MEDIA_TYPE"));
        // METADATA_KEY_DURATION is a long and is narrowed to int here.
        song.setDuration((int) mediaMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        song.setIsLocal((int) mediaMetadata.getLong("android.media.metadata.MEDIA_LOCAL"));

        // FavoriteButton flips its state before calling back, so favorite is the new state: false
        // removes the playlist link, and true inserts the song and then the link.
        favoriteBtn.setListener(favorite -> {
            if (!favorite) {
                mainActivityViewModel.removePlaylistSong(playlistSong);
                Toast.makeText(context, getResources().getString(R.string.remove_from_favorite), Toast.LENGTH_SHORT).show();
            } else {
                mainActivityViewModel.insertSong(song);
                mainActivityViewModel.insertPlaylistSong(playlistSong);
                Toast.makeText(context, getResources().getString(R.string.added_to_favorite), Toast.LENGTH_SHORT).show();

                AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();
                if (appStats != null) {
                    appStats.setNumberOfFavorite(appStats.getNumberOfFavorite() + 1);
                    appStats.setAddSongToLocalCounter(appStats.getAddSongToLocalCounter() + 1);
                    SharedPrefHelper.getInstance(context).saveAppStats(appStats);

                    long currentTime = new Date().getTime();
                    // After saving, the rate dialog appears once the favorite count exceeds 2, for
                    // example when it moves from 2 to 3, and only if the minimum show date has
                    // passed.
                    if (appStats.getNumberOfFavorite() > 2 && appStats.getRateDialogMinDateToShow() <= currentTime) {
                        RateDialog rateDialog = new RateDialog(context, true);
                        rateDialog.show();
                    }
                }

                Event.logFavoriteSong(FirebaseAnalytics.getInstance(context), song.getId(), song.getTitle());

                MusicRequestService.getInstance(context).increaseFavorite(song.getId());
            }
        });

        // getDimension returns pixels as a float, truncated here to an int size for the background
        // colour sampling.
        final int iconSize = (int) getResources().getDimension(R.dimen.image_size);

        // Without an icon URI the background is not recomputed and keeps the previous track's
        // colour.
        if (mediaMetadata.getDescription().getIconUri() != null) {
            Color.loadBgBannerAverage(iconSize, expandSongPlayer, mediaMetadata.getDescription().getIconUri().toString());
        }

        shareSong.setOnClickListener(v -> {
            Helper.shareSong(song, new WeakReference<>(mainActivity));

            AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();
            if (appStats != null) {
                appStats.setNumberOfSongShare(appStats.getNumberOfSongShare() + 1);
                appStats.setSharedSongCounter(appStats.getSharedSongCounter() + 1);
                SharedPrefHelper.getInstance(context).saveAppStats(appStats);

                long currentTime = new Date().getTime();
                // The rate dialog comes up on every third share, at counts 3, 6, 9 and so on,
                // still subject to the minimum show date.
                if (appStats.getNumberOfSongShare() % 3 == 0 && appStats.getRateDialogMinDateToShow() <= currentTime) {
                    RateDialog rateDialog = new RateDialog(context, true);
                    rateDialog.show();
                }
            }

            Event.logShareSong(FirebaseAnalytics.getInstance(context), song.getId(), song.getTitle());
        });
    }

    /**
     * disconnect
     */
    public void disconnect() {
        // Unregistering only happens with a controller attached, but the seek bar is always told
        // to disconnect.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
        expandSeekBar.disconnect();
    }

    /**
     * Receives session events for the controller set in setMediaController and turns them into
     * view updates.
     */
    private class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // A null state counts as not playing and leaves the views unchanged.
            isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            if (state != null) {
                updateUIByPlaybackState(state);
            }
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);

            // Metadata is ignored after disconnect, because mMediaController is then null.
            if (metadata == null || mMediaController == null) {
                return;
            }

            // A track change also refreshes play state from the controller, so the new track's
            // views match the current state.
            isPlaying = mMediaController.getPlaybackState() != null &&
                    mMediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;
            if (mMediaController.getPlaybackState() != null) {
                updateUIByPlaybackState(mMediaController.getPlaybackState());
            }

            MediaDescriptionCompat description = metadata.getDescription();
            handleExpandSongPlayer(description, metadata);
        }
    }
}
