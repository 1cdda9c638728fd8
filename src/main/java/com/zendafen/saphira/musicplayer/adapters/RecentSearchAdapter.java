/*
 * Lists recent search keywords in a RecyclerView using one row layout supplied by the caller.
 * updateData replaces the list. Each row reports its position to RecentSearchAdapterListener:
 * onClick for the row and onRemove for its remove icon.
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
import com.zendafen.saphira.musicplayer.models.entities.RecentSearch;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the only view type, so onCreateViewHolder ignores the type it receives and always
     * inflates the caller's layout.
     */
    private final int VIEW_TYPE_ITEM = 1;

    private Context context;
    private List<RecentSearch> recentSearches = new ArrayList<>();
    private int resource;

    private RecentSearchAdapterListener mListener;

    public RecentSearchAdapter(Context context, int layoutResourceId) {
        this.context = context;

        this.resource = layoutResourceId;
    }

    public void setListener(RecentSearchAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the list without notifying the adapter, so the caller must refresh it afterwards.
     */
    public void updateData(List<RecentSearch> newData) {
        recentSearches.clear();

        recentSearches.addAll(newData);
    }

    public interface RecentSearchAdapterListener {
        void onClick(int index);
        void onRemove(int index);
    }

    /**
     * The layout must contain container and remove, which are used without null checks; keyword is
     * optional and is set only when present.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView keyword;
        ImageView remove;

        ViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            keyword = itemView.findViewById(R.id.keyword);
            remove = itemView.findViewById(R.id.remove);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder) {
            RecentSearch recentSearch = recentSearches.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;

            if(viewHolder.keyword != null) {
                viewHolder.keyword.setText(recentSearch.getKeyword());
            }


            // Both callbacks receive the position captured when this row was bound, not the
            // keyword itself.
            viewHolder.container.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });


            viewHolder.remove.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onRemove(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return recentSearches.size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }
}
