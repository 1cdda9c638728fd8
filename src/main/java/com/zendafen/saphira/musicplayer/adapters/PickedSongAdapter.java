/*
 * Binds a mixed list of songs and native ads to a RecyclerView, with an optional header row at
 * position 0. updateData replaces the whole list. getItemViewType then classifies each position as
 * header, song or ad, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it from the element at that position. Song taps report the row index through
 * SongAdapterListener.onClick, the remove icon reports the song id through onClickRemove, and
 * header taps go to SongHeaderListener. The constructor used decides whether a header layout
 * exists and whether remove icons are shown.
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
import com.zendafen.saphira.musicplayer.models.entities.RemoteConfig;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.FormatNumber;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PickedSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than the item and header ones creates an ad holder.
     */
    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;

    private final Context context;
    private final List<Object> data = new ArrayList<>();
    private SongAdapterListener mListener;
    private SongHeaderListener songHeaderListener;
    private final int resource;
    /**
     * Layout id for the header row; -1 means no header, so position 0 is classified by its data
     * element like any other.
     */
    private int header = -1;
    /**
     * Only the constructor that takes a boolean can set this, so the other two constructors always
     * hide the remove icon.
     */
    private boolean isShowRemove = false;

    public PickedSongAdapter(Context context, int layoutResourceId) {
        this.context = context;

        this.resource = layoutResourceId;
    }

    public PickedSongAdapter(Context context, int layoutResourceId, int header) {
        this.context = context;

        this.resource = layoutResourceId;

        this.header = header;
    }

    public PickedSongAdapter(Context context, int layoutResourceId, boolean isShowRemove) {
        this.context = context;

        this.resource = layoutResourceId;

        this.isShowRemove = isShowRemove;
    }

    public void setListener(SongAdapterListener listener) {
        mListener = listener;
    }

    public void setSongHeaderListener(SongHeaderListener listener) {
        songHeaderListener = listener;
    }

    /**
     * Replaces the contents with newData without notifying the adapter, so the caller must refresh
     * it afterwards. Elements must be Song or NativeAd. With a header, the element at index 0 is
     * never bound and only fills the slot counted by getItemCount.
     */
    public void updateData(List newData) {
        data.clear();

        data.addAll(newData);
    }

    public interface SongAdapterListener {
        void onClick(int index);

        void onClickRemove(String id);
    }

    public interface SongHeaderListener {
        void onClick();
    }

    /**
     * Holds the song row views. Any id missing from the inflated layout leaves its field null, and
     * onBindViewHolder checks every field for null except thumbnail and title.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        TextView title;
        TextView description;
        ImageView remove;
        TextView favoritesCount;

        ViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            remove = itemView.findViewById(R.id.remove);
            favoritesCount = itemView.findViewById(R.id.favorites_count);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(View viewRoot) {
            super(viewRoot);
            this.viewRoot = viewRoot;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;

        HeaderViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            // The ad layout is picked from the stored remote config each time an ad holder is
            // created; with no config stored, row_native_song is used.
            RemoteConfig firebaseRemoteConfig = SharedPrefHelper.getInstance(context).getFirebaseRemoteConfig();

            View view = firebaseRemoteConfig != null && firebaseRemoteConfig.isUsingNativeSongV2()
                    ? LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_song_v2, parent, false)
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_song, parent, false);

            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            // Thumbnail and title are used below without null checks, so the item layout must
            // contain both.
            Song song = (Song) data.get(position);

            ViewHolder songViewHolder = (ViewHolder) holder;

            if(songViewHolder.title != null) {
                songViewHolder.title.setText(song.getTitle());
            }

            if(songViewHolder.description != null) {
                songViewHolder.description.setText(song.getDescription());
            }

            // The artwork is fitted and center-cropped into the thumbnail, which shows
            // placeholder_song until the image loads.
            Picasso.get()
                    .load(song.getArtworkUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_song)
                    .into(songViewHolder.thumbnail);

            // The index passed on click is the adapter position captured when this row was bound.
            songViewHolder.thumbnail.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });

            songViewHolder.title.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });

            if(songViewHolder.favoritesCount != null) {
                songViewHolder.favoritesCount.setText(FormatNumber.format(song.getFavoriteCount()));
            }

            if(songViewHolder.remove != null) {
                // The remove listener is attached only when remove icons are shown; otherwise the
                // icon is set to GONE so it takes no space in the row.
                if(isShowRemove) {
                    songViewHolder.remove.setVisibility(View.VISIBLE);

                    songViewHolder.remove.setOnClickListener(v -> {
                        if (mListener != null) {
                            mListener.onClickRemove(song.getId());
                        }
                    });
                } else {
                    songViewHolder.remove.setVisibility(View.GONE);
                }
            }
        } else if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.container.setOnClickListener(v -> {
                if (songHeaderListener != null) {
                    songHeaderListener.onClick();
                }
            });
        } else {
            // Any element that is neither a Song nor the header slot is cast to NativeAd here, so
            // any other element type throws ClassCastException.
            NativeAd nativeAd = (NativeAd) data.get(position);
            AdViewHolder nativeAdViewHolder = (AdViewHolder) holder;
            AdHelper.inflateNativeSong(nativeAdViewHolder.viewRoot, nativeAd);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header whatever data holds there. Example: header set
        // and data [x, song, ad] gives header, item and ads for positions 0 to 2.
        if (header != -1 && position == 0) return VIEW_TYPE_ITEM_HEADER;
        if(data.get(position) instanceof Song) return VIEW_TYPE_ITEM;
        return VIEW_TYPE_ADS;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
