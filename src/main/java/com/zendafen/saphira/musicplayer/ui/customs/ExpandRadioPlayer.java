/*
 * A player panel that mirrors a media session's state and controls it, built on a
 * MediaControllerCompat. setMediaController registers a callback, and the panel's playback state
 * and metadata updates flow through it to a spinner, a play/pause icon, a title, a share button
 * and a background artwork image. The play button sends play or pause depending on the shared
 * isPlaying flag, which every state update refreshes. A sleep timer posts a delayed Runnable that
 * pauses playback through the Activity's controller and resets the alarm fields, which the alarm
 * button also reads to show the time left. Playback controls do nothing until setMediaController
 * has been given a non-null controller, and disconnect releases it.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.AppStats;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.ui.dialog.AlarmTimerDialog;
import com.zendafen.saphira.musicplayer.ui.dialog.RateDialog;
import com.zendafen.saphira.musicplayer.utils.Event;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.Date;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;

public class ExpandRadioPlayer extends RelativeLayout {

    /**
     * Used as an Activity by the sleep timer and as MainActivity by the share button, so the view
     * must be inflated inside such an Activity.
     */
    private Context context;
    private SpinKitView expandRadioLoading;
    private ImageView expandRadioPlay;
    private ImageView background;
    private TextView expandRadioTitle;
    private MediaControllerCompat mMediaController;
    private ControllerCallback mControllerCallback;
    /**
     * Updated from every playback state seen; it decides whether a tap on the play button sends
     * pause or play.
     */
    private boolean isPlaying = false;
    private ImageView shareSong;
    ImageView btnAlarm;
    /**
     * Wall-clock milliseconds when the sleep timer was set, or 0 while no timer is running.
     */
    long timeStartAlarm = 0;
    /**
     * Minutes the running sleep timer was set to; with timeStartAlarm it gives the minutes left.
     */
    int timeAlarmMinute = 0;
    boolean isAlarmOn = false;

    public ExpandRadioPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void init(@NonNull Context context) {
        this.context = context;
        View rootView = inflate(context, R.layout.include_radio_expand, this);
        RelativeLayout expandRadioPlayer = rootView.findViewById(R.id.expand_radio_player);
        expandRadioTitle = expandRadioPlayer.findViewById(R.id.expand_radio_title);
        expandRadioPlay = expandRadioPlayer.findViewById(R.id.expand_radio_play);
        expandRadioLoading = expandRadioPlayer.findViewById(R.id.expand_radio_loading);
        btnAlarm = rootView.findViewById(R.id.add_alarm);
        shareSong = rootView.findViewById(R.id.share_song);
        background = rootView.findViewById(R.id.background);
        // Setting even a null listener makes the root clickable, so taps on empty areas are
        // consumed here instead of reaching views underneath.
        rootView.setOnClickListener(null);

        expandRadioPlay.setOnClickListener(v -> {
            // Before setMediaController supplies a controller, a tap only shows an error toast.
            if (mMediaController == null || mMediaController.getTransportControls() == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
            } else {
                if (isPlaying) {
                    mMediaController.getTransportControls().pause();
                } else {
                    mMediaController.getTransportControls().play();
                }
            }
        });

        btnAlarm.setOnClickListener(v -> {
            AlarmTimerDialog alarmTimerDialog = new AlarmTimerDialog(context);
            if (isAlarmOn) {
                // Minutes left until the running alarm fires
                int timeRemain = timeAlarmMinute - (int) ((new Date().getTime() - timeStartAlarm) / (1000 * 60));
                alarmTimerDialog.setAlarmMinute(timeRemain);
            }
            alarmTimerDialog.setListener(new AlarmTimerDialog.AlarmTimerListener() {
                @Override
                public void onCancel() {
                    // Cancelling drops the pending pause and clears the timer fields so the next
                    // dialog opens without a remaining time.
                    alarmHandler.removeCallbacksAndMessages(null);
                    timeAlarmMinute = 0;
                    timeStartAlarm = 0;
                    isAlarmOn = false;
                    btnAlarm.setImageResource(R.drawable.ic_add_alarm);
                }

                @Override
                public void onOk(int minute) {
                    // Any earlier timer is removed first, so only the latest choice pauses
                    // playback; for 15 minutes the pause is posted 15 * 60 * 1000 = 900000 ms
                    // ahead.
                    alarmHandler.removeCallbacksAndMessages(null);
                    alarmHandler.postDelayed(alarmCallback, minute * 60 * 1000);
                    timeAlarmMinute = minute;
                    timeStartAlarm = new Date().getTime();
                    isAlarmOn = true;
                    btnAlarm.setImageResource(R.drawable.ic_alarm_on);
                }
            });
            alarmTimerDialog.show();
        });

    }

    /**
     * Posts on the Looper of the thread that builds the view, normally the main thread, so the
     * callback can touch the alarm button.
     */
    Handler alarmHandler = new Handler();
    Runnable alarmCallback = new Runnable() {
        @Override
        public void run() {
            // Reads the controller attached to the Activity rather than mMediaController, so it
            // works even after disconnect has cleared that field.
            MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController((Activity) context);
            MediaControllerCompat.TransportControls transportControls = controllerCompat.getTransportControls();
            // If the controls are missing, the timer fields and icon are left unchanged and the
            // alarm still shows as on.
            if (transportControls != null) {
                transportControls.pause();
                timeAlarmMinute = 0;
                timeStartAlarm = 0;
                isAlarmOn = false;
                btnAlarm.setImageResource(R.drawable.ic_add_alarm);
            }
        }
    };


    public void setMediaController(final MediaControllerCompat mediaController) {
        if (mediaController != null) {
            // A controller still attached gives up its callback before the new one is set.
            if (mMediaController != null) mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = new ControllerCallback();
            mediaController.registerCallback(mControllerCallback);
            // The state already present is applied at once, because the callback only reports
            // later changes.
            isPlaying = mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == STATE_PLAYING;
            if (mediaController.getPlaybackState() != null) updateUIByPlaybackState(mediaController.getPlaybackState());
        } else if (mMediaController != null) {
            // We were disconnected from the media session
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
        }
        // Assigned in every branch, so passing null also clears the field even when no controller
        // was attached.
        mMediaController = mediaController;
    }

    @SuppressLint("CheckResult")
    private void updateUIByPlaybackState(PlaybackStateCompat state) {
        // While buffering, the play button fades out and the spinner takes its place.
        if (state.getState() == STATE_BUFFERING) {
            expandRadioPlay.animate().alpha(0.0f);
            expandRadioLoading.setVisibility(VISIBLE);
        } else {
            expandRadioPlay.animate().alpha(1.0f);
            expandRadioLoading.setVisibility(GONE);
            // Only paused and playing change the icon; any other state keeps whichever icon was
            // set last.
            if (state.getState() == STATE_PAUSED) {
                expandRadioPlay.setImageResource(R.drawable.ic_expand_play);
            }
            if (state.getState() == STATE_PLAYING) {
                expandRadioPlay.setImageResource(R.drawable.ic_expand_pause);
            }
        }
    }

    private void handleExpandRadioPlayer(MediaDescriptionCompat mediaDescriptionCompat, MediaMetadataCompat metadataCompat){
        // Rebuilds a Song from the metadata on each change so the share button always uses the
        // item now playing.
        Song song = new Song();
        song.setId(mediaDescriptionCompat.getMediaId());
        song.setStreamUrl(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
        song.setTitle(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        song.setDescription(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
        song.setArtworkUrl(metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ART_URI));
        song.setStreamType(metadataCompat.getString("android.media.metadata.MEDIA_STREAM_TYPE"));
        song.setMediaType(metadataCompat.getString("android.media.metadata.MEDIA_TYPE"));
        song.setPlayableArtworkUrl(metadataCompat.getString("android.media.metadata.PLAYABLE_ARTWORK_URL"));
        // The long duration from the metadata is narrowed to int.
        song.setDuration((int)metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        expandRadioTitle.setText(mediaDescriptionCompat.getTitle());
        // The listener is replaced on every metadata change and captures this call's song.
        shareSong.setOnClickListener(v -> {
            MainActivity mainActivity = (MainActivity)context;
            Helper.shareSong(song, new WeakReference<>(mainActivity));
            AppStats appStats = SharedPrefHelper.getInstance(context).getAppStats();
            if (appStats != null) {
                appStats.setNumberOfSongShare(appStats.getNumberOfSongShare() + 1);
                appStats.setSharedSongCounter(appStats.getSharedSongCounter() + 1);
                SharedPrefHelper.getInstance(context).saveAppStats(appStats);
                long currentTime = new Date().getTime();
                // The rate dialog is offered on every third share, at counts such as 3, 6 and 9,
                // and only once its earliest show date has passed.
                if (appStats.getNumberOfSongShare() % 3 == 0) {
                    if (appStats.getRateDialogMinDateToShow() <= currentTime) {
                        new RateDialog(context, true).show();
                    }
                }
            }
            // Logged whether or not the stored stats could be read.
            Event.logShareSong(FirebaseAnalytics.getInstance(context), song.getId(), song.getTitle());
        });
        try{
            // A playable artwork URL is preferred; FitCenter is applied to static images and,
            // through WebpDrawableTransformation, to animated WebP frames as well.
            if (song.getPlayableArtworkUrl() != null) {
                FitCenter fitCenter = new FitCenter();
                Glide.with(context).load(song.getPlayableArtworkUrl())
                        .optionalTransform(fitCenter)
                        .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                        .into(background);
            } else {
                Glide.with(context).load(song.getArtworkUrl())
                        .fitCenter()
                        .into(background);
            }
        } catch (Exception ignored) {

        }

    }

    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            // A null state counts as not playing but leaves the views untouched.
            isPlaying = state != null && state.getState() == STATE_PLAYING;
            if (state != null) updateUIByPlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            // Null metadata or no attached controller leaves the title, artwork and share target
            // as they were.
            if (metadata == null || mMediaController == null) return;
            // Playback state is read again here so the icon matches the session when new metadata
            // arrives.
            isPlaying = mMediaController.getPlaybackState() != null && mMediaController.getPlaybackState().getState() == STATE_PLAYING;
            if (mMediaController.getPlaybackState() != null) updateUIByPlaybackState(mMediaController.getPlaybackState());
            MediaDescriptionCompat mediaDescriptionCompat = metadata.getDescription();
            handleExpandRadioPlayer(mediaDescriptionCompat, metadata);
        }
    }

    public void disconnect() {
        // Does nothing when no controller is attached; afterwards the play button shows the error
        // toast until setMediaController is called again.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
    }
}
