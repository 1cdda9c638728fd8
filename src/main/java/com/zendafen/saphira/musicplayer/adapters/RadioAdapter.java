/*
 * Shows songs mixed with native ads in a RecyclerView, with no header row. getItemViewType marks
 * Song elements as items and everything else as ads. onCreateViewHolder inflates the caller's item
 * layout or row_native_song. onBindViewHolder fills in text, artwork and an artwork-based
 * background when the layout has those views. Row taps report the position to the single Listener.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.zendafen.saphira.musicplayer.utils.Color;
import com.zendafen.saphira.musicplayer.utils.FormatNumber;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * No header type exists here, so any code other than the item one creates an ad holder.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;

    private Context context;
    private List<Object> data = new ArrayList<>();
    private Listener mListener;
    private int resource;

    public RadioAdapter(Context context, int layoutResourceId) {
        this.context = context;

        this.resource = layoutResourceId;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Replaces the elements without notifying the adapter, so the caller must refresh the list
     * afterwards. Elements that are not Song must be NativeAd.
     */
    public void updateData(List newData) {
        data.clear();

        data.addAll(newData);
    }

    public interface Listener {
        void onClick(int index);
    }

    /**
     * Only container is used without a null check in onBindViewHolder. The other views are
     * optional and stay null when the layout lacks them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView thumbnail;
        RelativeLayout background;
        ImageView image;
        TextView title;
        TextView description;
        ImageView options;
        TextView favoritesCount;

        ViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            background = itemView.findViewById(R.id.background);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            options = itemView.findViewById(R.id.options);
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_song, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            Song song = (Song) data.get(position);

            ViewHolder songViewHolder = (ViewHolder) holder;

            if(songViewHolder.title != null) {
                songViewHolder.title.setText(song.getTitle());
            }

            if(songViewHolder.description != null) {
                songViewHolder.description.setText(song.getDescription());
            }

            // Artwork is loaded into thumbnail and image alike, each only if present, and unlike
            // the picked-song rows, without fit or cropping.
            if(songViewHolder.thumbnail != null) {
                Picasso.get()
                        .load(song.getArtworkUrl())
                        .placeholder(R.drawable.placeholder_song)
                        .into(songViewHolder.thumbnail);
            }

            if(songViewHolder.image != null) {
                Picasso.get()
                        .load(song.getArtworkUrl())
                        .placeholder(R.drawable.placeholder_song)
                        .into(songViewHolder.image);
            }

            if(songViewHolder.background != null) {
                // getDimension returns pixels as a float, which the cast truncates (96.5 becomes
                // 96). That size is passed with the background view and the artwork url.
                Color.loadBgBannerAverage(
                        (int) context.getResources().getDimension(R.dimen.image_size),
                        songViewHolder.background,
                        song.getArtworkUrl());
            }

            // The click reports the position captured when this row was bound.
            songViewHolder.container.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });

            if(songViewHolder.favoritesCount != null) {
                songViewHolder.favoritesCount.setText(FormatNumber.format(song.getFavoriteCount()));
            }
        } else {
            // Every non-Song element is cast to NativeAd, so any other type here throws
            // ClassCastException.
            NativeAd nativeAd = (NativeAd) data.get(position);
            AdViewHolder nativeAdViewHolder = (AdViewHolder) holder;
            AdHelper.inflateNativeSong(nativeAdViewHolder.viewRoot, nativeAd);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(data.get(position) instanceof Song) return VIEW_TYPE_ITEM;
        return VIEW_TYPE_ADS;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
