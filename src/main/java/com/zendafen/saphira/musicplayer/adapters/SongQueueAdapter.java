/*
 * Shows the play queue as a reorderable list of songs and highlights the entry at the queue index
 * stored in SharedPrefHelper. Touching a row's move handle asks StartDragListener.requestDrag to
 * start a drag. The drag code is then expected to call onMove, which reorders the list in place
 * and reports the new order and playing index through postDrag. Row taps go to SongAdapterListener
 * with the row's current layout position.
 */
package com.zendafen.saphira.musicplayer.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.squareup.picasso.Picasso;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 1;
    /**
     * The adapter's own copy of the queue; onMove reorders it and hands it to postDrag.
     */
    private List<Song> songs = new ArrayList<>();

    private StartDragListener startDragListener;

    private SongAdapterListener mListener;
    private Context context;
    private int resource;

    public SongQueueAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }


    public void setStartDragListener(StartDragListener startDragListener) {
        this.startDragListener = startDragListener;
    }

    public void setListener(SongAdapterListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Copies into the existing list instead of keeping the caller's list, so later reorders do not
     * change the caller's list; no change notification is sent.
     */
    public void updateData(List<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        // Every row uses the same layout, matching the single view type.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
        return new SongQueueAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SongQueueAdapter.ViewHolder) {
            // Reads the song by layout position rather than the position argument, so a row bound
            // during a move shows the entry now at its place.
            Song song = songs.get(viewHolder.getLayoutPosition());
            SongQueueAdapter.ViewHolder holder = (SongQueueAdapter.ViewHolder) viewHolder;

            if (holder.title != null) {
                holder.title.setText(song.getTitle());
            }

            if (holder.description != null) {
                holder.description.setText(song.getDescription());
            }

            Picasso.get()
                    .load(song.getArtworkUrl())
                    .placeholder(R.drawable.placeholder_song)
                    .into(holder.thumbnail);

            holder.container.setOnClickListener(v -> {
                if (mListener != null) {
                    // getLayoutPosition is read at tap time, so the callback gets the row's index
                    // after any earlier moves.
                    mListener.onClick(viewHolder.getLayoutPosition());
                    Log.d("songqueuadapter", position + " position");
                    Log.d("songqueuadapter", viewHolder.getLayoutPosition() + "");
                }
            });


            // Recycled holders keep their old background, so the else branch must clear it with
            // resource 0 or a stale highlight would show on other songs.
            if (SharedPrefHelper.getInstance(context).getQueueIndex(-1) == viewHolder.getLayoutPosition()) {
                holder.container.setBackground(
                        ContextCompat.getDrawable(context, R.drawable.bg_current_play_gradient));
            } else {
                holder.container.setBackgroundResource(0);
            }

            // Returning false lets the touch continue to other handlers after the drag request.
            holder.move.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startDragListener.requestDrag(viewHolder);
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void onMove(int fromPosition, int toPosition) {
        int currentPlayIndex = SharedPrefHelper.getInstance(context).getQueueIndex(-1);
        // The playing song is captured before the swaps so its new index can be found afterwards.
        Song currentPlaySong = songs.get(currentPlayIndex);
        // Adjacent swaps shift the item one step at a time. For example, moving from 1 to 4 swaps
        // (1,2), (2,3), (3,4): the item lands at index 4 and the songs at 2 to 4 each move up by
        // one. Moving from 4 to 1 runs the mirror loop.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(songs, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(songs, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

        // the playing song may have shifted, report its new index
        int newIndex = songs.indexOf(currentPlaySong);
        // indexOf returns the first element equal to the captured song, or -1 if none matches.
        startDragListener.postDrag(songs, newIndex);
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    /**
     * requestDrag starts a drag for the touched holder; postDrag receives the reordered list and
     * the playing song's new index after every onMove.
     */
    public interface StartDragListener {
        void requestDrag(RecyclerView.ViewHolder viewHolder);
        void postDrag(List<Song> songs, int currentIndex);
    }

    public interface SongAdapterListener {
        void onClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView title;
        TextView description;
        ImageView move;
        ImageView thumbnail;

        ViewHolder(View view) {
            super(view);

            container = view.findViewById(R.id.container);
            thumbnail = view.findViewById(R.id.thumbnail);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            move = view.findViewById(R.id.move_song);
        }
    }
}
