/*
 * Answers a platform MediaController's reads from the in-process session its token names, and
 * routes its callbacks and commands there. Each getter looks up
 * PlatformMediaSessionShadow.of(token) on every call, so it sees whatever the session last stored.
 * While no session with that token has set a callback, getters return null, or 0 for flags.
 * Callbacks registered here are also added to the session's controllerCallbacks, which is how the
 * session's setters reach them; sendCommand goes the other way, through the session's dispatch.
 */
package com.zendafen.saphira.musicplayer;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

import java.util.List;

/** A controller of a session in this process: see PlatformMediaSessionShadow. */
@Implements(MediaController.class)
public class PlatformMediaControllerShadow extends ShadowMediaController {
    @RealObject
    private MediaController controller;
    /**
     * Kept from construction; the session is looked up again by this token on each call rather
     * than held, so after release the getters return null.
     */
    private MediaSession.Token token;

    @Implementation
    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        this.token = token;
    }

    PlatformMediaSessionShadow session() {
        return PlatformMediaSessionShadow.of(token);
    }

    @Implementation
    @Override
    protected PlaybackState getPlaybackState() {
        PlatformMediaSessionShadow s = session();
        return s != null ? s.state : null;
    }

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        PlatformMediaSessionShadow s = session();
        return s != null ? s.metadata : null;
    }

    @Implementation
    @Override
    protected Bundle getExtras() {
        PlatformMediaSessionShadow s = session();
        return s != null ? s.extras : null;
    }

    @Implementation
    protected long getFlags() {
        PlatformMediaSessionShadow s = session();
        return s != null ? s.flags : 0;
    }

    @Implementation
    protected List<MediaSession.QueueItem> getQueue() {
        PlatformMediaSessionShadow s = session();
        return s != null ? s.queue : null;
    }

    @Implementation
    @Override
    protected void registerCallback(MediaController.Callback callback, Handler handler) {
        super.registerCallback(callback, handler);
        PlatformMediaSessionShadow s = session();
        if (s != null) {
            synchronized (s.controllerCallbacks) {
                // The registration is recorded only if the session already exists, so a callback
                // registered before the session's setCallback never receives its changes. Without
                // a handler, events post to the caller's looper, or to the main looper on a thread
                // that has none.
                s.controllerCallbacks.add(new PlatformMediaSessionShadow.Registration(callback,
                        handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper())));
            }
        }
    }

    @Implementation
    @Override
    protected void unregisterCallback(MediaController.Callback callback) {
        super.unregisterCallback(callback);
        PlatformMediaSessionShadow s = session();
        if (s != null) {
            synchronized (s.controllerCallbacks) {
                // Drops every registration of this exact callback object, compared by identity,
                // not equals.
                s.controllerCallbacks.removeIf(r -> r.callback == callback);
            }
        }
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        PlatformMediaSessionShadow s = session();
        if (s != null) {
            s.dispatch(c -> c.onCommand(command, args, cb));
        }
    }
}
