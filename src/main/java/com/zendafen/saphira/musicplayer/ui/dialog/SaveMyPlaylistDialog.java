package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Asks for a local playlist name: empty for a new playlist, prefilled with the current name for a
 * rename. Neither button dismisses the sheet itself; closing is left to the listener.
 */
public class SaveMyPlaylistDialog extends BottomSheetDialogFragment {

    public interface OnActionListener {
        void onOk(String name);

        void onCancel();
    }

    private OnActionListener listener;
    @Nullable
    private String currentName;

    public SaveMyPlaylistDialog() {
    }

    /**
     * Rename form: the field starts with the playlist's current name.
     */
    public SaveMyPlaylistDialog(@Nullable String currentName) {
        this.currentName = currentName;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_save_my_playlist, container, false);

        TextView title = view.findViewById(R.id.title);
        EditText name = view.findViewById(R.id.name);
        if (currentName != null) {
            title.setText(R.string.rename_playlist);
            name.setText(currentName);
            name.setSelection(currentName.length());
        }

        Button ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(v -> {
            // A blank name is refused here, since the callers store whatever they get.
            String playlistName = name.getText().toString().trim();
            if (playlistName.isEmpty()) {
                name.setError(getString(R.string.playlist_name_empty));
                return;
            }
            if (listener != null) listener.onOk(playlistName);
        });

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            if (listener != null) listener.onCancel();
        });
        return view;
    }
}
