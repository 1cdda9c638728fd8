/*
 * A fragment dialog that shows one screenshot at full size. The package-private constructor stores
 * the URL in the arguments bundle under imageUrl. onCreate reads it back into a field and applies
 * DialogStyle, and onCreateView loads it into the layout's ImageView with Picasso, showing
 * ic_image_dark until the image arrives. Keeping the URL in the arguments lets it survive when the
 * framework recreates the dialog.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.zendafen.saphira.musicplayer.R;
import com.squareup.picasso.Picasso;

public class ScreenshotViewerDialog extends DialogFragment {
    private String imageUrl;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set, so a viewer has to be built with the
        // URL constructor or restored from one that was.
        imageUrl = requireArguments().getString("imageUrl");
        // setStyle has to run before the dialog is created, which is why it is called here in
        // onCreate and not later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    /**
     * The framework recreates the dialog through this constructor; the URL comes back from the
     * arguments.
     */
    public ScreenshotViewerDialog() {
    }

    ScreenshotViewerDialog(String imageUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("imageUrl", imageUrl);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_screenshot_viewer, container, false);

        ImageView screenshot = v.findViewById(R.id.screenshot);
        Picasso.get().load(imageUrl).placeholder(R.drawable.ic_image_dark).into(screenshot);

        return v;
    }
}
