package com.zendafen.saphira.musicplayer.service.contentcatalogs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.zendafen.saphira.musicplayer.interfaces.StreamType;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The service's catalog: the saved play queue, as media items and as session metadata.
 */
public class MusicLibrary {
    public static final String METADATA_KEY_STREAM_TYPE = "android.media.metadata.MEDIA_STREAM_TYPE";
    public static final String METADATA_KEY_MEDIA_TYPE = "android.media.metadata.MEDIA_TYPE";
    public static final String METADATA_KEY_PLAYABLE_ARTWORK_URL = "android.media.metadata.PLAYABLE_ARTWORK_URL";
    public static final String METADATA_KEY_MEDIA_LOCAL = "android.media.metadata.MEDIA_LOCAL";

    /**
     * The saved index of the playing song, or -1 when nothing is queued or the index is outside
     * the saved queue.
     */
    public static int getQueueIndex(Context context) {
        int index = SharedPrefHelper.getInstance(context).getQueueIndex(-1);
        int size = QueueManager.getInstance().getQueue(context).size();
        return index >= 0 && index < size ? index : -1;
    }

    /**
     * The saved queue as playable items. Each description carries the song's metadata as its
     * extras, so getSong can rebuild the song from it.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems(Context context) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        for (Song song : QueueManager.getInstance().getQueue(context)) {
            MediaMetadataCompat metadata = getMetadata(song);
            MediaDescriptionCompat description = metadata.getDescription();
            MediaDescriptionCompat withExtras = new MediaDescriptionCompat.Builder()
                    .setMediaId(description.getMediaId())
                    .setTitle(description.getTitle())
                    .setSubtitle(description.getSubtitle())
                    .setDescription(description.getDescription())
                    .setIconUri(description.getIconUri())
                    .setMediaUri(description.getMediaUri())
                    .setExtras(metadata.getBundle())
                    .build();
            items.add(new MediaBrowserCompat.MediaItem(withExtras, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return items;
    }

    /**
     * Session metadata of a song, with the app's own keys for the stream type, media type,
     * animated artwork and the local flag (a long). A song without a stream type plays as NORMAL.
     */
    public static MediaMetadataCompat getMetadata(Song song) {
        String streamType = song.getStreamType() != null ? song.getStreamType() : StreamType.NORMAL.getValue();
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getId())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.getDescription())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, song.getDescription())
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, song.getArtworkUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, song.getArtworkUrl())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, song.getStreamUrl())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.getDuration())
                .putString(METADATA_KEY_STREAM_TYPE, streamType)
                .putString(METADATA_KEY_MEDIA_TYPE, song.getMediaType())
                .putString(METADATA_KEY_PLAYABLE_ARTWORK_URL, song.getPlayableArtworkUrl())
                .putLong(METADATA_KEY_MEDIA_LOCAL, song.getIsLocal())
                .build();
    }

    /**
     * Rebuilds a song from a description made by getMediaItems; a description without those
     * extras gives a song with only its id, texts, artwork and stream URL.
     */
    public static Song getSong(MediaDescriptionCompat description) {
        Song song = new Song();
        song.setId(description.getMediaId());
        song.setTitle(description.getTitle() != null ? description.getTitle().toString() : null);
        song.setDescription(description.getDescription() != null ? description.getDescription().toString() : null);
        Uri iconUri = description.getIconUri();
        song.setArtworkUrl(iconUri != null ? iconUri.toString() : null);
        Uri mediaUri = description.getMediaUri();
        song.setStreamUrl(mediaUri != null ? mediaUri.toString() : null);

        Bundle extras = description.getExtras();
        if (extras != null) {
            song.setStreamType(getText(extras, METADATA_KEY_STREAM_TYPE));
            song.setMediaType(getText(extras, METADATA_KEY_MEDIA_TYPE));
            song.setPlayableArtworkUrl(getText(extras, METADATA_KEY_PLAYABLE_ARTWORK_URL));
            song.setDuration((int) extras.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
            song.setIsLocal((int) extras.getLong(METADATA_KEY_MEDIA_LOCAL));
        }
        return song;
    }

    private static String getText(Bundle bundle, String key) {
        CharSequence text = bundle.getCharSequence(key);
        return text != null ? text.toString() : null;
    }
}
