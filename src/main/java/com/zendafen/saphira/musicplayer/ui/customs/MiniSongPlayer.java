/*
 * Inflates the mini player layout into itself and wires its play/pause and next buttons to the
 * transport controls of the attached MediaControllerCompat. ControllerCallback refreshes the
 * artwork, texts and play icon from session events. It also keeps isPlaying, which the play button
 * reads to choose between pause and play. Buttons pressed while no controller is attached only
 * show an error toast.
 */
package com.zendafen.saphira.musicplayer.ui.customs;

import android.content.Context;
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

import androidx.annotation.Nullable;

import com.zendafen.saphira.musicplayer.R;
import com.squareup.picasso.Picasso;

/**
 * Collapsed player bar: artwork, title and description of the session's song, with play/pause
 * and next buttons. Taps elsewhere on the bar reach the listener its host sets.
 */
public class MiniSongPlayer extends RelativeLayout {

    private final ImageView miniArt;
    private final TextView miniTitle;
    private final TextView miniDesc;
    private final ImageView miniPlay;

    private MediaControllerCompat mMediaController;
    private ControllerCallback mControllerCallback;
    /**
     * Last playing flag the session reported; it decides what the next tap on the play button
     * sends.
     */
    private boolean isPlaying = false;

    public MiniSongPlayer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this as the root, so the child views belong to this layout and can be
        // found here.
        View view = inflate(context, R.layout.include_mini_player, this);

        miniArt = view.findViewById(R.id.mini_art);
        miniTitle = view.findViewById(R.id.mini_title);
        miniDesc = view.findViewById(R.id.mini_desc);
        miniPlay = view.findViewById(R.id.mini_play);
        ImageView miniNext = view.findViewById(R.id.mini_next);

        miniPlay.setOnClickListener(v -> {
            if (mMediaController == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            // Any state other than playing, such as paused, buffering or stopped, makes the tap
            // send play.
            if (isPlaying) {
                mMediaController.getTransportControls().pause();
            } else {
                mMediaController.getTransportControls().play();
            }
        });

        miniNext.setOnClickListener(v -> {
            if (mMediaController == null) {
                Toast.makeText(context, context.getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            mMediaController.getTransportControls().skipToNext();
        });
    }

    /**
     * Follows the controller and shows its current song and state at once.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        // The old controller's callback is unregistered first, so only the new session updates the
        // bar.
        disconnect();
        if (mediaController == null) {
            return;
        }
        mMediaController = mediaController;
        mControllerCallback = new ControllerCallback();
        mediaController.registerCallback(mControllerCallback);
        // Both replays may get null: null metadata keeps whatever the views showed before, and a
        // null state shows the play icon.
        mControllerCallback.onMetadataChanged(mediaController.getMetadata());
        mControllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
    }

    public void disconnect() {
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mControllerCallback);
            mControllerCallback = null;
            mMediaController = null;
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Only STATE_PLAYING counts as playing; buffering shows the play icon.
            isPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
            miniPlay.setImageResource(isPlaying ? R.drawable.ic_expand_pause : R.drawable.ic_expand_play);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata leaves the previous song's title, text and art in place.
            if (metadata == null) {
                return;
            }
            MediaDescriptionCompat description = metadata.getDescription();
            miniTitle.setText(description.getTitle());
            // The second line comes from the display description key, not from the description's
            // subtitle.
            miniDesc.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
            // The artwork loads asynchronously, with the placeholder shown until it arrives.
            Picasso.get()
                    .load(metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI))
                    .placeholder(R.drawable.placeholder_song)
                    .into(miniArt);
        }
    }
}
