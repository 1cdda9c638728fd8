/*
 * Runs playback in the background as a media browser service whose session drives an
 * ExoPlayerAdapter. Controller commands arrive on MediaSessionCallback, which reads the saved
 * queue from QueueManager and the saved index from SharedPrefHelper, and most of them end in
 * playSongAt. The player reports back through MediaPlayerListener. Its state changes move the
 * service into and out of the foreground and refresh the notification, and its completion event
 * drives playAfterCompletion. mPreparedMedia, mState and the saved queue index are the state that
 * these paths share.
 */
package com.zendafen.saphira.musicplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.service.players.ExoPlayerAdapter;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the saved queue (see QueueManager) through ExoPlayerAdapter. Its media session takes the
 * transport controls, queue commands and the custom action ACTION_PLAY_NEW_QUEUE; the service
 * keeps the index of the playing song saved, and shows a notification with controls while a
 * song plays or is paused.
 */
public class MusicService extends MediaBrowserServiceCompat {
    /**
     * Custom session action: the saved queue was replaced, play the song at the saved index.
     */
    public static final String ACTION_PLAY_NEW_QUEUE = "stop_and_play_new";

    /**
     * This is the only browse root. onLoadChildren answers every parent id with the whole queue,
     * so the id is never checked.
     */
    private static final String ROOT_ID = "root";
    private static final String CHANNEL_ID = "music_playback";
    /**
     * startForeground and notify use the same id, so pausing updates the notification in place
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 412;

    private MediaSessionCompat mSession;
    private PlayerAdapter mPlayback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // The song the session shows; null until the first prepare or play.
    private MediaMetadataCompat mPreparedMedia;
    /**
     * The last state the player reported. onPlay reads it to tell a paused song from one that is
     * stopped or finished.
     */
    private int mState = PlaybackStateCompat.STATE_NONE;
    /**
     * True from the first STATE_PLAYING until the next STATE_STOPPED, so startForegroundService
     * runs once per playing stretch rather than on every PLAYING report.
     */
    private boolean mServiceInStartedState = false;

    @Override
    public void onCreate() {
        super.onCreate();

        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new MediaSessionCallback());
        // The flags ask for media buttons, transport controls and queue commands; queue commands
        // are what bring calls to onAddQueueItem.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        SharedPrefHelper prefs = SharedPrefHelper.getInstance(this);
        // Repeat and shuffle modes are restored from preferences. REPEAT_MODE_ALL is the same
        // default that playAfterCompletion uses, so a fresh install both shows and acts as repeat
        // all.
        mSession.setRepeatMode(prefs.getRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL));
        mSession.setShuffleMode(prefs.getShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_NONE));
        // The token is set here in onCreate so that browsers connecting later can build
        // controllers for this session.
        setSessionToken(mSession.getSessionToken());

        // The player reports its states and song ends to MediaPlayerListener, where the foreground
        // state and the notification change.
        mPlayback = new ExoPlayerAdapter(this, new MediaPlayerListener());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Media buttons, from the notification or from MediaButtonReceiver.
        MediaButtonReceiver.handleIntent(mSession, intent);
        // If the system kills the service, it is not restarted on its own; it runs again only when
        // a client or a media button starts it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops any playAfterCompletion still waiting on the handler, so it cannot start a song
        // after the player is stopped and the session released.
        mHandler.removeCallbacksAndMessages(null);
        mPlayback.stop();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root, and no package check is made.
        return new BrowserRoot(ROOT_ID, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The parent id is ignored because the saved queue is the whole catalog.
        result.sendResult(MusicLibrary.getMediaItems(this));
    }

    /**
     * Saves index as the playing one and plays that song of the saved queue.
     */
    private void playSongAt(int index) {
        List<Song> queue = QueueManager.getInstance().getQueue(this);
        // The bounds check also rejects -1, the value MusicLibrary.getQueueIndex gives when
        // nothing valid is queued, so callers can pass that value straight through.
        if (index < 0 || index >= queue.size()) {
            return;
        }
        // The index is saved before playback starts, so skips and completion, which read it back,
        // step on from this song.
        SharedPrefHelper.getInstance(this).saveQueueIndex(index);
        mPreparedMedia = MusicLibrary.getMetadata(queue.get(index));
        mSession.setMetadata(mPreparedMedia);
        // The session becomes active before playback so that media buttons and controllers reach
        // it.
        mSession.setActive(true);
        mPlayback.playFromUri(mPreparedMedia);
    }

    /**
     * After a song ends: repeat one plays it again, otherwise the next song plays; at the end of
     * the queue, repeat all starts over and no repeat pauses at the start of the last song.
     */
    private void playAfterCompletion() {
        // -1 means nothing valid is queued, so nothing follows.
        int index = MusicLibrary.getQueueIndex(this);
        if (index < 0) {
            return;
        }
        int size = QueueManager.getInstance().getQueue(this).size();
        // Read from preferences rather than from the session; onSetRepeatMode writes both, so they
        // agree.
        int repeatMode = SharedPrefHelper.getInstance(this).getRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);

        // With 3 songs at index 2, repeat one replays song 2, repeat all plays song 0, and no
        // repeat seeks song 2 to 0 and pauses. At index 1, every mode except repeat one plays song
        // 2.
        if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ONE) {
            playSongAt(index);
        } else if (index + 1 < size) {
            playSongAt(index + 1);
        } else if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
            playSongAt(0);
        } else {
            // The last song stays selected, paused at position 0.
            mPlayback.seekTo(0);
            mPlayback.pause();
        }
    }

    /**
     * Commands from controllers. Each one reads the queue and index from storage afresh, so
     * changes the activity saves are seen on the next command.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        /**
         * Appends the song unless it is already queued (MainActivity adds the whole saved queue
         * again on every start).
         */
        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            // Duplicates are found with List.contains, so Song's equality decides what counts as
            // already queued.
            Song song = MusicLibrary.getSong(description);
            List<Song> queue = QueueManager.getInstance().getQueue(MusicService.this);
            if (queue.contains(song)) {
                return;
            }
            // Appending at the end leaves the saved index on the same song, so that index is saved
            // back unchanged.
            List<Song> newQueue = new ArrayList<>(queue);
            newQueue.add(song);
            int index = SharedPrefHelper.getInstance(MusicService.this).getQueueIndex(-1);
            QueueManager.getInstance().saveQueue(MusicService.this, newQueue, index);
        }

        /**
         * Shows the song at the saved index without playing it. When a song is already shown, its
         * metadata is sent again so controllers that just connected show it too.
         */
        @Override
        public void onPrepare() {
            if (mPreparedMedia != null) {
                mSession.setMetadata(mPreparedMedia);
                return;
            }
            int index = MusicLibrary.getQueueIndex(MusicService.this);
            if (index < 0) {
                return;
            }
            // getQueueIndex has already checked the index against the queue size, so this get
            // stays in range.
            mPreparedMedia = MusicLibrary.getMetadata(QueueManager.getInstance().getQueue(MusicService.this).get(index));
            mSession.setMetadata(mPreparedMedia);
            // Activating here lets media buttons reach the session before anything plays.
            mSession.setActive(true);
        }

        @Override
        public void onPlay() {
            // On a first play with nothing shown, the saved song is prepared; if there is still
            // nothing, there is nothing to play.
            if (mPreparedMedia == null) {
                onPrepare();
            }
            if (mPreparedMedia == null) {
                return;
            }
            mSession.setActive(true);
            MediaMetadataCompat loaded = mPlayback.getCurrentMedia();
            // Media ids are compared, so a player holding a different song counts as not loaded. A
            // null id on either side also counts as not loaded.
            boolean isLoaded = loaded != null && loaded.getDescription().getMediaId() != null
                    && loaded.getDescription().getMediaId().equals(mPreparedMedia.getDescription().getMediaId());
            // A paused song resumes where it is; anything else is loaded from its stream again.
            if (isLoaded && mState == PlaybackStateCompat.STATE_PAUSED) {
                mPlayback.play();
            } else {
                mPlayback.playFromUri(mPreparedMedia);
            }
        }

        @Override
        public void onPause() {
            // PlayerAdapter.pause also stops listening for unplugged headphones and gives up audio
            // focus, unless a short focus loss caused the pause.
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            // If the player then reports STATE_STOPPED, MediaPlayerListener takes the service out
            // of the foreground and stops it.
            mPlayback.stop();
            // mPreparedMedia is kept, so a later play loads the same song again from its stream.
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            int index = MusicLibrary.getQueueIndex(MusicService.this);
            // getQueueIndex returns -1 for an empty queue, so size is at least 1 below and the
            // modulo never divides by zero.
            if (index < 0) {
                return;
            }
            int size = QueueManager.getInstance().getQueue(MusicService.this).size();
            // Wraps from the last song to the first in every repeat mode. With 4 songs, index 3
            // gives (3 + 1) % 4 = 0.
            playSongAt((index + 1) % size);
        }

        @Override
        public void onSkipToPrevious() {
            int index = MusicLibrary.getQueueIndex(MusicService.this);
            if (index < 0) {
                return;
            }
            int size = QueueManager.getInstance().getQueue(MusicService.this).size();
            // Adding size keeps the dividend non-negative. With 4 songs, index 0 gives (0 - 1 + 4)
            // % 4 = 3, the last song.
            playSongAt((index - 1 + size) % size);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // The id is taken as a queue position, and playSongAt ignores one that lies outside
            // the queue.
            playSongAt((int) id);
        }

        @Override
        public void onSeekTo(long pos) {
            mPlayback.seekTo(pos);
        }

        @Override
        public void onSetRepeatMode(int repeatMode) {
            // Saved so that playAfterCompletion, which reads the preference, follows the new mode.
            // The session's copy shows it to controllers.
            SharedPrefHelper.getInstance(MusicService.this).saveRepeatMode(repeatMode);
            mSession.setRepeatMode(repeatMode);
        }

        /**
         * Shuffling reorders the saved queue at once, the playing song first, so the following
         * songs come in random order; turning it off keeps the current order.
         */
        @Override
        public void onSetShuffleMode(int shuffleMode) {
            // The mode is saved even when nothing is queued; only SHUFFLE_MODE_ALL with a valid
            // index reorders the queue.
            SharedPrefHelper.getInstance(MusicService.this).saveShuffleMode(shuffleMode);
            mSession.setShuffleMode(shuffleMode);

            int index = MusicLibrary.getQueueIndex(MusicService.this);
            if (shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL && index >= 0) {
                QueueManager queueManager = QueueManager.getInstance();
                QueueManager.ShufflePlaylist shuffled = queueManager.shuffle(queueManager.getQueue(MusicService.this), index);
                // Saving shuffled.position as the index keeps it on the song that is playing now,
                // wherever the shuffle placed it.
                queueManager.saveQueue(MusicService.this, shuffled.songs, shuffled.position);
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Other actions are ignored. An out-of-range saved index comes back as -1, and
            // playSongAt then does nothing.
            if (ACTION_PLAY_NEW_QUEUE.equals(action)) {
                playSongAt(MusicLibrary.getQueueIndex(MusicService.this));
            }
        }
    }

    /**
     * Player reports arrive here. Each state is copied to the session before the service's
     * foreground state follows it.
     */
    private class MediaPlayerListener implements PlaybackInfoListener {

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Kept for the paused check in onPlay.
            mState = state.getState();
            mSession.setPlaybackState(state);

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    // Each PLAYING report rebuilds the notification, so its middle button shows
                    // pause and its text shows the current song.
                    moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    // When paused, the service leaves the foreground but the notification stays,
                    // now with a play button.
                    updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    // When stopped, the notification goes and the service stops itself; bound
                    // clients still keep it alive.
                    moveServiceOutOfStartedState();
                    break;
                default:
                    break;
            }
        }

        /**
         * Runs after the player has marked the song as played to its end, so playing the same
         * song again prepares it anew.
         */
        @Override
        public void onPlaybackCompleted() {
            // Posted to the main-thread handler, so playAfterCompletion runs on the main thread
            // after this call returns, whatever thread the player reports from.
            mHandler.post(MusicService.this::playAfterCompletion);
        }
    }

    private void moveServiceToStartedState(PlaybackStateCompat state) {
        Notification notification = buildNotification(state);
        if (!mServiceInStartedState) {
            // Started, so the service outlives the activity's binding while it plays.
            ContextCompat.startForegroundService(this, new Intent(this, MusicService.class));
            mServiceInStartedState = true;
        }
        // startForeground follows on every PLAYING report. It answers startForegroundService
        // promptly and refreshes the notification. From Q on, it also declares the media playback
        // type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    private void updateNotificationForPause(PlaybackStateCompat state) {
        // false keeps the notification on screen while the service leaves the foreground, so the
        // user can swipe it away; swiping sends the STOP delete intent.
        stopForeground(false);
        // Uses the same id as startForeground, so this replaces the playing notification.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification(state));
    }

    private void moveServiceOutOfStartedState() {
        // true removes the notification. stopSelf ends the started state, but the service lives on
        // while clients stay bound.
        stopForeground(true);
        stopSelf();
        mServiceInStartedState = false;
    }

    private Notification buildNotification(PlaybackStateCompat state) {
        // Channels exist from O on. The channel is created once and found on later builds, and
        // IMPORTANCE_LOW keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.player_channel_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }

        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        // Until something is prepared, the notification has no title and no text.
        MediaDescriptionCompat description = mPreparedMedia != null ? mPreparedMedia.getDescription() : null;

        Intent openApp = new Intent(this, MainActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A mutability flag is required from Android 12 on; FLAG_UPDATE_CURRENT keeps the one
        // intent for opening the app up to date.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openApp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The actions go in the order previous, play or pause, next.
        // setShowActionsInCompactView(0, 1, 2) shows all three in the collapsed view by those
        // positions.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_music)
                .setContentTitle(description != null ? description.getTitle() : null)
                .setContentText(description != null ? description.getSubtitle() : null)
                .setContentIntent(contentIntent)
                .setDeleteIntent(mediaButtonIntent(KeyEvent.KEYCODE_MEDIA_STOP))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_skip_previous, getString(R.string.player_previous),
                        mediaButtonIntent(KeyEvent.KEYCODE_MEDIA_PREVIOUS))
                .addAction(isPlaying ? R.drawable.ic_expand_pause : R.drawable.ic_expand_play,
                        getString(isPlaying ? R.string.player_pause : R.string.player_play),
                        mediaButtonIntent(isPlaying ? KeyEvent.KEYCODE_MEDIA_PAUSE : KeyEvent.KEYCODE_MEDIA_PLAY))
                .addAction(R.drawable.ic_skip_next, getString(R.string.player_next),
                        mediaButtonIntent(KeyEvent.KEYCODE_MEDIA_NEXT))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2))
                .build();
    }

    /**
     * A media button press sent to this service, where onStartCommand hands it to the session.
     */
    private PendingIntent mediaButtonIntent(int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setClass(this, MusicService.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // The key code doubles as the request code, so each button gets its own PendingIntent.
        // Intents differing only in extras would otherwise share one, and FLAG_UPDATE_CURRENT
        // would give every button the last key.
        return PendingIntent.getService(this, keyCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
