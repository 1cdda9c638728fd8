/*
 * Manages one connection to a media browser service and passes the session's events on to any
 * number of listeners. onStart builds a MediaBrowserCompat for the given service class and
 * connects. When the connection succeeds, the inner connection callback builds the
 * MediaControllerCompat, attaches the forwarding callback, replays the current metadata and
 * playback state, runs the onConnected hook and subscribes to the root so that onChildrenLoaded
 * receives items. onStop undoes this and clears both references, so the next onStart reconnects
 * from scratch. Subclasses override the two protected hooks, and other code registers controller
 * callbacks.
 */
package com.zendafen.saphira.musicplayer.client;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a MediaBrowserServiceCompat, subscribes to its root and passes the controller's
 * callbacks on to the registered ones. A callback registered while connected gets the current
 * metadata and playback state at once.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;

    /**
     * Listeners that get forwarded events in registration order. The list survives onStop, so
     * these listeners receive events again after the next onStart, and a callback added twice
     * receives each event twice.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    /**
     * The three inner callbacks are created once and reused across reconnects, so onStop
     * unregisters the same instance that onConnected registered.
     */
    private final MediaBrowserConnectionCallback mMediaBrowserConnectionCallback = new MediaBrowserConnectionCallback();
    private final MediaControllerCallback mMediaControllerCallback = new MediaControllerCallback();
    private final MediaBrowserSubscriptionCallback mMediaBrowserSubscriptionCallback = new MediaBrowserSubscriptionCallback();

    /**
     * Non-null from onStart until onStop; while it is non-null, onStart does nothing.
     */
    private MediaBrowserCompat mMediaBrowser;

    /**
     * Set only when the connection succeeds, so it is null between onStart and that moment as well
     * as after onStop.
     */
    @Nullable
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(
                    mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    mMediaBrowserConnectionCallback,
                    null);
            // connect returns at once; the controller exists only after the connection callback
            // has run.
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaController != null) {
            // The callback is unregistered before the reference is dropped, so the old session
            // stops calling into this helper.
            mMediaController.unregisterCallback(mMediaControllerCallback);
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Called once connected, with the session's controller.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called with the root's children each time they are loaded.
     */
    protected void onChildrenLoaded(@NonNull String parentId,
                                    @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    /**
     * The controller, or null while not connected.
     */
    @Nullable
    protected final MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            mCallbackList.add(callback);

            // Only the new callback gets this replay, and only the non-null values; a callback
            // added before connection gets them later from onConnected instead.
            if (mMediaController != null) {
                MediaMetadataCompat metadata = mMediaController.getMetadata();
                if (metadata != null) {
                    callback.onMetadataChanged(metadata);
                }
                PlaybackStateCompat playbackState = mMediaController.getPlaybackState();
                if (playbackState != null) {
                    callback.onPlaybackStateChanged(playbackState);
                }
            }
        }
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        @Override
        public void onConnected() {
            // The session token is available only once connected, so the controller is built here
            // and not in onStart.
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            mMediaController.registerCallback(mMediaControllerCallback);

            // Replays the current state to the registered callbacks.
            mMediaControllerCallback.onMetadataChanged(mMediaController.getMetadata());
            // Unlike the replay in registerCallback, null metadata or state is passed on
            // unchanged.
            mMediaControllerCallback.onPlaybackStateChanged(mMediaController.getPlaybackState());

            // The hook runs after listeners are brought up to date and before the subscription, so
            // children arrive only after it.
            MediaBrowserHelper.this.onConnected(mMediaController);

            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mMediaBrowserSubscriptionCallback);
        }
    }

    private class MediaBrowserSubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {

        @Override
        public void onChildrenLoaded(@NonNull String parentId,
                                     @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    }

    private class MediaControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Only these four events are forwarded; other controller events are not overridden and
            // reach no listener.
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onQueueChanged(queue);
            }
        }

        @Override
        public void onSessionDestroyed() {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                callback.onSessionDestroyed();
            }
        }
    }
}
