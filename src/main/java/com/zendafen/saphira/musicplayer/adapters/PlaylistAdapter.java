/*
 * Shows a list of playlists mixed with native ads in a RecyclerView, with an optional header row
 * at position 0. getItemViewType classifies each position, onCreateViewHolder inflates the item,
 * ad or header layout, and onBindViewHolder fills it from data. A tap on a playlist row reports
 * its index to PlaylistListener, and header taps go to PlaylistHeaderListener. For LOCAL
 * playlists, the options icon and a long press report the index to PlaylistOptionListener. The
 * playlist type defaults to SERVER, and the option actions are wired only for rows bound after it
 * is set to LOCAL.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.PlaylistType;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Under the default SERVER type, rows get no options or long-press handling. The value is read
     * at bind time, so rows already bound keep their previous handling until they are rebound.
     */
    private PlaylistType playlistType = PlaylistType.SERVER;

    private final Context context;

    private final List<Object> data = new ArrayList<>();
    private PlaylistListener playlistListener;
    private PlaylistOptionListener playlistOptionListener;
    private PlaylistHeaderListener playlistHeaderListener;

    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_AD = 2;

    private final int resource;
    /**
     * Header layout id; -1 disables the header, so position 0 is classified by its data element
     * like any other.
     */
    private int header = -1;

    public PlaylistAdapter(Context context, int layoutResourceId) {
        this.context = context;

        this.resource = layoutResourceId;
    }

    public PlaylistAdapter(Context context, int layoutResourceId, int header) {
        this.context = context;

        this.resource = layoutResourceId;

        this.header = header;
    }

    public void setListener(PlaylistListener listener) {
        playlistListener = listener;
    }

    public void setHeaderListener(PlaylistHeaderListener listener) {
        playlistHeaderListener = listener;
    }

    public void setPlaylistOptionListener(PlaylistOptionListener playlistOptionListener) {
        this.playlistOptionListener = playlistOptionListener;
    }

    /**
     * Takes effect only for rows bound after the call; the caller must refresh the list to apply
     * it to visible rows.
     */
    public void setPlaylistType(PlaylistType playlistType) {
        this.playlistType = playlistType;
    }

    /**
     * Replaces all elements without notifying the adapter, so the caller must refresh it
     * afterwards. Each element must be a Playlist or a NativeAd, except index 0 when a header is
     * set, which is never bound.
     */
    public void updateData(List<Object> newData) {
        data.clear();

        data.addAll(newData);
    }

    public interface PlaylistListener {
        void onClick(int index);
    }

    public interface PlaylistOptionListener {
        void onClick(int index);
    }

    public interface PlaylistHeaderListener {
        void onClick();
    }

    /**
     * Views missing from the item layout are left null by findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        TextView title;
        TextView numberOfSong;
        ImageView options;

        ViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            options = itemView.findViewById(R.id.options);
            numberOfSong = itemView.findViewById(R.id.num);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;

        HeaderViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View viewRoot) {
            super(viewRoot);
            this.viewRoot = viewRoot;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        } else if(viewType == VIEW_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_native, parent, false);
            return new AdViewHolder(view);
        }  else {
            View view = LayoutInflater.from(parent.getContext()).inflate(header, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            Playlist playlist = (Playlist) data.get(position);
            ViewHolder playlistViewHolder = (ViewHolder) holder;
            // Title and container are used without null checks, so the item layout must contain
            // both. Thumbnail, num and options are optional. A recycled row is cleared of the
            // previous playlist's title and thumbnail when this one has none.
            if(playlist.getName() != null) {
                playlistViewHolder.title.setText(playlist.getName());
            } else {
                playlistViewHolder.title.setText(null);
            }

            if(playlistViewHolder.thumbnail != null) {
                if(playlist.getThumbnailUrl() != null) {
                    Picasso.get()
                            .load(playlist.getThumbnailUrl())
                            .placeholder(R.drawable.placeholder_song)
                            .fit()
                            .centerCrop()
                            .into(playlistViewHolder.thumbnail);
                } else {
                    Picasso.get().cancelRequest(playlistViewHolder.thumbnail);
                    playlistViewHolder.thumbnail.setImageResource(R.drawable.placeholder_song);
                }
            }

            if(playlistViewHolder.numberOfSong != null) {
                // The plural is used only above one: 0 gives "0 Song", 1 gives "1 Song" and 5
                // gives "5 Songs".
                String temp = playlist.getSongsCount() > 1 ? "Songs" : "Song";
                playlistViewHolder.numberOfSong.setText(playlist.getSongsCount() + " " + temp);
            }

            // The index handed to the listeners is the adapter position captured when this row was
            // bound.
            playlistViewHolder.container.setOnClickListener(v -> {
                if (playlistListener != null) {
                    playlistListener.onClick(position);
                }
            });

            // Option handling needs both a LOCAL type and an options view in the layout. The long
            // press is attached only in that case, and returning true consumes it so no click
            // follows.
            if (playlistType == PlaylistType.LOCAL) {
                if(playlistViewHolder.options != null) {
                    playlistViewHolder.options.setOnClickListener(v -> {
                        if (playlistOptionListener != null) {
                            playlistOptionListener.onClick(position);
                        }
                    });

                    playlistViewHolder.container.setOnLongClickListener(v -> {
                        if (playlistOptionListener != null) {
                            playlistOptionListener.onClick(position);
                        }

                        return true;
                    });
                }
            }
        } else if(holder instanceof AdViewHolder) {
            // Every non-Playlist element reaches this branch and is cast to NativeAd. It is laid
            // out with the banner helper rather than the song one.
            NativeAd nativeAd = (NativeAd) data.get(position);
            AdViewHolder nativeAdViewHolder = (AdViewHolder) holder;
            AdHelper.inflateNativeBanner(nativeAdViewHolder.viewRoot, nativeAd);
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.container.setOnClickListener(v -> {
                if (playlistHeaderListener != null) {
                    playlistHeaderListener.onClick();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: header set and data [x, playlist, ad] gives header, item and ad for positions 0
        // to 2.
        if (position == 0 && header != -1) return VIEW_TYPE_ITEM_HEADER;
        if(data.get(position) instanceof Playlist) return VIEW_TYPE_ITEM;
        return VIEW_TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
