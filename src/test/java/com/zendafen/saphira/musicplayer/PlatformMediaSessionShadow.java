/*
 * Keeps, per MediaSession, what it last published and the controller callbacks registered on it,
 * so controllers in the same process can read and follow it. A session joins the static sessions
 * list on its first setCallback and leaves it on release; of(token) finds it there for
 * PlatformMediaControllerShadow. Each setter stores the value, then posts the matching callback to
 * every registered controller on that controller's handler, so delivery happens only when that
 * looper runs.
 */
package com.zendafen.saphira.musicplayer;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The platform's media session service, in the process: Robolectric's sessions reach no
 * controller. Here a session keeps what it publishes, its controllers (PlatformMediaControllerShadow)
 * read it and get its changes, and their commands reach the session's callback on its handler.
 */
@Implements(MediaSession.class)
public class PlatformMediaSessionShadow extends ShadowMediaSession {
    /**
     * Static, so it outlives a test; reset, as a Robolectric resetter, clears it together with the
     * base shadow's state between tests.
     */
    private static final List<PlatformMediaSessionShadow> sessions = new ArrayList<>();

    @RealObject
    private MediaSession session;

    private MediaSession.Callback callback;
    private Handler callbackHandler;
    MediaMetadata metadata;
    PlaybackState state;
    long flags;
    Bundle extras;
    List<MediaSession.QueueItem> queue;
    final List<Registration> controllerCallbacks = new ArrayList<>();

    @Resetter
    public static void reset() {
        sessions.clear();
        ShadowMediaSession.reset();
    }

    /** The session a controller with this token talks to. */
    static synchronized PlatformMediaSessionShadow of(MediaSession.Token token) {
        // Searched newest first: if two listed sessions ever share a token, the one added last
        // answers.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).session.getSessionToken().equals(token)) {
                return sessions.get(i);
            }
        }
        return null;
    }

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        synchronized (PlatformMediaSessionShadow.class) {
            // The contains check keeps a session that sets its callback again from being listed
            // twice.
            if (!sessions.contains(this)) {
                sessions.add(this);
            }
        }
        this.callback = callback;
        callbackHandler = handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    @Implementation
    protected void setFlags(int flags) {
        // Flags are only stored: controllers read them on demand and get no change event.
        this.flags = flags;
    }

    @Implementation
    protected void setMetadata(MediaMetadata metadata) {
        this.metadata = metadata;
        notifyControllers(c -> c.onMetadataChanged(metadata));
    }

    @Implementation
    protected void setPlaybackState(PlaybackState state) {
        this.state = state;
        notifyControllers(c -> c.onPlaybackStateChanged(state));
    }

    @Implementation
    protected void setExtras(Bundle extras) {
        this.extras = extras;
        notifyControllers(c -> c.onExtrasChanged(extras));
    }

    @Implementation
    protected void setQueue(List<MediaSession.QueueItem> queue) {
        this.queue = queue;
        notifyControllers(c -> c.onQueueChanged(queue));
    }

    @Implementation
    protected void sendSessionEvent(String event, Bundle extras) {
        notifyControllers(c -> c.onSessionEvent(event, extras));
    }

    @Implementation
    protected void release() {
        // The destruction events are only posted, so by the time they run the session has left the
        // list and the controllers' getters return null.
        notifyControllers(MediaController.Callback::onSessionDestroyed);
        synchronized (PlatformMediaSessionShadow.class) {
            sessions.remove(this);
        }
    }

    /** Runs a command of a controller on the session's callback, as the platform does. */
    void dispatch(Consumer<MediaSession.Callback> command) {
        if (callback != null) {
            // The callback is read now, so a posted command still reaches the callback that was
            // set when it was sent, even if setCallback replaces it before the handler runs; with
            // no callback set, the command is dropped.
            MediaSession.Callback target = callback;
            callbackHandler.post(() -> command.accept(target));
        }
    }

    private void notifyControllers(Consumer<MediaController.Callback> event) {
        List<Registration> registrations;
        synchronized (controllerCallbacks) {
            // A copy taken under the lock lets controllers register or unregister on other threads
            // while events are posted; a callback removed after the copy still gets this event.
            registrations = new ArrayList<>(controllerCallbacks);
        }
        for (Registration r : registrations) {
            r.handler.post(() -> event.accept(r.callback));
        }
    }

    static final class Registration {
        final MediaController.Callback callback;
        final Handler handler;

        Registration(MediaController.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }
    }
}
