/*
 * Lets the user type a song title and sends it through MusicRequestService, with a spinner shown
 * while the request runs. Blank titles are ignored, and the Send button stays unclickable until
 * the callback returns. Both success and error close the dialog, but only success shows a toast.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.github.ybq.android.spinkit.SpinKitView;

public class RequestSongDialog extends Dialog {
    public interface DialogListener {
        void onOk();
    }

    final Context context;

    public RequestSongDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_request_song);

        TextView btnClose = this.findViewById(R.id.btn_close);
        TextView btnSend = this.findViewById(R.id.btn_submit);
        EditText songTitle = this.findViewById(R.id.song_title);
        SpinKitView loading = this.findViewById(R.id.loading);

        btnClose.setOnClickListener(view -> {
            this.dismiss();
        });

        songTitle.requestFocus();
        // A zero delay still queues the keyboard request on the view's message queue instead of
        // running it straight away, after the focus request above.
        songTitle.postDelayed(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(songTitle, 0);
            }
        }, 0);

        btnSend.setOnClickListener(view -> {
            String songTitleText = songTitle.getText().toString();
            // Titles made only of whitespace do nothing, and the trimmed text is what gets sent.
            if (songTitleText.trim().equals("")) return;
            // Blocks repeated sends while a request is in flight; both callbacks turn it back on.
            btnSend.setClickable(false);
            loading.setVisibility(View.VISIBLE);
            MusicRequestService.getInstance(context).requestSong(songTitleText.trim(), new APICallback<Object>() {
                @Override
                public void onSuccess(Object response) {
                    Toast.makeText(context, context.getText(R.string.dialog_request_song_success), Toast.LENGTH_SHORT).show();
                    loading.setVisibility(View.GONE);
                    btnSend.setClickable(true);
                    dismiss();
                }

                @Override
                public void onError(NetworkError error) {
                    loading.setVisibility(View.GONE);
                    btnSend.setClickable(true);
                    dismiss();
                }
            });
        });
    }
}
