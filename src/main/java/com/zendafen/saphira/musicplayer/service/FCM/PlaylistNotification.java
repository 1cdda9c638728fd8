/*
 * Posts a notification announcing a playlist, titled with its name and described with its
 * description; the tap and the listen action both deep-link to the playlist screen in the
 * dashboard graph. Without a thumbnail URL the notification is posted at once. Otherwise the
 * thumbnail is fetched with Glide and the post happens from the load callback, so it arrives after
 * create returns.
 */
package com.zendafen.saphira.musicplayer.service.FCM;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.ui.MainActivity;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

public class PlaylistNotification extends BaseNotification{

    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAYLIST_DESC = "playlist_description";
    public static final String PLAYLIST_NAME = "playlist_name";
    public static final String PLAYLIST_THUMBNAIL = "playlist_thumbnail";

    public PlaylistNotification(Context context) {
        super(context);
    }

    @Override
    protected int getId() {
        // A fixed id means each new playlist notification replaces the previous one instead of
        // stacking.
        return 343;
    }

    @Override
    protected String getChannelId() {
        return "playlist_notification";
    }

    @Override
    public void create(Map<String, String> data) {
        final NotificationCompat.Builder mBuilder = createBaseNotificationBuilder();
        mBuilder.setContentIntent(createContentIntent(data));
        mBuilder.setContentTitle(data.get(PLAYLIST_NAME));
        mBuilder.setContentText(data.get(PLAYLIST_DESC));
        mBuilder.addAction(
            R.drawable.ic_music_note_black,
            context.getString(R.string.listen_now),
            createContentIntent(data)
        );

        final String imageUrl = data.get(PLAYLIST_THUMBNAIL);
        // A null or empty URL skips image loading entirely.
        if (imageUrl == null || imageUrl.equals("")) getNotificationManager().notify(getId(), mBuilder.build());

        else {
            // The extra-small image dimension is converted to whole pixels, and the cast truncates
            // any fraction.
            final int notificationIconSizePx = (int) context.getResources().getDimension(R.dimen.image_xs_size);
            // With a thumbnail, the picture is added once loaded. If the load fails, the
            // text-only notification is posted.
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>(notificationIconSizePx, notificationIconSizePx) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The same bitmap serves as the collapsed large icon and the expanded
                            // big picture.
                            mBuilder.setLargeIcon(resource);
                            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource));
                            getNotificationManager().notify(getId(), mBuilder.build());
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            getNotificationManager().notify(getId(), mBuilder.build());
                        }

                        // No cleanup: the bitmap goes to the builder once and this target does not
                        // keep it.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * playlist_id must be numeric or parseInt throws; the bundle uses the keys id, name and
     * thumbnail, and the thumbnail may be null.
     */
    private PendingIntent createContentIntent(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", Integer.parseInt(data.get(PLAYLIST_ID)));
        bundle.putString("name", data.get(PLAYLIST_NAME));
        bundle.putString("thumbnail", data.get(PLAYLIST_THUMBNAIL));
        NavDeepLinkBuilder builder = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.nav_graph_dashboard)
                .setDestination(R.id.playlist_dest)
                .setArguments(bundle);

        // Targets MainActivity explicitly only when Helper.isAppRunning() is true; otherwise
        // NavDeepLinkBuilder falls back to the package's launch activity.
        if (Helper.isAppRunning()) builder.setComponentName(MainActivity.class);

        return builder.createPendingIntent();
    }

}
