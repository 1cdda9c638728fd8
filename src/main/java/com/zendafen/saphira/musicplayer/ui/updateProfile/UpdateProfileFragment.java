/*
 * Lets the signed-in user edit name, bio, gender, country and avatar. onCreateView fills the form
 * from the session user held by SharedPrefHelper, sends it through MusicRequestService.updateUser,
 * saves the returned user to the session and leaves the screen. Changing the avatar is a separate
 * chain: pickFromGallery opens a picker, onActivityResult passes the chosen image to startCrop,
 * and the crop result reaches handleCropResult through onActivityResult or onCropFinish. upload
 * then compresses and posts the file and stores the returned URL in the session user. Because
 * updateUser sends the session user's avatar, an upload that finished earlier is carried by the
 * next profile update.
 */
package com.zendafen.saphira.musicplayer.ui.updateProfile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.base.ToolbarFragment;
import com.zendafen.saphira.musicplayer.interfaces.Gender;
import com.zendafen.saphira.musicplayer.models.UploadImageResp;
import com.zendafen.saphira.musicplayer.models.entities.User;
import com.zendafen.saphira.musicplayer.network.APICallback;
import com.zendafen.saphira.musicplayer.network.MusicRequestService;
import com.zendafen.saphira.musicplayer.network.NetworkError;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.bumptech.glide.Glide;
import com.hbb20.CountryCodePicker;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UpdateProfileFragment extends ToolbarFragment implements UCropFragmentCallback {

    /**
     * Base name of the crop output in the cache directory; each crop overwrites the same file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage";
    /**
     * Tells the gallery result apart from UCrop.REQUEST_CROP in onActivityResult.
     */
    private final int pickImageRequestCode = 1;
    private ImageView avatar;
    private EditText nameEt;
    private EditText bioEt;
    private MaterialSpinner genderView;
    private CountryCodePicker countryCode;
    /**
     * Kept in spinner order, so a spinner index is also an index into this list; index 0 is a
     * placeholder with a null code.
     */
    private List<Gender> genders;
    RelativeLayout loadingContainer;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        /**
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.fragment_update_profile, container, false);
        setUpToolbar(view);
        if (getToolbar() != null)
            getToolbar().setTitle(getResources().getString(R.string.update_profile));

        avatar = view.findViewById(R.id.avatar);
        nameEt = view.findViewById(R.id.name_input);
        bioEt = view.findViewById(R.id.bio_input);
        genderView = view.findViewById(R.id.gender);
        Button updateBtn = view.findViewById(R.id.update_btn);
        countryCode = view.findViewById(R.id.country_code);
        loadingContainer = view.findViewById(R.id.loading_container);
        TextView changeAvatarView = view.findViewById(R.id.change_avatar);

        genders = new ArrayList<>();
        // The placeholder's null code is what updateUser receives when no gender has been chosen.
        genders.add(new Gender(null, getString(R.string.your_gender)));
        genders.add(new Gender("female", getString(R.string.female)));
        genders.add(new Gender("male", getString(R.string.male)));

        genderView.setItems(genders);

        // fillUser reads this user's fields without a null check, so a session user must exist
        // when the screen opens.
        User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        fillUser(user);
        updateBtn.setOnClickListener(v -> {

            if (getActivity() == null) {
                return;
            }

            // Read again at click time, so the token and avatar reflect any upload that finished
            // after the form was filled.
            User sessionUser = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
            if (sessionUser == null || sessionUser.getApiToken() == null) {
                return;
            }

            // Example: with the spinner on its second entry, index 1 gives the female Gender, and
            // the code female is sent.
            Gender gender = (Gender) genderView.getItems().get(genderView.getSelectedIndex());

            loadingContainer.setVisibility(View.VISIBLE);

            // The current session avatar is passed back unchanged because the form has no avatar
            // field of its own.
            MusicRequestService.getInstance(getActivity()).updateUser(nameEt.getText().toString(), bioEt.getText().toString(), gender.getCode(), countryCode.getSelectedCountryNameCode(), sessionUser.getAvatar(), new APICallback<User>() {
                @Override
                public void onSuccess(User user) {
                    if (getActivity() == null) {
                        return;
                    }
                    // On success the loading overlay stays up and the screen leaves through
                    // popBackStack; any exception from navigation is swallowed.
                    SharedPrefHelper.getInstance(getActivity()).saveSessionUser(user);
                    try {
                        Navigation.findNavController(view).popBackStack();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onError(NetworkError error) {
                    loadingContainer.setVisibility(View.GONE);
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            });
        });

        // A tap on the root view hides the keyboard; with no focused view there is no window token
        // to pass, so it returns early.
        view.setOnClickListener(v -> {

            if (getActivity() == null) {
                return;
            }

            // Check if no view has focus:
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (inputManager == null) {
                return;
            }
            if (getActivity().getCurrentFocus() == null) {
                return;
            }
            inputManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        });

        changeAvatarView.setOnClickListener(v -> pickFromGallery());

        return view;
    }

    private void fillUser(User user) {
        if (getActivity() == null) {
            return;
        }
        Glide.with(getActivity())
                .load(user.getAvatar())
                .centerCrop()
                .into(avatar);
        nameEt.setText(user.getName());
        bioEt.setText(user.getBio());
        Gender selected;
        // Any stored gender other than male or female falls back to the placeholder.
        if (user.getGender() == null) {
            selected = new Gender(null, getString(R.string.your_gender));
        } else {
            if (user.getGender().equals("male")) {
                selected = new Gender(user.getGender(), getString(R.string.male));
            } else {
                if (user.getGender().equals("female")) {
                    selected = new Gender(user.getGender(), getString(R.string.female));
                } else {
                    selected = new Gender(null, getString(R.string.your_gender));
                }
            }
        }

        // The lookup relies on Gender equality to find the matching entry; for male it would be
        // index 2 in the list built in onCreateView, and indexOf returns -1 when nothing matches.
        int selectedIndex = this.genders.indexOf(selected);
        this.genderView.setSelectedIndex(selectedIndex);
    }


    private void pickFromGallery() {
        //Create an Intent with action as ACTION_GET_CONTENT
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_MIME_TYPES narrows the general image type to JPEG and PNG.
        String[] mimeTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        Intent intentChooser = Intent.createChooser(intent, "Select photo");
        // Launching the Intent
        startActivityForResult(intentChooser, pickImageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both the picker and UCrop report back here, and the request code picks the branch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickImageRequestCode) {
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(data);
            }
        }
        // Checked apart from the request code because UCrop reports a failure with its own result
        // code instead of RESULT_OK.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }

    }

    private void startCrop(@NonNull Uri uri) {
        if (getActivity() == null) {
            return;
        }
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        destinationFileName += ".jpg";

        // The crop is written to the fixed file SampleCropImage.jpg in the app cache.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getActivity().getCacheDir(), destinationFileName)));
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        // Passing this fragment sends the crop result to this fragment's onActivityResult.
        uCrop.start(getActivity(), this);
    }

    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // Gives a square crop capped at 200 by 200 pixels.
        uCrop = uCrop.withAspectRatio(1, 1);
        uCrop = uCrop.withMaxResultSize(200, 200);
        return uCrop;
    }

    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG at quality 100 leaves all size reduction to the Compressor step in upload.
        options.setCompressionQuality(100
        );
        // Dims the area outside a circle so the crop previews a round avatar.
        options.setCircleDimmedLayer(true);

        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            upload(resultUri);
        } else {
            Toast.makeText(getActivity(), R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }
    }

    private void upload(Uri uri) {

        if (getActivity() == null) {
            return;
        }

        if (uri == null) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        if (uri.getPath() == null) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        final User user = SharedPrefHelper.getInstance(getActivity()).getSessionUser();
        if (user == null) {
            Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(uri.getPath());
        // Taken before compression, so the uploaded name keeps the cropped file's extension; for
        // SampleCropImage.jpg this yields .jpg. It depends on the path containing a dot.
        String fileExt = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
        try {
            // If compression throws, the cropped file is uploaded as it is.
            file = new Compressor(getActivity()).compressToFile(file);
        } catch (IOException e) {
            // keep the uncompressed file
        }


        // A random UUID plus the extension, for example a UUID followed by .jpg, so repeated
        // uploads get different names.
        String fileName = UUID.randomUUID().toString() + fileExt;

        loadingContainer.setVisibility(View.VISIBLE);

        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                );

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", fileName, requestFile);

        // Uploads under the session user's id.
        MusicRequestService.getInstance(getActivity()).uploadUserAvatar(user.getId(), body, new APICallback<UploadImageResp>() {

            @Override
            public void onSuccess(UploadImageResp resp) {

                // An empty answer is a failed upload.
                if (resp == null) {
                    // Calls onError with null, which hides the overlay and shows the error toast
                    // without reading the error.
                    onError(null);
                    return;
                }

                // Storing the URL in the session lets the next updateUser send it, and fillUser
                // reloads the avatar image from it.
                user.setAvatar(resp.getUrl());
                SharedPrefHelper.getInstance(getActivity()).saveSessionUser(user);
                fillUser(user);
                loadingContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(NetworkError error) {
                loadingContainer.setVisibility(View.GONE);
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), getText(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the library's error message when there is one, and a generic message otherwise.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("mylog", "handleCropError: ", cropError);
            Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Required by UCropFragmentCallback; this screen shows no progress for it.
     */
    @Override
    public void loadingProgress(boolean showLoader) {
    }

    /**
     * Handles crops run inside a UCropFragment; any result code other than these two is ignored.
     */
    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {
        switch (result.mResultCode) {
            case Activity.RESULT_OK:
                handleCropResult(result.mResultData);
                break;
            case UCrop.RESULT_ERROR:
                handleCropError(result.mResultData);
                break;
        }
    }
}
