/*
 * A bottom sheet asking the user to confirm removing a playlist, with cancel and OK buttons that
 * only forward the tap to a listener. Neither button closes the sheet itself, so the listener's
 * owner decides when to dismiss it. setOnActionListener must be called before either button is
 * tapped, because the click handlers call the listener with no null check.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ConfirmRemoveMyPlaylistDialog extends BottomSheetDialogFragment {

    public interface OnActionListener {
        void onCancel();
        void onOk();
    }

    private OnActionListener listener;

    public void setOnActionListener(OnActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the fragment builds its dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_confirm_remove_my_playlist, container, false);

        Button cancel = view.findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> listener.onCancel());
        Button ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(v -> listener.onOk());
        return view;
    }

}
