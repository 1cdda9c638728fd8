/*
 * Routes each transport-control call on a platform MediaController to the MediaSession.Callback of
 * the session that controller is tied to, so Robolectric tests see controller commands arrive at
 * the session. Each overridden method wraps its callback method and arguments in a Consumer and
 * passes it to send. send finds the controller that owns these controls, reads its session from
 * PlatformMediaControllerShadow, and lets that session dispatch the command. A controller with no
 * session drops the command.
 */
package com.zendafen.saphira.musicplayer;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

/** A controller's transport controls reach its session's callback: see PlatformMediaSessionShadow. */
@Implements(MediaController.TransportControls.class)
public class PlatformTransportControlsShadow {
    /**
     * Robolectric injects the TransportControls instance this shadow stands in for, which is how
     * send reaches the controller behind it.
     */
    @RealObject
    private MediaController.TransportControls controls;

    private void send(Consumer<MediaSession.Callback> command) {
        // TransportControls is a non-static inner class of MediaController, so Java keeps its
        // enclosing controller in the synthetic field "this$0"; reading that field yields the
        // controller that created these controls.
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        // The cast only holds when PlatformMediaControllerShadow is registered for MediaController
        // in the same test config; otherwise it throws ClassCastException.
        PlatformMediaSessionShadow session = ((PlatformMediaControllerShadow) Shadow.extract(controller)).session();
        // A null session means the controller is not tied to a session, and the command is dropped
        // instead of failing the test.
        if (session != null) {
            session.dispatch(command);
        }
    }

    @Implementation
    protected void prepare() {
        send(MediaSession.Callback::onPrepare);
    }

    @Implementation
    protected void prepareFromMediaId(String mediaId, Bundle extras) {
        // Arguments are captured by the lambda and reach the callback unchanged, so extras pass
        // through as given.
        send(c -> c.onPrepareFromMediaId(mediaId, extras));
    }

    @Implementation
    protected void play() {
        send(MediaSession.Callback::onPlay);
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        send(c -> c.onPlayFromMediaId(mediaId, extras));
    }

    @Implementation
    protected void playFromSearch(String query, Bundle extras) {
        send(c -> c.onPlayFromSearch(query, extras));
    }

    @Implementation
    protected void playFromUri(Uri uri, Bundle extras) {
        send(c -> c.onPlayFromUri(uri, extras));
    }

    @Implementation
    protected void skipToQueueItem(long id) {
        send(c -> c.onSkipToQueueItem(id));
    }

    @Implementation
    protected void pause() {
        send(MediaSession.Callback::onPause);
    }

    @Implementation
    protected void stop() {
        send(MediaSession.Callback::onStop);
    }

    @Implementation
    protected void seekTo(long pos) {
        send(c -> c.onSeekTo(pos));
    }

    @Implementation
    protected void fastForward() {
        send(MediaSession.Callback::onFastForward);
    }

    @Implementation
    protected void skipToNext() {
        send(MediaSession.Callback::onSkipToNext);
    }

    @Implementation
    protected void rewind() {
        send(MediaSession.Callback::onRewind);
    }

    @Implementation
    protected void skipToPrevious() {
        send(MediaSession.Callback::onSkipToPrevious);
    }

    @Implementation
    protected void setPlaybackSpeed(float speed) {
        send(c -> c.onSetPlaybackSpeed(speed));
    }

    @Implementation
    protected void sendCustomAction(String action, Bundle args) {
        // The platform's sendCustomAction corresponds to the callback's onCustomAction; the two
        // names differ.
        send(c -> c.onCustomAction(action, args));
    }
}
