/*
 * A bottom sheet for a playlist that shows its title and offers remove and rename actions. Each
 * button passes the tap to the listener the caller registered. The title comes from the
 * constructor, and the listener comes from the setter. A sheet restored through the no-arg
 * constructor has neither of these, so it closes itself during onCreate.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.SongType;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class LocalPlaylistOptionsDialog extends BottomSheetDialogFragment {
    /**
     * These callbacks run straight from the button taps. The sheet never dismisses itself, so the
     * receiver decides whether to close it.
     */
    public interface OnActionListener {
        void onRemove();

        void onRename();
    }

    private OnActionListener listener;
    private String title;
    private SongType songType = SongType.SERVER;

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public LocalPlaylistOptionsDialog(String title) {
        this.title = title;
    }

    /**
     * The framework recreates the sheet through this constructor, without the caller's listener;
     * onCreate then closes it.
     */
    public LocalPlaylistOptionsDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogStyle);
        // A non-null savedInstanceState means the sheet was restored. The listener is only ever
        // assigned through the setter, so a restored instance would show buttons that do nothing.
        if (savedInstanceState != null && listener == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_my_playlist_options, container, false);
        TextView titleTv = view.findViewById(R.id.title);

        // With a null title, such as after restoration, the layout's own text stays.
        if (title != null)
            titleTv.setText(title);

        Button removePlaylist = view.findViewById(R.id.remove_playlist);

        removePlaylist.setOnClickListener(v -> {
            // Taps made before setOnActionListener has been called do nothing.
            if(listener != null)
                listener.onRemove();
        });

        Button changeName = view.findViewById(R.id.change_name);
        changeName.setOnClickListener(v -> {
            if(listener != null)
                listener.onRename();
        });

        return view;
    }
}
