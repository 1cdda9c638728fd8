// Stand-in for com.yalantis.ucrop.UCropFragment (uCrop 2.2.x; the served ucrop 2.2.0 lacks it): a
// plain stand-in, not the uCrop library. It has no crop screen: saving copies the input image to
// the output uri unchanged.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop as a fragment. Built from the extras of a UCrop request (UCrop.getIntent(context)
 * .getExtras()); its host, the parent fragment or else the activity, must implement
 * UCropFragmentCallback. cropAndSaveImage writes the output and hands the result to the host:
 * RESULT_OK with the output uri, or UCrop.RESULT_ERROR with the error.
 */
public class UCropFragment extends Fragment {

    public static final String TAG = "UCropFragment";

    private UCropFragmentCallback callback;

    public static UCropFragment newInstance(Bundle uCrop) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        } else if (context instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) context;
        } else {
            throw new IllegalArgumentException(context + " must implement UCropFragmentCallback");
        }
    }

    public void cropAndSaveImage() {
        Bundle args = requireArguments();
        Uri input = args.getParcelable(UCrop.EXTRA_INPUT_URI);
        Uri output = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        callback.loadingProgress(true);
        UCropResult result;
        try {
            copy(requireContext().getContentResolver(), input, output);
            result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (IOException | RuntimeException e) {
            result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        callback.loadingProgress(false);
        callback.onCropFinish(result);
    }

    private static void copy(ContentResolver resolver, Uri input, Uri output) throws IOException {
        try (InputStream in = resolver.openInputStream(input);
             OutputStream out = resolver.openOutputStream(output)) {
            if (in == null || out == null) {
                throw new IOException("Cannot open " + (in == null ? input : output));
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /** What the crop gives its host: an activity result code and its data. */
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
}
