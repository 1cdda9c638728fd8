/*
 * Feeds a ViewPager carousel from a list that mixes Playlist and NativeAd objects. instantiateItem
 * inflates one page per element, picks the banner or native-ad layout by the element's class, adds
 * the page to the container and returns the page view itself as the page key. destroyItem removes
 * that same view, and isViewFromObject matches it by identity. getItemPosition makes every page
 * rebuild on notifyDataSetChanged.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Playlist;
import com.zendafen.saphira.musicplayer.utils.AdHelper;
import com.google.android.gms.ads.nativead.NativeAd;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of the dashboard banner carousel: a Playlist shows its thumbnail and name, any other
 * entry is bound as a NativeAd (AdHelper.getMixedData mixes them in).
 */
public class BannerAdapter extends PagerAdapter {

    public interface OnBannerClickListener {
        void onClick(int position);
    }

    /**
     * Used only to inflate the page layouts.
     */
    private final Context context;
    /**
     * Kept as the list the caller passed in, not a copy. getCount and instantiateItem read it on
     * each call, so its size and order at that moment decide the pages.
     */
    private final List<Object> data;
    /**
     * Read when a page is tapped, not when it is built, so a listener set after the pages exist
     * still gets clicks. While it is null, taps on playlist pages do nothing.
     */
    private OnBannerClickListener listener;

    public BannerAdapter(Context context, List<Object> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Every element must be a Playlist or a NativeAd; anything else reaches the NativeAd cast
        // below and throws.
        Object item = data.get(position);
        View page;
        if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            page = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
            ImageView thumbnail = page.findViewById(R.id.thumbnail);
            TextView title = page.findViewById(R.id.title);
            title.setText(playlist.getName());
            // A null or empty URL skips the Picasso request, so the thumbnail keeps whatever the
            // layout gives it.
            if (playlist.getThumbnailUrl() != null && !playlist.getThumbnailUrl().isEmpty()) {
                Picasso.get()
                        .load(playlist.getThumbnailUrl())
                        .placeholder(R.drawable.placeholder_song)
                        .fit()
                        .centerCrop()
                        .into(thumbnail);
            }
            // The position reported counts the ad pages; the caller maps it back.
            page.setOnClickListener(v -> {
                if (listener != null) listener.onClick(position);
            });
        } else {
            page = LayoutInflater.from(context).inflate(R.layout.row_playlist_native, container, false);
            AdHelper.inflateNativeBanner(page, (NativeAd) item);
        }
        // The layout was inflated with attachToRoot false, so the page joins the pager only here;
        // destroyItem undoes exactly this.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // True only for the page view returned by instantiateItem.
        return view == object;
    }

    /**
     * notifyDataSetChanged rebuilds every page, so a video ad is bound again.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
