/*
 * An invite dialog fragment that shares the app's share URL, read once from the saved config when
 * its view is created. The get-link button copies the URL to the clipboard. Each social icon
 * passes the URL and one app's Android package name to Helper.sharingToSocialMedia. The more
 * button hands the URL to Helper.shareApp. A fade window animation is applied in onStart, and any
 * registered listener is told each time the dialog is dismissed.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.utils.Helper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;

import java.lang.ref.WeakReference;

public class InviteDialog extends DialogFragment {

    public interface Listener {
        void onDismiss();
    }

    private Listener listener;

    public void setListener(Listener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style applies when the dialog is built later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invite, container, false);
        // Without an activity the config cannot be read, so the view is returned with no click
        // handlers attached.
        if(getActivity() == null) return view;

        // Captured by every click handler below, so a config change made while the dialog is open
        // is not seen until the view is created again.
        String url = SharedPrefHelper.getInstance(getActivity()).getConfig().getAppShareUrl();

        Button getLinkBtn = view.findViewById(R.id.get_link);
        getLinkBtn.setOnClickListener(v -> {
            // Clicks can arrive after the fragment is detached, when getActivity returns null, so
            // each handler checks first.
            if(getActivity() == null) return;
            ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The first argument is only the clip's label; the copied text is the URL.
            ClipData clip = ClipData.newPlainText("Anime music link", url);
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(getActivity(), getString(R.string.social_copy_to_clip_board), Toast.LENGTH_SHORT)
                    .show();
        });

        // The string passed with each icon is the package name of the target app; Helper decides
        // how that app is reached.
        ImageView fbIcon = view.findViewById(R.id.fb);
        fbIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.facebook.katana", url);
            }
        });
        ImageView twitterIcon = view.findViewById(R.id.twitter);
        twitterIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.twitter.android", url);
            }
        });

        ImageView whatsIcon = view.findViewById(R.id.whatsapp);
        whatsIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.whatsapp", url);
            }
        });

        ImageView instagramIcon = view.findViewById(R.id.instagram);
        instagramIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.instagram.android", url);
            }
        });

        ImageView messengerIcon = view.findViewById(R.id.messenger);
        messengerIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.facebook.orca", url);
            }
        });

        ImageView snapchatIcon = view.findViewById(R.id.snapchat);
        snapchatIcon.setOnClickListener(v -> {
            if(getActivity() != null) {
                Helper.sharingToSocialMedia(getActivity(), "com.snapchat.android", url);
            }
        });

        Button moreAppBtn = view.findViewById(R.id.more);
        moreAppBtn.setOnClickListener(v -> {
            if(getActivity() != null) {
                // Wraps the activity in a WeakReference, which does not keep the activity from
                // being garbage-collected.
                Helper.shareApp(url, new WeakReference<>(getActivity()));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. The window exists by
        // onStart, so the animation can be set here.
        if(getDialog() == null) return;
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, whether it comes from code, the back button or a touch outside,
        // so the listener cannot tell which one closed the dialog.
        super.onDismiss(dialog);
        if(listener != null) {
            listener.onDismiss();
        }
    }
}
