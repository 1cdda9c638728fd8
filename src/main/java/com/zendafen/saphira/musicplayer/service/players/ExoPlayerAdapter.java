/*
 * Plays one track at a time through an ExoPlayer instance after working out where its audio comes
 * from: a presigned Spaces or S3 link, a SoundCloud lookup played as HLS, or the metadata's own
 * URI played as a progressive file. playFromUri picks the route, and every route that finds a link
 * ends in streamFile, which either rebuilds the player for new media or just resumes the current
 * one. A listener on the player turns its state changes into PlaybackStateCompat updates through
 * setNewState. On a source error the listener sets retry403 and runs the lookup again, and
 * streamFile saves the position in resumePosition so it can be restored once the new source is
 * ready. mExoPlayer is null between release and the next prepare, so the public controls check it
 * before use.
 */
package com.zendafen.saphira.musicplayer.service.players;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.asyncTasks.GeneratePresignedS3;
import com.zendafen.saphira.musicplayer.interfaces.MediaType;
import com.zendafen.saphira.musicplayer.interfaces.SourceStream;
import com.zendafen.saphira.musicplayer.interfaces.StreamType;
import com.zendafen.saphira.musicplayer.models.soundcloud.StreamResp;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.network.SCRequestService;
import com.zendafen.saphira.musicplayer.service.PlaybackInfoListener;
import com.zendafen.saphira.musicplayer.service.PlayerAdapter;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.net.URL;

public final class ExoPlayerAdapter extends PlayerAdapter {
    private final Context mContext;
    private SimpleExoPlayer mExoPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;
    private MediaMetadataCompat mCurrentMedia;
    private String mMediaId;
    private boolean mCurrentMediaPlayedToCompletion;
    /**
     * Last state passed to setNewState; getAvailableActions reads it to decide which transport
     * actions to advertise.
     */
    private int mState;
    private SourceStream sourceStream;
    /**
     * Set only by the error listener and consumed by the next streamFile call, which forces a
     * rebuild and saves the current position.
     */
    private boolean retry403 = false;
    /**
     * -1 means no pending seek; otherwise the target of a seek made while paused, reported in
     * place of the player's position.
     */
    private int mSeekWhileNotPlaying = -1;
    /**
     * Position to jump to once a retried source is ready; POSITION_UNSET means no retry is
     * pending, which the error listener uses to tell a first failure from a repeat.
     */
    private long resumePosition = C.POSITION_UNSET;

    public ExoPlayerAdapter(Context context, PlaybackInfoListener listener) {
        super(context);
        // Keeps the application context, because the async callbacks below use it for Toasts and
        // for building players after the caller's context may be gone.
        mContext = context.getApplicationContext();
        mPlaybackInfoListener = listener;
    }

    /**
     * With a source stream set, routing goes to Spaces or S3 by media id; the other constructor
     * leaves it null, so routing falls to the metadata stream type.
     */
    public ExoPlayerAdapter(Context context, PlaybackInfoListener listener, SourceStream sourceStream) {
        super(context);
        mContext = context.getApplicationContext();
        mPlaybackInfoListener = listener;
        this.sourceStream = sourceStream;
    }

    private void initializeMediaPlayer() {
        // Builds only when the field is null; release nulls it, so every prepare in streamFile
        // gets a fresh player with this listener attached.
        if (mExoPlayer == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            mExoPlayer = new SimpleExoPlayer.Builder(mContext).setTrackSelector(trackSelector).build();
            mExoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                    // Flags completion so that replaying the same id in streamFile prepares the
                    // source again instead of only calling play.
                    if (playbackState == Player.STATE_ENDED) {
                        mPlaybackInfoListener.onPlaybackCompleted();
                        mCurrentMediaPlayedToCompletion = true;
                    }

                    // The saved retry position is applied only after the new source is ready, then
                    // cleared so later READY events, for example after a seek, don't jump back.
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        setNewState(PlaybackStateCompat.STATE_PLAYING);
                        if (resumePosition != C.POSITION_UNSET) {
                            mExoPlayer.seekTo(resumePosition);
                            resumePosition = C.POSITION_UNSET;
                        }
                    }
                    // Buffering is reported only while playback is requested, so buffering while
                    // paused leaves the PAUSED state in place.
                    if (playWhenReady && playbackState == Player.STATE_BUFFERING) {
                        setNewState(PlaybackStateCompat.STATE_BUFFERING);
                    }
                }
                @Override public void onPlayerError(ExoPlaybackException e) {
                    // A source-level error replays the current media once from the start of the
                    // lookup, so S3, Spaces and SoundCloud links are fetched again rather than
                    // reusing the URL that failed. A retry still pending (its position not yet
                    // applied) that fails again gives up.
                    if (e.type == ExoPlaybackException.TYPE_SOURCE && resumePosition == C.POSITION_UNSET) {
                        retry403 = true;
                        playFromUri(mCurrentMedia);
                    } else if (e.type == ExoPlaybackException.TYPE_SOURCE) {
                        resumePosition = C.POSITION_UNSET;
                    }
                }
            });
        }
    }

    @Override
    public void playFromUri(final MediaMetadataCompat metadata) {
        // mCurrentMedia keeps its previous value here, so a later retry still replays the last
        // good track.
        if (metadata == null) {
            Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                    Toast.LENGTH_LONG).show();
            return;
        }
        mCurrentMedia = metadata;
        final Uri audioUri = metadata.getDescription().getMediaUri();
        final String id = metadata.getDescription().getMediaId();
        // The configured source stream wins over the metadata: Spaces and S3 use only the media id
        // and ignore the URI.
        if (sourceStream == SourceStream.SPACES) {
            playFromSpaces(id);
        } else if (sourceStream == SourceStream.S3) {
            playFromS3(id);
        } else if (mCurrentMedia.getString("android.media.metadata.MEDIA_STREAM_TYPE").equals(StreamType.SOUNDCLOUD.getValue())) {
            if (audioUri == null) {
                Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Buffering is reported at once because the lookup is asynchronous and the player may
            // not exist yet.
            setNewState(PlaybackStateCompat.STATE_BUFFERING);
            SCRequestService.getInstance(mContext).getSCStreamUrl(audioUri.toString(), new APICallback<StreamResp>() {
                @Override
                public void onSuccess(StreamResp data) {
                    final Uri uri = Uri.parse(data.getUrl());
                    streamFile(uri, id, MediaType.HLS);
                }

                @Override
                public void onError(NetworkError error) {
                    // A failed SoundCloud lookup falls back to the Spaces copy under the same
                    // media id.
                    playFromSpaces(id);
                }
            });

        } else {
            // Any other stream type plays the metadata URI directly as a progressive file.
            streamFile(audioUri, id, MediaType.PROGRESSIVE);
        }
    }
    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {

    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    private void playFromS3(String id) {
        // The task reports buffering from onStart and hands over the presigned URL, or null when
        // none was made, in onEnd.
        new GeneratePresignedS3(id, new GeneratePresignedS3.S3Listener() {
            @Override
            public void onStart() {
                setNewState(PlaybackStateCompat.STATE_BUFFERING);
            }

            @Override
            public void onEnd(URL url) {
                if (url == null) {
                    Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = Uri.parse(url.toString());
                streamFile(uri, id, MediaType.PROGRESSIVE);
            }
        }).execute(mContext);
    }

    private void playFromSpaces(final String id) {
        setNewState(PlaybackStateCompat.STATE_BUFFERING);
        MusicRequestService.getInstance(mContext).getSpacesPresignedUrl(id, new APICallback<com.zendafen.saphira.musicplayer.models.Spaces.StreamResp>() {
            @Override
            public void onSuccess(com.zendafen.saphira.musicplayer.models.Spaces.StreamResp data) {
                // A missing response and a response without a URL both end in the same Toast, and
                // nothing is played.
                if (data != null && data.getUrl() != null) {
                    Uri uri = Uri.parse(data.getUrl());
                    streamFile(uri, id, MediaType.PROGRESSIVE);
                } else {
                    Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                            Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(NetworkError error) {
                Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    private void streamFile(Uri uri, String id, MediaType type) {
        // With a null id the player is always rebuilt, since there is nothing to compare with the
        // loaded media.
        boolean prepare = true;
        if (id != null) {
            // Asking again for the loaded id skips the rebuild, so pressing play on the current
            // track resumes it instead of restarting it.
            prepare = !id.equals(mMediaId);
        }
        // Set by STATE_ENDED or by a STOPPED state, this makes the same id prepare again from the
        // start.
        if (mCurrentMediaPlayedToCompletion) {
            mCurrentMediaPlayedToCompletion = false;
            prepare = true;
        }
        try {
            // The position must be read before release destroys the player; with no player the
            // retry resumes at 0.
            if (retry403) {
                retry403 = false;
                prepare = true;
                if (mExoPlayer == null) {
                    resumePosition = 0;
                } else {
                    resumePosition = mExoPlayer.getCurrentPosition();
                }
            }
            if (prepare) {
                {
                    // Releasing first nulls mExoPlayer, which is what makes initializeMediaPlayer
                    // build a new player.
                    release();
                    mMediaId = id;
                    initializeMediaPlayer();
                    DefaultDataSourceFactory dataSourceFactory =
                            new DefaultDataSourceFactory(
                                    mContext, Util.getUserAgent(mContext, mContext.getString(R.string.app_name)));
                    BaseMediaSource mediaSource;
                    // HLS is used only for the SoundCloud route; Spaces, S3 and direct URIs are
                    // progressive.
                    if (type == MediaType.HLS) {
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(uri);
                    } else {
                        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                .createMediaSource(uri);
                    }
                    mExoPlayer.prepare(mediaSource);
                }
            } else {
                // Unchanged media only resumes if paused; the early return skips the play() call
                // after the try block.
                if (!isPlaying()) {
                    play();
                }
                return;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getText(R.string.cannot_play),
                    Toast.LENGTH_LONG).show();
            // mMediaId may already hold the new id here if the failure came after it was assigned.
            throw new RuntimeException("Failed to open file id: " + mMediaId, e);
        }
        play();
    }

    @Override
    public void onStop() {
        // STOPPED is published before release, so the reported position still comes from the live
        // player, and it also sets the completion flag for the next play.
        setNewState(PlaybackStateCompat.STATE_STOPPED);
        release();
    }

    private void release() {
        if (mExoPlayer != null) {
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        // Counts as playing whenever playback is requested, including while the player is still
        // buffering.
        return mExoPlayer != null && mExoPlayer.getPlayWhenReady();
    }

    @Override
    protected void onPlay() {
        // PLAYING is not published here; the listener publishes it once the player reports READY.
        if (mExoPlayer != null && !mExoPlayer.getPlayWhenReady()) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onPause() {
        // PAUSED is published directly because the listener only publishes states while playback
        // is requested.
        if (mExoPlayer != null && mExoPlayer.getPlayWhenReady()) {
            mExoPlayer.setPlayWhenReady(false);
            setNewState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    // This is the main reducer for the player state machine.
    private void setNewState(@PlaybackStateCompat.State int newPlayerState) {
        mState = newPlayerState;

        // Whether playback goes to completion, or whether it is stopped, the
        // mCurrentMediaPlayedToCompletion is set to true.
        if (mState == PlaybackStateCompat.STATE_STOPPED) {
            mCurrentMediaPlayedToCompletion = true;

        }

        // Work around for getCurrentPosition() when it changes while not playing.
        final long reportPosition;
        // Example: seekTo(30000) while paused stores 30000, so each state published reports 30000
        // until a PLAYING state reports it once and clears it.
        if (mSeekWhileNotPlaying >= 0) {
            reportPosition = mSeekWhileNotPlaying;

            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mSeekWhileNotPlaying = -1;
            }
        } else {
            reportPosition = mExoPlayer == null ? 0 : mExoPlayer.getCurrentPosition();
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());
        // A speed of 1.0 with the elapsed-realtime timestamp lets controllers extrapolate the
        // position between updates.
        stateBuilder.setState(mState, reportPosition, 1.0f, SystemClock.elapsedRealtime());
        stateBuilder.addCustomAction("stop_and_play_new", "stop_and_play_new", R.drawable.ic_launcher_foreground);
        mPlaybackInfoListener.onPlaybackStateChange(stateBuilder.build());

    }

    private long getAvailableActions() {
        // These four actions are offered in every state; the switch adds the ones that depend on
        // mState.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        switch (mState) {
            case PlaybackStateCompat.STATE_STOPPED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE;
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                actions |= PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_SEEK_TO;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_STOP;
                break;
            // Covers buffering and every other state not listed, offering the full set of play,
            // pause and stop actions.
            default:
                actions |= PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    @Override
    public void seekTo(long position) {
        if (mExoPlayer != null) {
            // The player may stop reporting its position when not set to playing. This further
            // complicates the "getCurrentPosition" state machine.
            if (!mExoPlayer.getPlayWhenReady()) {
                // Stored so setNewState reports the seek target while the player's own position
                // may lag.
                mSeekWhileNotPlaying = (int) position;
            }

            mExoPlayer.seekTo((int) position);
        }
    }

    @Override
    public void setVolume(float volume) {
        // Volume is not stored, so a player rebuilt by streamFile starts at its own default
        // volume.
        if (mExoPlayer != null) {
            mExoPlayer.setVolume(volume);
        }
    }

}
