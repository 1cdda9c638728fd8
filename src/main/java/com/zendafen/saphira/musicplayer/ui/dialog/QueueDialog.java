/*
 * Shows the saved queue from QueueManager in a bottom sheet and sends taps to the attached
 * controller as skipToQueueItem. Drags start only from a row's handle, and after a drag the
 * adapter hands back the reordered list, which is saved with the current index. ControllerCallback
 * reloads the list from QueueManager on each song change. setMediaController may run before or
 * after the view exists, and onDestroy detaches the controller.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.adapters.SongQueueAdapter;
import com.zendafen.saphira.musicplayer.models.entities.Song;
import com.zendafen.saphira.musicplayer.service.contentcatalogs.MusicLibrary;
import com.zendafen.saphira.musicplayer.utils.QueueManager;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

/**
 * The play queue. Tapping a song plays it; dragging a song by its handle reorders the saved
 * queue while the current song keeps playing. The list follows song changes of the controller
 * set with setMediaController.
 */
public class QueueDialog extends BottomSheetDialogFragment {
    private MediaControllerCompat mMediaController;
    /**
     * One callback instance for the fragment's life, so setMediaController can unregister exactly
     * what it registered.
     */
    private final ControllerCallback mControllerCallback = new ControllerCallback();
    private SongQueueAdapter adapter;
    /**
     * Kept in a field because the adapter's drag handle asks it to start a drag.
     */
    private ItemTouchHelper itemTouchHelper;

    public QueueDialog() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_queue, container, false);
        RecyclerView queueList = view.findViewById(R.id.queue_list);
        queueList.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new SongQueueAdapter(getActivity(), R.layout.row_song_queue);
        // The queue is read again on every view creation, so a recreated sheet shows the saved
        // order.
        adapter.updateData(QueueManager.getInstance().getQueue(getActivity()));

        adapter.setListener(position -> {
            if (mMediaController == null) {
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            // The adapter position is sent as the queue item id.
            mMediaController.getTransportControls().skipToQueueItem(position);
        });

        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                // Called for each step of a drag, and returning true accepts every step, so the
                // rows move live.
                adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start from the handle only.
                return false;
            }
        });
        itemTouchHelper.attachToRecyclerView(queueList);

        adapter.setStartDragListener(new SongQueueAdapter.StartDragListener() {
            @Override
            public void requestDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void postDrag(List<Song> songs, int currentIndex) {
                // Saved only while attached, since QueueManager needs a context.
                if (getActivity() != null) {
                    QueueManager.getInstance().saveQueue(getActivity(), songs, currentIndex);
                }
            }
        });

        queueList.setAdapter(adapter);
        int currentIndex = MusicLibrary.getQueueIndex(getActivity());
        // A negative index means no current song, so the list stays at the top.
        if (currentIndex >= 0) {
            queueList.scrollToPosition(currentIndex);
        }
        return view;
    }

    /**
     * The controller that plays tapped songs; the list refreshes when its song changes.
     */
    public void setMediaController(MediaControllerCompat mediaController) {
        if (mMediaController != null) {
            // The old controller is released even when the new one is null.
            mMediaController.unregisterCallback(mControllerCallback);
        }
        mMediaController = mediaController;
        if (mediaController != null) {
            mediaController.registerCallback(mControllerCallback);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the controller so it stops calling into a destroyed fragment.
        setMediaController(null);
        super.onDestroy();
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // The service saved the new index (and maybe a reshuffled queue) before this.
            if (adapter != null && getActivity() != null) {
                adapter.updateData(QueueManager.getInstance().getQueue(getActivity()));
                // The whole list is redrawn, since the song order and the current song may both
                // have changed.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
