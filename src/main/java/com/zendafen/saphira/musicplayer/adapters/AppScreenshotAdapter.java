/*
 * Shows a list of MyAdScreenshot items as a row of images. Each row inflates row_app_screenshot,
 * Picasso loads the item's low-resolution URL into its ImageView, and a tap reports the row's
 * position to an optional listener set through setListener. The constructor keeps the list object
 * it is given, so the item count follows that list's size.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.MyAdScreenshot;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AppScreenshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MyAdScreenshot> screenshots;
    private AppScreenshotAdapterListener mListener;

    public void setListener(AppScreenshotAdapterListener mListener) {
        this.mListener = mListener;
    }

    public AppScreenshotAdapter(List<MyAdScreenshot> screenshots) {
        this.screenshots = screenshots;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_app_screenshot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Only the low-resolution URL is loaded here; callers use the reported position to look up
        // other fields of the same item, as MyAdDialog does with getHigh.
        Picasso.get().load(screenshots.get(position).getLow()).into(viewHolder.screenshot);
        viewHolder.screenshot.setOnClickListener(view -> {
            // The listener is read at click time, so one set after binding still receives taps;
            // with none set, taps do nothing.
            if (mListener != null)
                mListener.onClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return screenshots.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView screenshot;

        ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            screenshot = v.findViewById(R.id.screen_shot);
        }
    }

    /**
     * Receives the adapter position of the tapped screenshot, which is an index into the list
     * given to the constructor.
     */
    public interface AppScreenshotAdapterListener {
        void onClick(int position);
    }
}
