/*
 * Shows a list of songs mixed with native ad rows, with an optional header row at the top, in a
 * RecyclerView. The caller fills the adapter with updateData. getItemViewType then picks a row
 * kind from each entry's runtime class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it in. Song taps, long presses and option taps go to SongAdapterListener,
 * and header taps go to SongHeaderListener.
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
import com.zendafen.saphira.musicplayer.ads.nativead.AdmobNativeBannerAd;
import com.zendafen.saphira.musicplayer.ads.nativead.BaseNativeAd;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.FormatNumber;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int resource;
    private SongAdapterListener mListener;
    /**
     * Holds Song objects and native ad objects in one list, so each row's kind is read from the
     * class of its entry rather than stored separately.
     */
    private final List<Object> data = new ArrayList<>();
    private SongHeaderListener songHeaderListener;
    /**
     * -1 means there is no header; any other value is a layout resource inflated for the row at
     * position 0.
     */
    private int header = -1;
    private final int VIEW_TYPE_ITEM_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADMOB_ADS = 2;
    private final int VIEW_TYPE_FAN_ADS = 3;

    public SongAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    /**
     * Supplying a header layout makes position 0 a header row, whatever data holds at index 0,
     * because getItemViewType checks the header before it looks at the entry.
     */
    public SongAdapter(Context context, int resource, int header) {
        this.context = context;
        this.resource = resource;
        this.header = header;
    }

    public void setListener(SongAdapterListener listener) {
        this.mListener = listener;
    }

    public void setSongHeaderListener(SongHeaderListener songHeaderListener) {
        this.songHeaderListener = songHeaderListener;
    }

    /**
     * Replaces the contents of the adapter's own list but does not notify the RecyclerView, so the
     * caller must trigger a refresh after calling this.
     */
    public void updateData(List list) {
        data.clear();
        data.addAll(list);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {

        // Any view type other than item, header or AdMob falls through to the last branch, so
        // every remaining ad kind gets the row_native_song_fan layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(header, viewGroup, false);
            return new HeaderViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADMOB_ADS) {
            View viewRoot = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.row_native_song_v2, viewGroup, false);
            return new AdViewHolder(viewRoot);
        } else {
            View viewRoot = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.row_native_song_fan, viewGroup, false);
            return new AdViewHolder(viewRoot);
        }

    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        // Rows are told apart by holder class, which matches the view type chosen in
        // getItemViewType, so the casts of data entries below line up with what each row was
        // created for.
        if (viewHolder instanceof ViewHolder) {
            final Song song = (Song) data.get(position);
            final ViewHolder holder = (ViewHolder) viewHolder;

            if (holder.title != null) {
                holder.title.setText(song.getTitle());
            }

            if (holder.description != null) {
                holder.description.setText(song.getDescription());
            }

            // fit() waits until the thumbnail has been measured and scales the image to its size,
            // and centerCrop() fills that area by trimming the overflow.
            Picasso.get()
                    .load(song.getArtworkUrl())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail);

            // The position is captured when the row is bound, so callbacks report that value until
            // the row is bound again.
            holder.container.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });

            // Returning true consumes the long press so that no ordinary click follows it, and it
            // opens the same menu callback as the options button.
            holder.container.setOnLongClickListener(v -> {
                if (mListener != null) {
                    mListener.onClickMore(position);
                }
                return true;
            });

            if (holder.options != null) {
                holder.options.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onClickMore(position);
                    }
                });
            }

            if (holder.favoritesCount != null) {
                holder.favoritesCount.setText(FormatNumber.format(song.getFavoriteCount()));
            }

            if (holder.playCount != null) {
                holder.playCount.setText(FormatNumber.format(song.getPlayCount()));
            }
        } else if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).container.setOnClickListener(v -> {
                if (songHeaderListener != null) {
                    songHeaderListener.onClick();
                }
            });
        } else {
            AdViewHolder holder = (AdViewHolder) viewHolder;
            // Every entry that is not a Song and reaches this branch is treated as a BaseNativeAd,
            // which draws itself into the row's root view.
            BaseNativeAd nativeAd = (BaseNativeAd) data.get(position);
            nativeAd.inflate(holder.viewRoot);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so with a header set, position 0 never inspects its data
        // entry.
        if (header != -1 && position == 0) {
            return VIEW_TYPE_ITEM_HEADER;
        } else if (data.get(position) instanceof Song) {
            return VIEW_TYPE_ITEM;
        } else if (data.get(position) instanceof AdmobNativeBannerAd) {
            return VIEW_TYPE_ADMOB_ADS;
        }
        // Fallback for any entry that is neither a Song nor an AdmobNativeBannerAd.
        return VIEW_TYPE_FAN_ADS;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface SongAdapterListener {
        void onClick(int position);

        void onClickMore(int position);
    }

    public interface SongHeaderListener {
        void onClick();
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public View viewRoot;

        public AdViewHolder(@NotNull View viewRoot) {
            super(viewRoot);
            this.viewRoot = viewRoot;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View container;

        HeaderViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container);
        }
    }

    /**
     * findViewById returns null for ids missing from the supplied layout, which is why binding
     * null-checks the optional views. container and thumbnail are used without checks, so the item
     * layout must contain both.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView title;
        TextView description;
        ImageView options;
        ImageView thumbnail;
        TextView favoritesCount;
        TextView playCount;

        ViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            options = view.findViewById(R.id.options);
            favoritesCount = view.findViewById(R.id.favorites_count);
            playCount = view.findViewById(R.id.play_count);
        }
    }
}
